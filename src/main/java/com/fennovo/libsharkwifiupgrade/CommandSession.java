/*
 * Serves one client connection of the file-transfer protocol by reading a one-byte opcode at a
 * time and answering until an unknown opcode ends the session. handleCommands hands each opcode to
 * a handler that reads its own arguments from the same input stream and writes a status plus any
 * payload, so each handler must consume exactly the bytes the client sends or later opcodes are
 * misread. Paths arrive as length-prefixed strings and are resolved through the FileServer. Zero
 * opcodes are counted as idle ticks, and any other valid opcode clears that count and the timedOut
 * flag that the two upload loops check.
 */
package com.fennovo.libsharkwifiupgrade;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class CommandSession {

    private OutputStream output;
	private InputStream input;
	private FileServer server;
	private UpgradeCallback callback;
	/**
	 * Counts consecutive zero opcodes; handleCommands compares it with timeoutLimit.
	 */
	private int timeoutCount = 0;
    private int timeoutLimit = 5;
    /**
     * Raised by onConnectTimeout; the upload loops in receiveFile and receiveFileWithProgress stop
     * reading chunks while it is true.
     */
    private boolean timedOut = false;

	/**
	 * Only the two socket streams are kept, so the session ends when a read throws or
	 * handleCommands returns on an invalid opcode.
	 */
	public CommandSession(FileServer server, Socket socket, UpgradeCallback callback) throws IOException {
		output = socket.getOutputStream();
		input = socket.getInputStream();
		this.server = server;
		this.callback = callback;
	}

	/**
	 * Runs until an opcode outside 0 to 9 arrives, which is logged before returning; an
	 * EOFException from readByte when the client closes the stream propagates to the caller
	 * instead.
	 */
	public void handleCommands() throws IOException {
	    while(true){
	        int cmd = readByte();
	        Utils.log("opcode = " + cmd);
	        switch (cmd) {
                // Opcode 0 has no arguments and gets no reply. With a limit of 5, zeros one to
                // five raise the count to 5, and the sixth calls onConnectTimeout and starts the
                // count over.
                case 0:
                    if (timeoutCount >= timeoutLimit) {
                        onConnectTimeout();
                        resetTimeoutCount();
                    } else {
                        timedOut = false;
                        timeoutCount++;
                    }
                    break;
                case 1:
                    resetTimeoutCount();
                    sendFileList();
                    break;

                case 2:
                    resetTimeoutCount();
                    sendFileFromOffset();
                    break;

                case 3:
                    resetTimeoutCount();
                    receiveFile();
                    break;

                case 4:
                    resetTimeoutCount();
                    makeDirectory();
                    break;

                case 5:
                    resetTimeoutCount();
                    deleteFile();
                    break;

                case 6:
                    resetTimeoutCount();
                    // The reply inverts the boolean, so 0 means the server accepted the proxy
                    // command. FileServer's own proxyCommand returns false, so unless it is
                    // overridden the reply is 1.
                    if (proxyCommand()) {
                        writeInt(0);
                    } else {
                        writeInt(1);
                    }
                    break;

                case 7:
                    resetTimeoutCount();
                    sendFile();
                    break;

                case 8:
                    resetTimeoutCount();
                    sendFileMd5();
                    break;

                case 9:
                    resetTimeoutCount();
                    receiveFileWithProgress();
                    break;

                default:
                    Utils.logError("Invalid opcode: " + cmd);
                    return;
            }
	    }
	}

	/**
	 * Reads a command byte, then a 16-bit length and that many data bytes, in the order
	 * UpgradeClient.sendProxyCommand writes them.
	 */
	private boolean proxyCommand() throws IOException {
		return server.proxyCommand(readByte(), readLengthPrefixed());
	}

	/**
	 * An empty path yields null, which deleteFile uses as its list terminator and which sends the
	 * other handlers into their error paths. resolveFile throws IllegalArgumentException for a
	 * path outside the folder; every handler except deleteFile calls this before its try block, so
	 * there the exception leaves handleCommands.
	 */
	public File readFile() throws IOException {
		String path = readString();
		if (path.length() == 0)
			return null;
		File file = server.resolveFile(path);
		Utils.log("file = " + file);
		return file;
	}

	/**
	 * Runs the whole file through the Utils checksum and replies with status 0 and the final value
	 * as a medium int; no file content is sent. If the file cannot be opened, input stays null and
	 * the finally block sends status 1.
	 */
	private void sendFile() throws IOException {
		File file = readFile();
		FileInputStream input = null;
		try {
			input = new FileInputStream(file);
            // Start checksum //
			int state = Utils.checksumInit();
			// Checksum file content //
			byte[] buffer = new byte[4096];
			int len;
			// A read of zero or fewer bytes counts as end of file, and only then is the success
			// reply written.
			do {
				len = input.read(buffer, 0, buffer.length);
				if (len <= 0) {
					// Send success //
					writeInt(0);
					// Send checksum //
					writeMediumInt(Utils.checksumFinal(state));
					break;
				}
				state = Utils.checksumUpdate(state, buffer, 0, len);
			} while (true);
		} catch (Exception e) {
			e.printStackTrace();
			// The input != null test means a failed open gets its single status 1 from the finally
			// block rather than here.
			if (input != null) {
				try {
					writeInt(1);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			if (input == null) {
			    try {
					writeInt(1);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Replies with status 0 and the digest as a length-prefixed byte array, or status 1 when
	 * Utils.md5sum returns null.
	 */
	private void sendFileMd5() throws IOException {
		byte[] md5sum = Utils.md5sum(readFile());
		if (md5sum != null) {
			writeInt(0);
			writeLengthPrefixed(md5sum);
		} else
			writeInt(1);
	}

	/**
	 * One entry is the name with a 16-bit length, a directory flag, the size as eight bytes and
	 * the modification time in whole seconds, so 12,345,678 ms goes out as 12,345.
	 */
	public void sendFileInfo(File file) throws IOException {
		writeString(file.getName());
		writeBoolean(file.isDirectory());
		writeLong(file.length());
		writeMediumInt((int) (file.lastModified() / 1000));
	}

	/**
	 * Sends one entry for a plain file, or one per child of a directory in Arrays.sort order; the
	 * finally block then writes a zero 16-bit value, which the client reads as an empty name
	 * ending the list.
	 */
	private void sendFileList() throws IOException {
        File file = readFile();
        try {
            // A null file from an empty path throws here and is caught, so the client still gets
            // the terminator.
            if (!file.isDirectory()) {
                sendFileInfo(file);
            } else {
                File[] files = file.listFiles();
                // When listFiles returns null the method returns early; the finally block still
                // writes the terminator, but the flush at the end is skipped.
                if (files != null) {
                    Arrays.sort(files);
                    for (File fileInfo : files) {
                        sendFileInfo(fileInfo);
                    }
                } else
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeShort(0);
        }
        output.flush();
	}

	/**
	 * Replies with status 0, then the number of bytes that follow as eight bytes, then the data. A
	 * length of 0 or one past the end means the rest of the file: for a 10,000-byte file with
	 * offset 4,000 and length 0, 6,000 bytes go out as reads of 4,096 and 1,904.
	 */
	private void sendFileFromOffset() throws IOException {
		File file = readFile();
		long offset = readLong();
		Utils.log("offset = " + offset);
		long length = readLong();
		Utils.log("length = " + length);
		FileInputStream input = null;
		try {
			input = new FileInputStream(file);
			writeInt(0);

			// Send content //
			if (offset < file.length()) {
				long file_rest = file.length() - offset;
				if (length > file_rest || length == 0)
					length = file_rest;
				input.skip(offset);

				writeLong(length);
				byte[] buffer = new byte[4096];

				int len;
				while (length > 0) {
					// Each read is capped at the bytes still owed, so the last read never goes
					// past the announced length.
					len = input.read(buffer, 0, (int) (length > buffer.length ? buffer.length : length));
					if (len < 0) {
						break;
					}
					length -= len;
					writeBytes(buffer, 0, len);
				}
			} else {
                // if offset is out of file length // 
				writeLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            // if file isn't exist or create failed ,tell client //
			if (input == null) {
                try {
                    writeInt(1);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
			    try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes an upload into the file starting at offset. The file is truncated to offset and
	 * positioned there, so offset 0 replaces the whole file and a larger offset keeps that many
	 * leading bytes. After status 0 the client sends chunks, each a 16-bit length and that many
	 * bytes, with a zero length ending them; the final status of 0 or 1 says whether every write
	 * succeeded.
	 */
	private void receiveFile() throws IOException {
        FileOutputStream output = null;
        File file = readFile();
        long offset = readLong();
        try {
            // create dir //
            file.getParentFile().mkdirs();
            // Opening through RandomAccessFile in rw mode does not truncate the file, which leaves
            // the kept length to the truncate call below.
            output = new FileOutputStream(new RandomAccessFile(file, "rw").getFD());
            FileChannel channel = output.getChannel();
            channel.truncate(offset);
            channel.position(offset);

            writeInt(0);
            byte[] buffer = new byte[4096];
            boolean writeOk = true;
            while(!timedOut) {
                int len = readShort();
                if (len == 0)
                    break;
                readFully(buffer, 0, len);
                // After a failed write the loop keeps reading and dropping chunks, so the stream
                // stays aligned for the next opcode.
                if (writeOk) {
                    try {
                        output.write(buffer, 0, len);
                    } catch (IOException e) {
                        e.printStackTrace();
                        writeOk = false;
                    }
                }
            }
            // Send receive finished signal //
            writeInt(writeOk ? 0 : 1);
        } catch (Exception e) {
			e.printStackTrace();
        } finally {
            // A null output means the file could not be opened, so status 1 is sent where status 0
            // would have been.
            if (output == null) {
                try {
                    writeInt(1);
                }  catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}

    /**
     * Runs the same exchange as receiveFile, except that the client sends the total file length as
     * eight bytes after the initial status 0, and each chunk reports a whole percentage through
     * callback.onProgress. With a total of 10,000 bytes, chunks of 4,096, 4,096 and 1,808 report
     * 40, then 81, then 100.
     */
    private void receiveFileWithProgress() throws IOException {
        FileOutputStream output = null;
        File file = readFile();
        long offset = readLong();
        try {
            // create dir //
            file.getParentFile().mkdirs();
            output = new FileOutputStream(new RandomAccessFile(file, "rw").getFD());
            FileChannel channel = output.getChannel();
            channel.truncate(offset);
            channel.position(offset);
            writeInt(0);
            // Receive file total length //
            long totalLen = readLong();
            long progress = 0;
            byte[] buffer = new byte[4096];
            // Keeping the first write error, not just a flag, lets it be rethrown after the final
            // status 1 so that the catch reports it through callback.onError.
            IOException writeError = null;
            while(!timedOut) {
                int len = readShort();
                if (len == 0)
                    break;
                readFully(buffer, 0, len);
                if (writeError == null) {
                    try {
                        output.write(buffer, 0, len);
                    } catch (IOException e) {
                        writeError = e;
                    }
                }
                // Progress counts bytes received, including chunks dropped after a write error.
                progress += len;
                // notify progress //
                callback.onProgress(file.getName(), file.getPath(), (int) (progress * 100 / totalLen));
            }
            // Send receive finished signal //
            writeInt(writeError == null ? 0 : 1);
            if (writeError != null)
                throw writeError;
        } catch (Exception e) {
            // Failures reach the callback wrapped in a new Exception that carries the original
            // text; an exception thrown by onError itself is only logged.
            e.printStackTrace();
            try {
                callback.onError(new Exception("ProcessCmdWrite error:" + e.toString()));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            if (output == null) {
                try {
                    writeInt(1);
                }  catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * mkdirs returns false when the directory already exists, so exists() is also checked and an
	 * existing directory still gets status 0. The status goes out from the finally block, so an
	 * exception, for example from a null file, yields status 1.
	 */
	private void makeDirectory() throws IOException {
        File file = readFile();
        boolean ok = false;
        try {
            ok = file.mkdirs() || file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ok) {
                    writeInt(0);
                } else {
                    writeInt(1);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Reads paths until an empty one and deletes each. A failed delete sets the reply to 1, but
	 * the loop keeps reading so every listed path is consumed, and one status answers the whole
	 * batch.
	 */
	private void deleteFile() throws IOException {
		boolean allOk = true;
		try {
			while (true) {
                File file = readFile();
                if (file == null)
                    break;
                if (!file.delete())
                    allOk = false;
			}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Send result //
            try {
                if (allOk) {
                    writeInt(0);
                } else {
                    writeInt(1);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}

    /**
     * Loops because InputStream.read may return fewer bytes than asked; end of stream before len
     * bytes throws EOFException.
     */
    public byte[] readFully(byte[] data, int off, int len) throws IOException {
        for (int len2; len > 0; len -= len2) {
            len2 = input.read(data, off, len);
            if (len2 < 0)
                throw new EOFException("Failed to fill bytes");
            off += len2;
        }
        return data;
    }

    public byte[] readFully(byte[] data) throws IOException {
        return readFully(data, 0, data.length);
    }

    public byte[] readBytes(int size) throws IOException {
        return readFully(new byte[size]);
    }

    /**
     * Masking gives 0 to 255, so opcodes and command bytes read as unsigned.
     */
    public int readByte() throws IOException {
        return readBytes(1)[0] & 0xFF;
    }

    public int readShort() throws IOException {
        return Utils.getUInt16(readBytes(2), 0);
    }

    public long readLong() throws IOException {
        return Utils.getInt64(readBytes(8), 0);
    }

    /**
     * The prefix is the 16-bit value from readShort, and exactly that many bytes follow it.
     */
    public byte[] readLengthPrefixed() throws IOException {
        return readBytes(readShort());
    }

    /**
     * Decodes with the platform default charset, the same one writeString uses to encode.
     */
    public String readString() throws IOException {
        return new String(readLengthPrefixed());
    }

    public void writeBytes(byte[] data, int off, int len) throws IOException {
        output.write(data, off, len);
    }

    /**
     * Writes Utils.int8ToBytes of the value; status codes and flags go out this way, and
     * UpgradeClient reads them with readByte.
     */
    public void writeInt(int value) throws IOException {
        output.write(Utils.int8ToBytes(value));
    }

    public void writeShort(int value) throws IOException {
        output.write(Utils.int16ToBytes(value));
    }

    public void writeMediumInt(int value) throws IOException {
        output.write(Utils.mediumIntToBytes(value));
    }

    public void writeLong(long value) throws IOException {
        output.write(Utils.int64ToBytes(value));
    }

    public void writeLengthPrefixed(byte[] data, int off, int len) throws IOException {
        writeShort(len);
        output.write(data, off, len);
    }

    public void writeLengthPrefixed(byte[] data) throws IOException {
        writeLengthPrefixed(data, 0, data.length);
    }

    public void writeString(String string) throws IOException {
        writeLengthPrefixed(string.getBytes());
    }

    public void writeBoolean(boolean value) throws IOException {
        writeInt(value ? 1 : 0);
    }

    /**
     * Only logs and raises timedOut; in handleCommands, resetTimeoutCount runs right after it.
     */
    private void onConnectTimeout() {
        Utils.logError("connectTimeOut !!!! timeNum:" + timeoutCount);
        timedOut = true;
    }

    private void resetTimeoutCount(){
	    timeoutCount = 0;
	    timedOut = false;
    }

}
