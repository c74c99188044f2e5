// Stands in for the backend's app-service calls, served by BackendStandIn: the push channels the app registers
// (/app/push: the push service's registration id or FCM token, under the user of the call's token) and the
// vehicle alarms the backend pushes to the channels of the vehicle's owner (as FCM data messages: title, body,
// and the alert JSON under "extras"); the log files the app uploads (/app/upload, multipart, a logged-in
// user's); the vehicles' data privacy (/user/edit: riding history and position switches, which /user/info
// returns as data_rights; /bike/clear: the vehicle's driving data dropped); and app releases: a newer version
// is offered by /app/version and its package served over HTTPS on loopback, with the key named by the JVM's
// javax.net.ssl.keyStore setting (the build makes one for 127.0.0.1 and has the test JVM trust it).
package com.zalsator.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public final class AppBackend {
    /** The app's pop value for an alert shown as a dialog with its buttons (AlertTypes). */
    private static final int POP_DIALOG = 2;

    private final Map<String, JSONObject> users;
    private final Map<Integer, JSONArray> bikes;
    private final Map<String, JSONObject> appData;
    /** user id -> push channel id -> {channel_id, dev_id, channel, client} */
    private final Map<Integer, Map<String, JSONObject>> channels = new HashMap<>();
    /** user id -> the log files uploaded, in order: {name, type, class, text} */
    private final Map<Integer, List<JSONObject>> uploads = new HashMap<>();
    /** bike id -> {bikeride, bikeposition} (BsConstants.BIKE_PERMISSION_OPEN 1, CLOSE 0) */
    private final Map<Integer, JSONObject> rights = new HashMap<>();
    /** bike id -> when its driving data was last cleared (ms) */
    private final Map<Integer, Long> cleared = new HashMap<>();
    /** path -> the app packages released */
    private final Map<String, byte[]> packages = new LinkedHashMap<>();
    private HttpsServer packageServer;

    AppBackend(Map<String, JSONObject> users, Map<Integer, JSONArray> bikes, Map<String, JSONObject> appData) {
        this.users = users;
        this.bikes = bikes;
        this.appData = appData;
    }

    boolean serves(String path) {
        return path.equals("/app/push") || path.equals("/app/upload") || path.equals("/user/edit") || path.equals("/bike/clear");
    }

    /** "00"; "1000" for a call with no logged-in user's token; "01" when a parameter is missing or the bike is not the user's. */
    synchronized JSONObject call(String path, Map<String, String> p, String token, HttpExchange exchange) throws JSONException, IOException {
        JSONObject user = users.get(token);
        if (user == null) return state("1000");
        int userId = user.getInt("user_id");
        switch (path) {
            case "/app/push": {
                if (!has(p, "channel_id", "channel")) return state("01");
                JSONObject channel = new JSONObject();
                for (String key : new String[]{"channel_id", "dev_id", "channel", "client"}) channel.put(key, p.getOrDefault(key, ""));
                channels.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(p.get("channel_id"), channel);
                return state("00");
            }
            case "/app/upload": {
                JSONObject file = multipart(exchange);
                if (!file.has("text")) return state("01");
                uploads.computeIfAbsent(userId, k -> new ArrayList<>()).add(file);
                return state("00");
            }
            default: {
                JSONObject bike = bike(userId, p.get("bike_id"));
                if (bike == null) return state("01");
                int bid = bike.getInt("bike_id");
                if (path.equals("/bike/clear")) {
                    cleared.put(bid, System.currentTimeMillis());
                } else {
                    JSONObject right = right(bid);
                    if (p.containsKey("history")) right.put("bikeride", Boolean.parseBoolean(p.get("history")) ? 1 : 0);
                    if (p.containsKey("position")) right.put("bikeposition", Boolean.parseBoolean(p.get("position")) ? 1 : 0);
                }
                return state("00");
            }
        }
    }

    /** The data rights of each of the user's bikes, as /user/info returns them. */
    synchronized JSONArray rights(int userId) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray own = bikes.get(userId);
        for (int i = 0; own != null && i < own.length(); i++) {
            int bid = own.getJSONObject(i).getInt("bike_id");
            list.put(new JSONObject(right(bid).toString()).put("bike_id", bid));
        }
        return list;
    }

    /** The push channels the user registered, or none. */
    public synchronized List<JSONObject> channels(int userId) {
        return new ArrayList<>(channels.getOrDefault(userId, new HashMap<>()).values());
    }

    /** The log files the user uploaded ({name, type, class, text}), in order. */
    public synchronized List<JSONObject> uploads(int userId) {
        return new ArrayList<>(uploads.getOrDefault(userId, new ArrayList<>()));
    }

    /** When vehicle bid's driving data was last cleared (ms), or null. */
    public synchronized Long clearedAt(int bid) {
        return cleared.get(bid);
    }

    /**
     * The vehicle bid reports an alarm ([event] the server's id for it): the FCM data messages sent to each
     * push channel its owner registered, {to, title, body, extras}, extras being the alert the app shows (a
     * dialog whose first button opens the alarm's detail page). None when the bike is unknown.
     */
    public synchronized List<Map<String, String>> alarm(int bid, int event, String title, String content) throws JSONException {
        List<Map<String, String>> pushes = new ArrayList<>();
        for (Map.Entry<Integer, JSONArray> owner : bikes.entrySet()) {
            JSONObject bike = bike(owner.getKey(), String.valueOf(bid));
            if (bike == null) continue;
            JSONObject body = new JSONObject().put("event", event).put("bid", bid).put("ts", System.currentTimeMillis() / 1000)
                    .put("pop", POP_DIALOG).put("name", bike.optString("bike_name")).put("title", title).put("content", content)
                    .put("actions", new JSONArray().put(new JSONObject().put("text", "View details").put("result", "detail"))
                            .put(new JSONObject().put("text", "Dismiss").put("result", "")));
            for (JSONObject channel : channels(owner.getKey())) {
                Map<String, String> push = new HashMap<>();
                push.put("to", channel.getString("channel_id"));
                push.put("title", title);
                push.put("body", content);
                push.put("extras", new JSONObject().put("body", body).toString());
                pushes.add(push);
            }
        }
        return pushes;
    }

    /**
     * Releases [version] of the app: /app/version offers it, and its package is served over HTTPS on
     * loopback at the url returned.
     */
    public synchronized String release(String version, byte[] apk) throws IOException, JSONException {
        if (packageServer == null) {
            if (System.getProperty("javax.net.ssl.keyStore") == null) {
                throw new IllegalStateException("no key for HTTPS: the JVM's javax.net.ssl.keyStore is not set");
            }
            packageServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            try {
                packageServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            packageServer.createContext("/", this::servePackage);
            packageServer.start();
        }
        String path = "/app/blueshark-" + version + ".apk";
        packages.put(path, apk);
        String url = "https://127.0.0.1:" + packageServer.getAddress().getPort() + path;
        appData.put("/app/version", new JSONObject().put("version", version).put("url", url).put("content", "").put("force", 0));
        return url;
    }

    synchronized void close() {
        if (packageServer != null) packageServer.stop(0);
    }

    private void servePackage(HttpExchange exchange) throws IOException {
        byte[] apk;
        synchronized (this) {
            apk = packages.get(exchange.getRequestURI().getPath());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(apk == null ? 404 : 200, apk == null ? -1 : apk.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (apk != null) out.write(apk);
        }
    }

    private JSONObject bike(int userId, String bikeId) throws JSONException {
        JSONArray own = bikes.get(userId);
        for (int i = 0; own != null && bikeId != null && i < own.length(); i++) {
            if (String.valueOf(own.getJSONObject(i).getInt("bike_id")).equals(bikeId)) return own.getJSONObject(i);
        }
        return null;
    }

    private JSONObject right(int bid) throws JSONException {
        JSONObject right = rights.get(bid);
        if (right == null) {
            right = new JSONObject().put("bikeride", 1).put("bikeposition", 1);
            rights.put(bid, right);
        }
        return right;
    }

    /** A multipart/form-data upload's form fields, and its file part as name and text. */
    private static JSONObject multipart(HttpExchange exchange) throws IOException, JSONException {
        JSONObject form = new JSONObject();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return form;
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String headers = part.substring(0, end);
            String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                form.put("name", fileName).put("text", new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else if (name != null) {
                form.put(name, value);
            }
        }
        return form;
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) at = headers.indexOf(";" + key + "=\"");
        if (at < 0) return null;
        int start = at + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static boolean has(Map<String, String> p, String... keys) {
        for (String key : keys) if (p.get(key) == null || p.get(key).isEmpty()) return false;
        return true;
    }

    private static JSONObject state(String state) throws JSONException {
        return new JSONObject().put("state", state).put("state_info", state.equals("00") ? "ok" : "error");
    }
}
