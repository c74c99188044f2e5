// Stands in for the real-time server (the "ws" host of the country configuration) that ServerController talks
// to: a plain WebSocket server on loopback. The app connects as ws://host/?token=<token>; whatever the vehicle
// side reports, as a text message {"topic": ..., "data": {...}} from another connection or through report(),
// is relayed to every other connected client as it came. A client that connects first gets what greet() names for
// its token (the server's own data on the token's user, such as its vehicles' info).
package com.zalsator.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class RealtimeStandIn {
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private final ServerSocket serverSocket;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    /** The token each connection gave, in connection order (read by tests and the start command). */
    public final List<String> tokens = new CopyOnWriteArrayList<>();
    private volatile Function<String, List<String>> greeting = token -> Collections.emptyList();

    public RealtimeStandIn(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = serverSocket.accept();
                    Thread session = new Thread(() -> serve(socket));
                    session.setDaemon(true);
                    session.start();
                }
            } catch (IOException closed) {
                // server closed
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getUrl() {
        return "ws://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public int clientCount() {
        return clients.size();
    }

    public void close() throws IOException {
        serverSocket.close();
        for (Socket client : clients) client.close();
    }

    /** What each client is sent once connected ({"topic", "data"} texts), by the token it gave. */
    public void greet(Function<String, List<String>> greeting) {
        this.greeting = greeting;
    }

    /** The vehicle side reports a topic's data; every connected client gets it. */
    public void report(String topic, String json) {
        relay(null, "{\"topic\":\"" + topic + "\",\"data\":" + json + "}");
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String key = null;
            String requestLine = readLine(in);
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            }
            int tokenAt = requestLine.indexOf("token=");
            String token = tokenAt < 0 ? "" : requestLine.substring(tokenAt + 6, requestLine.indexOf(' ', tokenAt));
            tokens.add(token);
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            for (String text : greeting.apply(token)) send(socket, 1, text.getBytes(StandardCharsets.UTF_8));
            clients.add(socket);
            while (true) {
                int opcode = in.readUnsignedByte() & 0x0F;
                int second = in.readUnsignedByte();
                long length = second & 0x7F;
                if (length == 126) length = in.readUnsignedShort();
                else if (length == 127) length = in.readLong();
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) in.readFully(mask);
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                if (opcode == 8) break;
                if (opcode == 9) send(socket, 0xA, payload);
                if (opcode == 1) relay(socket, new String(payload, StandardCharsets.UTF_8));
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            // client gone
        } finally {
            clients.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void relay(Socket from, String text) {
        for (Socket client : clients) {
            if (client != from) {
                try {
                    send(client, 1, text.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    clients.remove(client);
                }
            }
        }
    }

    private static void send(Socket socket, int opcode, byte[] payload) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xFF);
            }
            out.write(payload);
            out.flush();
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }
}
