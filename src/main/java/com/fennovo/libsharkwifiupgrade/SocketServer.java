/*
 * Runs a restartable TCP listener on its own thread. setEnabled starts the thread or wakes it. run
 * waits until enabled, opens a ServerSocket on the current port and hands each accepted client to
 * a ConnectionThread. Closing the server socket through setEnabled(false) or setPort, or a
 * failure, makes accept throw, so run calls onStopped and loops back to wait. A round that ends
 * within two seconds of the previous one waits out the rest of those two seconds.
 */
package com.fennovo.libsharkwifiupgrade;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServer extends Thread {
	private boolean enabled;
	private int port;
	private ServerSocket serverSocket;
	/**
	 * onConnected and onDisconnected call it directly, so it must be set before clients connect.
	 */
	protected UpgradeCallback listener;

	public void setListener(UpgradeCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns the socket it closed, or null when none was open; closing makes a blocked accept
	 * throw, which ends the current round in run.
	 */
	public synchronized ServerSocket closeServerSocket() {
        ServerSocket socket = this.serverSocket;
        if (socket == null)
            return null;
        this.serverSocket = null;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return socket;
    }

    // 设置是否使用可运行的套接字服务器 //
    public synchronized void setEnabled(boolean enabled) {
    	Utils.log("setEnable: " + enabled);
        this.enabled = enabled;
        // A Thread may be started only once, so later enables notify the run loop blocked in
        // waitUntilEnabled instead.
        if (enabled) {
            if (!isAlive()) {
                start();
            } else {
                notify();
            }
        } else {
        	closeServerSocket();
        }
    }

    // 设置服务器套接字监听的端口号 //
    public synchronized void setPort(int port) {
        // Changing the port closes the open socket, and run reopens on the new port while still
        // enabled.
        if (this.port == port)
            return;
        this.port = port;
        closeServerSocket();
    }

    // 获取服务器套接字监听的端口号 //
    public synchronized int getPort() {
        // While open, this reports the bound port, which differs from the stored one when port 0
        // let the system choose.
        return serverSocket == null ? port : serverSocket.getLocalPort();
    }

    public synchronized void waitUntilEnabled(boolean enabled) {
        while (this.enabled != enabled) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void run() {
		long lastStartTime = System.currentTimeMillis();
		while (true) {
            waitUntilEnabled(true);
            onStarted();
			try {
				ServerSocket socket = new ServerSocket(port);
				synchronized (this) {
					serverSocket = socket;
				}
                onRunning(socket);
				while (true) {
					Socket client = socket.accept();
					if (client == null)
						break;
					new ConnectionThread(client).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
				closeServerSocket();
			} finally {
                onStopped();
			}
			// If the previous round ended at 0 ms and this one at 500 ms, the loop waits 1,500 ms
			// before listening again.
			long thisStartTime = System.currentTimeMillis();
			long intervalTime = thisStartTime - lastStartTime;
			if (intervalTime < 2000L) {
				synchronized (this) {
					long waitingTime = 2000L - intervalTime;
					try {
						wait(waitingTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			lastStartTime = thisStartTime;
		}
	}
	
	protected void onDisconnected(Socket socket) {
		listener.onConnectionChanged(false);
		Utils.log("OnDisconnected: " + socket);
	}

	protected void onConnected(Socket socket) {
		listener.onConnectionChanged(true);
		Utils.log("OnConnected: " + socket);
	}

	protected void daemonLoop(Socket socket) throws IOException {
		Utils.log("DaemonLoop: " + socket);
	}

	protected void onStarted() {
		Utils.log("OnStarted");
	}

    protected void onStopped() {
    	Utils.log("OnStopped");
    }

    protected void onRunning(ServerSocket socket) {
    	Utils.log("OnRunning: " + socket);
    }
	
    /**
     * Each client runs on its own thread: onConnected, then the blocking daemonLoop, then
     * onDisconnected even when daemonLoop throws.
     */
    public class ConnectionThread extends Thread {
		private Socket socket;

		public ConnectionThread(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			onConnected(socket);
			try {
				daemonLoop(socket);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				onDisconnected(socket);
			}
		}

	}

}
