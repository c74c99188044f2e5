/*
 * Drives the client side of the protocol that CommandSession serves. Every read and write goes
 * through connect, which reuses the open socket or opens one to the address from setAddress.
 * upgrade runs the full sequence: it uploads with opcode 9, fetches the remote MD5 with opcode 8
 * and compares it with the local one, then sends the given proxy command through opcode 6 with
 * ipAddr as data, returning false at the first step that fails.
 */
package com.fennovo.libsharkwifiupgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class UpgradeClient {

	private String host;
	private int port;
	private Socket socket;

	public synchronized void setAddress(String host, int port) {
		this.host = host;
		this.port = port;
		notify();
	}

	// Set new socket //
	public synchronized void setSocket(Socket socket) {
		// Passing the current socket does nothing; otherwise the old socket is closed after being
		// replaced, and setSocket(null) is how errors drop a connection.
		if (this.socket == socket)
			return;
		Socket old = this.socket;
		this.socket = socket;
		if (old != null) {
			try {
				// Close old socket //
				old.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Throws when no address has been set, that is, a null host or port 0.
	 */
	public synchronized Socket newSocket() throws Exception {
		String host = this.host;
		int port = this.port;
		if (host == null || port == 0)
			throw new Exception("host = " + host + ", port = " + port);
		return new Socket(host, port);
	}

	/**
	 * A socket that reports isConnected is reused; otherwise it is dropped and a new one is
	 * opened.
	 */
	public synchronized Socket connect() throws Exception {
		Socket socket = this.socket;
		if (socket != null) {
			if (socket.isConnected())
				return socket;
			setSocket(null);
		}
		return this.socket = newSocket();
	}

	/**
	 * Returns true when nothing was connected, otherwise whether close left the socket closed.
	 */
	public synchronized boolean disconnect() throws Exception {
		Socket socket = this.socket;
		if (socket == null || !socket.isConnected())
			return true;
		socket.close();
		boolean closed = socket.isClosed();
		setSocket(null);
		return closed;
	}

	public synchronized InputStream getInputStream() throws Exception {
		Socket socket = connect();
		return socket.getInputStream();
	}

	public synchronized OutputStream getOutputStream() throws Exception {
		Socket socket = connect();
		return socket.getOutputStream();
	}

	/**
	 * A read error or end of stream drops the socket, so the next call reconnects, and then
	 * throws.
	 */
	public void readFully(byte[] buff, int off, int len) throws Exception {
		InputStream in = getInputStream();
		for (int len2; len > 0; len -= len2) {
			len2 = in.read(buff, off, len);
			if (len2 >= len)
				break;
			if (len2 <= 0) {
				setSocket(null);
				throw new Exception("Failed to fill bytes");
			}
			off += len2;
		}
	}

	public byte[] readBytes(int size) throws Exception {
		byte[] data = new byte[size];
		readFully(data, 0, size);
		return data;
	}

	public int readByte() throws Exception {
		return Utils.getUInt8(readBytes(1), 0);
	}

	public int readShort() throws Exception {
		return Utils.getUInt16(readBytes(2), 0);
	}

	public byte[] readLengthPrefixed() throws Exception {
		return readBytes(readShort());
	}

	public void writeBytes(byte[] data, int off, int len) throws Exception {
		getOutputStream().write(data, off, len);
	}

	public void writeBytes(byte[] data) throws Exception {
		writeBytes(data, 0, data.length);
	}

	public void writeInt(int value) throws Exception {
		writeBytes(Utils.int8ToBytes(value));
	}

	public void writeShort(int value) throws Exception {
		writeBytes(Utils.int16ToBytes(value));
	}

	public void writeLong(long value) throws Exception {
		writeBytes(Utils.int64ToBytes(value));
	}

	public void writeLengthPrefixed(byte[] data, int off, int len) throws Exception {
		writeShort(len);
		writeBytes(data, off, len);
	}

	public void writeLengthPrefixed(byte[] data) throws Exception {
		writeLengthPrefixed(data, 0, data.length);
	}

	public void writeString(String string) throws Exception {
		writeLengthPrefixed(string.getBytes());
	}

	/**
	 * Sends opcode 9 with the path, offset 0 so the server rewrites the file from the start, and
	 * the total length, then needs status 0 before streaming. Chunks of up to 4,096 bytes each
	 * carry a 16-bit length, a zero length ends them, and the final status gives the result. A
	 * 10,000-byte file reports 40, 81, 100; an empty file sends only the terminator, so listener
	 * is never called.
	 */
	public boolean uploadFile(File file, String path, ProgressListener listener) throws Exception {
		// Send command //
		writeInt(9);
		writeString(path);
		writeLong(0);
		writeLong(file.length());
		int result = readByte();
		if (result != 0)
			return false;
		// Send file content //
		FileInputStream input = null;
		try {
			input = new FileInputStream(file);
			long length = file.length();
			long progress = 0;
			byte[] buffer = new byte[4096];
			int len;
			do {
				len = input.read(buffer);
				if (len <= 0) {
					// Send update finished signal //
					writeShort(0);
					// Read update result //
					result = readByte();
					return result == 0;
				}
				writeLengthPrefixed(buffer, 0, len);
				progress += len;
				listener.onProgress(file, (int) (progress * 100 / length));
			} while (true);
		} catch (Exception e) {
			// Drop the broken connection //
			setSocket(null);
			throw e;
		} finally {
			if (input != null)
				input.close();
		}
	}

	/**
	 * Returns the digest when the status is 0; any other status throws rather than returning null.
	 */
	public byte[] getRemoteMd5(String path) throws Exception {
		// Send command //
		writeInt(8);
		writeString(path);
		// Read result //
		int result = readByte();
		if (result == 0)
			return readLengthPrefixed();
		throw new Exception("server response error");
	}

	/**
	 * Sends opcode 6, the command value and the data with a 16-bit length, in the order
	 * CommandSession.proxyCommand reads them; a reply of 0 means accepted.
	 */
	public boolean sendProxyCommand(int command, byte[] data) throws Exception {
		// Send command //
		writeInt(6);
		writeInt(command);
		writeLengthPrefixed(data);
		// Read result //
		int result = readByte();
		return result == 0;
	}

	/**
	 * Proxy command 100 with a single zero byte as data.
	 */
	public boolean enterUpgradeMode() throws Exception {
		return sendProxyCommand(100, new byte[1]);
	}

	/**
	 * Proxy command 101 with a single zero byte as data.
	 */
	public boolean exitUpgradeMode() throws Exception {
		return sendProxyCommand(101, new byte[1]);
	}

	/**
	 * The file is uploaded to "/" plus its name, which the server resolves inside its folder; each
	 * step logs and returns false on failure, and exceptions from the exchanges propagate.
	 */
	public boolean upgrade(int command, File file, ProgressListener listener, String ipAddr) throws Exception {
		String remotePath = "/" + file.getName();
		// Upload //
		if (!uploadFile(file, remotePath, listener)) {
			Utils.log("Failed to upload");
			return false;
		}
		// Verify md5sum //
		byte[] remoteMd5 = getRemoteMd5(remotePath);
		if (remoteMd5 == null) {
			Utils.log("Failed to getMd5sum");
			return false;
		}
		Utils.log("md51 = " + Utils.toHexString(remoteMd5));
		byte[] localMd5 = Utils.md5sum(file);
		if (localMd5 == null) {
			Utils.log("Failed to md5sum");
			return false;
		}
		Utils.log("md52 = " + Utils.toHexString(localMd5));
		// Only a compareBytes result of 0 lets the upgrade command go out.
		if (Utils.compareBytes(remoteMd5, localMd5) != 0) {
			Utils.log("Failed to check md5sum");
			return false;
		}
		// Send upgrade command //
		if (!sendProxyCommand(command, ipAddr.getBytes())) {
			Utils.log("Failed to sendProxyCommand");
			return false;
		}
		Utils.log("Upgrade success: " + file);
		return true;
	}

}
