// Stands in for the vehicle's Wi-Fi upgrade peer: the TCP service the app reaches once it has joined the
// vehicle's access point (com.fennovo.libsharkwifiupgrade.UpgradeClient). It stores uploaded files under a
// folder, answers MD5 queries on them and takes the proxy commands (100 enter / 101 exit upgrade mode, the
// upgrade command with the phone's address), serving the library's own protocol session on loopback only. The vehicle
// names it to the app by its port, four digits (TransferFileActivity takes no other): the setting blueshark.wifipeer,
// else two above the backend's port (setting blueshark.backend).
package com.zalsator.standin;

import com.fennovo.libsharkwifiupgrade.FileServer;
import com.fennovo.libsharkwifiupgrade.UpgradeCallback;
import com.fennovo.libsharkwifiupgrade.Utils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;

public class VehicleWifiPeer extends FileServer implements UpgradeCallback {
    private final ServerSocket serverSocket;

    /** The port of the setting. */
    public static final int PORT = Integer.getInteger("blueshark.wifipeer",
            URI.create(System.getProperty("blueshark.backend", "http://127.0.0.1:8480")).getPort() + 2);

    public VehicleWifiPeer(File folder) throws IOException {
        this(folder, 0);
    }

    /** port: where it listens (0: any free port). */
    public VehicleWifiPeer(File folder, int port) throws IOException {
        setListener(this);
        startServer(folder.getPath(), 0);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Thread session = new ConnectionThread(serverSocket.accept());
                    session.setDaemon(true);
                    session.start();
                }
            } catch (IOException closed) {
                Utils.log("VehicleWifiPeer closed");
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    public synchronized void setEnabled(boolean enabled) {
        // connections are taken on loopback above, not on every interface
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    @Override
    protected void onDisconnected(Socket socket) {
        super.onDisconnected(socket);
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean proxyCommand(int command, byte[] data) {
        Utils.log("proxy command " + command + " (" + new String(data) + ")");
        return true;
    }

    public void onError(Exception e) {
        Utils.logError(e.toString());
    }

    public void onUpdate(String serialVersion, String publishTime, int isKeyUpdate) {
    }

    public void onFinished(boolean success) {
    }

    public void onConnectionChanged(boolean connected) {
    }

    public void onProgress(String name, String path, int progress) {
        Utils.log("received " + name + ": " + progress + "%");
    }
}
