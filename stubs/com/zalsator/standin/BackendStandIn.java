// Stands in for the app's HTTP backend (BsConstants.HTTP_HOST and the api host its country configuration
// names): a plain JDK HTTP server on loopback holding its data in memory. It serves the calls the start makes:
// the country configuration (country -> server key, server -> api / ws / web hosts), the app config, the app
// version, and the demo user with its vehicles (token BsConstants.demoToken); the accounts and password login
// (AccountBackend); the alarm settings set per vehicle (/user/security); replies carry state / state_info /
// data as the app's beans and HttpCodeConfig read them ("00" ok, "01" bad parameters, "1000" unknown token).
package com.zalsator.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackendStandIn {
    public static final int DEFAULT_PORT = 8480;
    private static final String[] CN_REGION = {"CN", "HK"};
    private static final String[] INTERNATIONAL_REGION = {"US", "GB", "DE", "FR", "IT", "ES", "JP", "AU"};

    private final HttpServer server;
    private final String host;
    private final String wsHost;
    // token -> user, user id -> vehicles, path -> reply data
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<Integer, JSONArray> bikes = new HashMap<>();
    private final Map<String, JSONObject> appData = new LinkedHashMap<>();
    /** The usual addresses and navigation destinations. */
    public final MapBackend map = new MapBackend();
    /** bike id -> the alarm settings last set for it (mode, custom switches). */
    private final Map<Integer, JSONObject> security = new HashMap<>();
    /** The accounts: registered check, password salt, password login. */
    public final AccountBackend accounts = new AccountBackend(users);

    /** wsHost: the real-time server the country configuration sends the app to. */
    public BackendStandIn(int port, String wsHost) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        this.wsHost = wsHost;
        try {
            seed();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** The alarm settings last set for bike bid, or null. */
    public synchronized JSONObject security(int bid) {
        return security.get(bid);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    private void seed() throws JSONException {
        appData.put("/app/config", new JSONObject()
                .put("serviceagreement", host + "/protocol/service")
                .put("useragreement", host + "/protocol/agreement")
                .put("pn_regexp", "^1\\d{10}$")
                .put("service_phone", new JSONArray().put(new JSONObject().put("name", "Service").put("phone", "400-000-0000"))));
        appData.put("/app/version", new JSONObject()
                .put("version", "1.0.0").put("url", host + "/app/blueshark.apk").put("content", "").put("force", 0));
        users.put("demo", new JSONObject().put("user_id", 1).put("nick_name", "Demo rider").put("pwd_status", 1)
                .put("mile_type", 1).put("navigationSetup", 1));
        bikes.put(1, new JSONArray().put(new JSONObject().put("bike_id", 1).put("bike_name", "Blue Shark R1")
                .put("vin", "BS0000000000001").put("color", "blue").put("status", 2).put("binded_time", "2024-01-01")
                .put("model", new JSONObject().put("model_name", "R1").put("model_t", 1).put("unit", 0))
                .put("brand", new JSONObject().put("brand_name", "Blue Shark"))
                .put("os_firms", new JSONArray().put(new JSONObject().put("name", "ecu").put("version", "1.0.0")))
                .put("security", new JSONObject().put("mode", 0))
                .put("service", new JSONObject().put("leftDays", 365).put("endDate", "2027-01-01"))));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = params(exchange);
            if (path.equals("/config/country")) {
                send(exchange, 200, countryConfig().toString());
            } else if (path.startsWith("/protocol/") || path.startsWith("/help/") || path.startsWith("/web/")) {
                send(exchange, 200, "<html><body><h1>Blue Shark</h1><p>" + path + "</p></body></html>");
            } else if (map.serves(path)) {
                send(exchange, 200, map.call(path, params).toString());
            } else if (accounts.serves(path)) {
                send(exchange, 200, withSeq(accounts.call(path, params, token(exchange)), params).toString());
            } else if (path.equals("/user/security")) {
                if (!params.containsKey("bike_id")) {
                    send(exchange, 200, reply("01", null, params).toString());
                } else {
                    security.put(Integer.parseInt(params.get("bike_id")), new JSONObject(params.getOrDefault("security", "{}")));
                    send(exchange, 200, reply("00", null, params).toString());
                }
            } else if (appData.containsKey(path)) {
                send(exchange, 200, reply("00", appData.get(path), params).toString());
            } else if (path.equals("/user/info") || path.equals("/bike/list")) {
                JSONObject user = users.get(token(exchange));
                if (user == null) {
                    send(exchange, 200, reply("1000", null, params).toString());
                } else if (path.equals("/user/info")) {
                    send(exchange, 200, reply("00", new JSONObject().put("user", user), params).toString());
                } else {
                    JSONArray list = bikes.get(user.getInt("user_id"));
                    send(exchange, 200, reply("00", new JSONObject().put("bikes", list == null ? new JSONArray() : list), params).toString());
                }
            } else {
                send(exchange, 404, "");
            }
        } catch (JSONException e) {
            send(exchange, 500, e.toString());
        }
    }

    private JSONObject countryConfig() throws JSONException {
        JSONObject country = new JSONObject();
        for (String c : CN_REGION) country.put(c, "cn");
        for (String c : INTERNATIONAL_REGION) country.put(c, "0");
        JSONObject servers = new JSONObject();
        for (String key : new String[]{"cn", "0"}) {
            servers.put(key, new JSONObject().put("api", host + "/").put("ws", wsHost).put("web", host + "/web/"));
        }
        return new JSONObject().put("country", country).put("server", servers);
    }

    private static JSONObject reply(String state, JSONObject data, Map<String, String> params) throws JSONException {
        JSONObject reply = new JSONObject().put("state", state).put("state_info", state.equals("00") ? "ok" : "error");
        if (params.containsKey("seq")) reply.put("seq", Integer.parseInt(params.get("seq")));
        return data == null ? reply : reply.put("data", data);
    }

    private static JSONObject withSeq(JSONObject reply, Map<String, String> params) throws JSONException {
        if (params.containsKey("seq")) reply.put("seq", Integer.parseInt(params.get("seq")));
        return reply;
    }

    private static String token(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    /** The query string's and a form or JSON body's parameters (the app posts JSON: HttpRequestModel). */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            try {
                JSONObject json = new JSONObject(read(exchange.getRequestBody()));
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!json.isNull(key)) params.put(key, json.get(key).toString());
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        String body = type != null && type.startsWith("application/x-www-form-urlencoded") ? read(exchange.getRequestBody()) : "";
        for (String text : new String[]{query == null ? "" : query, body}) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
