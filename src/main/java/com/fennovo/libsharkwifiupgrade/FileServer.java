/*
 * Serves a single folder over the command protocol: startServer records the folder and port and
 * enables the listening thread, and each accepted socket gets a CommandSession that resolves
 * client paths through resolveFile.
 */
package com.fennovo.libsharkwifiupgrade;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

public class FileServer extends SocketServer {
	private String folderPath;
	
	/**
	 * Both paths are canonicalized, so "..", and symbolic links where the platform resolves them,
	 * are settled before the check; the separator added to the prefix keeps a folder /data/up from
	 * accepting /data/upload.
	 */
	public File resolveFile(String path) {
		File file = new File(folderPath, path);
		try {
			String basePath = new File(folderPath, "").getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!filePath.equals(basePath) && !filePath.startsWith(prefix))
				throw new IllegalArgumentException("Path outside of folder: " + path);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot resolve path: " + path, e);
		}
		return file;
	}
	
	@Override
	protected void daemonLoop(Socket socket) throws IOException {
		new CommandSession(this, socket, listener).handleCommands();
	}

	@Override
	public void setListener(UpgradeCallback listener) {
		super.setListener(listener);
	}
	
	public void startServer(String folderPath,int port){
		this.folderPath = folderPath;
		setPort(port);
		setEnabled(true);
	}

	public boolean proxyCommand(int command, byte[] data) {
		return false;
	}

}
