// Stands in for the app's HTTP backend (BsConstants.HTTP_HOST and the api host its country configuration
// names): a plain JDK HTTP server on loopback holding its data in memory. It serves the calls the start makes:
// the country configuration (country -> server key, server -> api / ws / web hosts), the app config (with the
// user agreement's address, whose version a run can publish anew), the agreement and help pages (each with its
// title), the app version, and the demo user with its vehicles (token BsConstants.demoToken), the user's profile as the app
// saves it (/user/profile); the accounts and password login (AccountBackend); push channels, log uploads, vehicle
// data privacy and app releases (AppBackend); the vehicle stand-in's bike, owned by the demo user and the seeded
// rider, and each bound vehicle's BLE key (/bind/sign, to its owners), unbound by an owner (/bike/unbind); the alarm settings (the
// mode and each alarm, all on at first) set per vehicle (/user/security, listed with it); the firmware offered to the vehicles and its files (FirmwareBackend);
// replies carry state / state_info /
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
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
    /** The battery-swap cabinets, swap accounts and the rider's battery. */
    private final CabinetBackend cabinets = new CabinetBackend(map);
    /** bike id -> the alarm settings last set for it (mode, custom switches). */
    private final Map<Integer, JSONObject> security = new HashMap<>();
    /** bike id -> the vehicle's BLE key (btsign), handed to its owners. */
    private final Map<Integer, JSONObject> btsign = new HashMap<>();
    /** Binding: the vehicles by their MAC, a vehicle no one has bound yet bound to the user, vehicles renamed. */
    private final BindBackend binding = new BindBackend(users, bikes, btsign);
    /** The accounts: registered check, password salt, password login. */
    public final AccountBackend accounts = new AccountBackend(users);
    /** The daily check-in and points, and the vehicles' rides. */
    private final CheckinBackend checkin = new CheckinBackend();
    private final RideBackend rides = new RideBackend();
    /** Push channels and vehicle alarms, log uploads, the vehicles' data privacy, app releases over HTTPS. */
    public final AppBackend app = new AppBackend(users, bikes, appData);
    /** The firmware offered to the vehicles, and its files. */
    public final FirmwareBackend firmware;

    /** wsHost: the real-time server the country configuration sends the app to. */
    public BackendStandIn(int port, String wsHost) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        this.wsHost = wsHost;
        firmware = new FirmwareBackend(users, bikes, host);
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

    /** The info of each vehicle of the token's user, as the real-time server sends it ("bike/info"; RealtimeStandIn.greet). */
    public synchronized List<String> bikeInfo(String token) {
        JSONObject user = users.get(token);
        JSONArray own = user == null ? null : bikes.get(user.optInt("user_id"));
        List<String> info = new ArrayList<>();
        for (int i = 0; own != null && i < own.length(); i++) {
            info.add("{\"topic\":\"bike/info\",\"data\":{\"body\":" + own.optJSONObject(i) + "}}");
        }
        return info;
    }

    /** Publishes [version] of the user agreement: the app config's agreement address names it after its "=" (1 at first). */
    public synchronized void publishAgreement(String version) throws JSONException {
        appData.get("/app/config").put("useragreement", host + "/protocol/agreement?v=" + version);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
        app.close();
    }

    private void seed() throws JSONException {
        appData.put("/app/config", new JSONObject()
                .put("serviceagreement", host + "/protocol/service")
                .put("useragreement", host + "/protocol/agreement?v=1")
                .put("pn_regexp", "^1\\d{10}$")
                .put("service_phone", new JSONArray().put(new JSONObject().put("name", "Service").put("phone", "400-000-0000"))));
        appData.put("/app/version", new JSONObject()
                .put("version", "1.0.0").put("url", host + "/app/blueshark.apk").put("content", "").put("force", 0));
        users.put("demo", new JSONObject().put("user_id", 1).put("nick_name", "Demo rider").put("pwd_status", 1)
                .put("mile_type", 1).put("navigationSetup", 1));
        bikes.put(1, new JSONArray().put(new JSONObject().put("bike_id", 1).put("bike_name", "Blue Shark R1")
                .put("vin", "BS0000000000001").put("color", "E01").put("status", 2).put("binded_time", "2024-01-01")
                .put("model", new JSONObject().put("model_name", "R1").put("model_t", 1).put("unit", 0))
                .put("brand", new JSONObject().put("brand_name", "Blue Shark"))
                .put("os_firms", new JSONArray().put(new JSONObject().put("name", "ecu").put("version", "1.0.0")))
                .put("security", alarmsOn())
                .put("service", new JSONObject().put("leftDays", 365).put("endDate", "2027-01-01"))));
        // the vehicle stand-in is that bike, owned by the seeded rider too (beside a second bike of theirs, bound
        // earlier: the app lists the newest bound first, so the stand-in's is the rider's first); its BLE key (the
        // MAC without colons)
        bikes.put(2, new JSONArray().put(bikes.get(1).get(0)).put(new JSONObject().put("bike_id", 2)
                .put("bike_name", "Blue Shark R2").put("status", 2).put("binded_time", "2023-06-01")
                .put("model", new JSONObject().put("model_name", "R2").put("model_t", 2).put("unit", 0))
                .put("security", alarmsOn())));
        btsign.put(VehicleStandIn.BIKE_ID, new JSONObject().put("bt_mac", VehicleStandIn.MAC.replace(":", ""))
                .put("did", VehicleStandIn.DID).put("salt", VehicleStandIn.SALT).put("sign", VehicleStandIn.SIGN)
                .put("validation", VehicleStandIn.VALIDATION));
        // R2's key names an address that no vehicle stand-in answers
        btsign.put(2, new JSONObject().put("bt_mac", "C0FFEE000002").put("did", "BSR1000002")
                .put("salt", VehicleStandIn.SALT).put("sign", VehicleStandIn.SIGN).put("validation", VehicleStandIn.VALIDATION));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = params(exchange);
            if (path.equals("/config/country")) {
                send(exchange, 200, countryConfig().toString());
            } else if (path.startsWith("/protocol/") || path.startsWith("/help/") || path.startsWith("/web/")) {
                String title = path.startsWith("/protocol/privacy") ? "Privacy policy" : path.startsWith("/protocol/service") ? "Service agreement" : "Blue Shark";
                send(exchange, 200, "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + path + "</p></body></html>");
            } else if (map.serves(path)) {
                send(exchange, 200, map.call(path, params).toString());
            } else if (cabinets.serves(path)) {
                send(exchange, 200, withSeq(cabinets.call(path, params, users.get(token(exchange))), params).toString());
            } else if (accounts.serves(path)) {
                send(exchange, 200, withSeq(accounts.call(path, params, token(exchange)), params).toString());
            } else if (firmware.serves(path)) {
                send(exchange, 200, withSeq(firmware.call(path, params, token(exchange)), params).toString());
            } else if (path.startsWith("/firmware/") && firmware.file(path) != null) {
                sendBytes(exchange, firmware.file(path));
            } else if (app.serves(path)) {
                send(exchange, 200, withSeq(app.call(path, params, token(exchange), exchange), params).toString());
            } else if (path.equals("/user/security")) {
                if (!params.containsKey("bike_id")) {
                    send(exchange, 200, reply("01", null, params).toString());
                } else {
                    security.put(Integer.parseInt(params.get("bike_id")), new JSONObject(params.getOrDefault("security", "{}")));
                    // the vehicle's entry in its owners' /bike/list carries them too
                    for (JSONArray own : bikes.values()) {
                        for (int i = 0; i < own.length(); i++) {
                            if (String.valueOf(own.getJSONObject(i).getInt("bike_id")).equals(params.get("bike_id"))) {
                                own.getJSONObject(i).put("security", security.get(Integer.parseInt(params.get("bike_id"))));
                            }
                        }
                    }
                    send(exchange, 200, reply("00", null, params).toString());
                }
            } else if (binding.serves(path)) {
                send(exchange, 200, withSeq(binding.call(path, params, token(exchange)), params).toString());
            } else if (path.equals("/bind/sign")) {
                JSONObject user = users.get(token(exchange));
                JSONArray own = user == null ? null : bikes.get(user.getInt("user_id"));
                JSONObject key = null;
                for (int i = 0; own != null && i < own.length(); i++) {
                    int bid = own.getJSONObject(i).getInt("bike_id");
                    if (String.valueOf(bid).equals(params.get("bike_id"))) key = btsign.get(bid);
                }
                send(exchange, 200, (key != null ? reply("00", new JSONObject().put("btsign", key), params)
                        : reply(user == null ? "1000" : "01", null, params)).toString());
            } else if (path.equals("/bike/unbind")) {
                // the user's vehicle leaves their /bike/list ("01": not theirs)
                JSONObject user = users.get(token(exchange));
                JSONArray own = user == null ? null : bikes.get(user.getInt("user_id"));
                String state = user == null ? "1000" : "01";
                for (int i = 0; own != null && i < own.length(); i++) {
                    if (String.valueOf(own.getJSONObject(i).getInt("bike_id")).equals(params.get("bike_id"))) {
                        own.remove(i);
                        state = "00";
                        break;
                    }
                }
                send(exchange, 200, reply(state, null, params).toString());
            } else if (appData.containsKey(path)) {
                send(exchange, 200, reply("00", appData.get(path), params).toString());
            } else if (checkin.serves(path) || rides.serves(path)) {
                JSONObject user = users.get(token(exchange));
                JSONObject reply = user == null ? reply("1000", null, params) : checkin.serves(path) ? checkin.call(path, user.getInt("user_id"))
                        : rides.call(path, params, bikes.get(user.getInt("user_id")));
                send(exchange, 200, withSeq(reply, params).toString());
            } else if (path.equals("/user/info") || path.equals("/bike/list") || path.equals("/user/profile")) {
                JSONObject user = users.get(token(exchange));
                if (user == null) {
                    send(exchange, 200, reply("1000", null, params).toString());
                } else if (path.equals("/user/profile")) {
                    // the profile the app posts (its "user" object) replaces the user's fields, the id aside
                    JSONObject profile = new JSONObject(params.getOrDefault("user", "{}"));
                    for (java.util.Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (!key.equals("user_id")) user.put(key, profile.get(key));
                    }
                    send(exchange, 200, reply("00", new JSONObject().put("user", user), params).toString());
                } else if (path.equals("/user/info")) {
                    send(exchange, 200, reply("00", new JSONObject().put("user", user)
                            .put("data_rights", app.rights(user.getInt("user_id"))), params).toString());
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

    /** A vehicle's alarm settings at first: alert mode (0), every alarm on. */
    private static JSONObject alarmsOn() throws JSONException {
        JSONObject custom = new JSONObject().put("quietDefence", false);
        for (String alarm : new String[]{"vibr_severe", "vibr_moderate", "move", "power_low", "batt_out", "batt_in"}) custom.put(alarm, true);
        return new JSONObject().put("mode", 0).put("custom", custom);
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

    private static void sendBytes(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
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
