// Stands in for the backend's firmware calls, served by BackendStandIn for the vehicles of the call's token's
// user: the firmware released for each module (ECU and BMS) against what the vehicle runs (its os_firms), as the
// BLE update's version list (/bike/firmware) and as the Wi-Fi update's download list (/bike/ota: each file's
// address, size and MD5); and the firmware files themselves (/firmware/<name>), made once from their module and
// version. A file can be damaged (served with other bytes than its listed MD5) or withdrawn (no longer served).
package com.zalsator.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class FirmwareBackend {
    /** module type -> {name, version} of the firmware released for it. */
    private static final String[][] RELEASES = {{"ECU", "ecu", "1.1.0"}, {"BMS", "bms", "2.0.1"}};
    private static final String DES = "Smoother start-up and a more accurate battery reading";

    private final Map<String, JSONObject> users;
    private final Map<Integer, JSONArray> bikes;
    private final String host;
    /** file name -> its bytes */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Set<String> damaged = new HashSet<>(), withdrawn = new HashSet<>();

    FirmwareBackend(Map<String, JSONObject> users, Map<Integer, JSONArray> bikes, String host) {
        this.users = users;
        this.bikes = bikes;
        this.host = host;
        for (String[] release : RELEASES) {
            byte[] data = new byte[20_000];
            new Random((release[1] + release[2]).hashCode()).nextBytes(data);
            files.put(fileName(release), data);
        }
    }

    /** The file of module [name] is served with other bytes than the MD5 the list gives. */
    public synchronized void damage(String name) {
        damaged.add(name);
    }

    /** The file of module [name] is no longer served. */
    public synchronized void withdraw(String name) {
        withdrawn.add(name);
    }

    boolean serves(String path) {
        return path.equals("/bike/firmware") || path.equals("/bike/ota");
    }

    /** A firmware file's bytes, or null when there is none under [path] (or it was withdrawn). */
    synchronized byte[] file(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] data = files.get(name);
        if (data == null || withdrawn.contains(name.substring(0, name.indexOf('-')))) return null;
        if (!damaged.contains(name.substring(0, name.indexOf('-')))) return data;
        byte[] copy = data.clone();
        copy[0] ^= 1;
        return copy;
    }

    /** "00"; "1000" without a logged-in user's token; "01" when the bike is not the user's. */
    synchronized JSONObject call(String path, Map<String, String> p, String token) throws JSONException {
        JSONObject user = users.get(token);
        if (user == null) return new JSONObject().put("state", "1000").put("state_info", "error");
        JSONObject bike = null;
        JSONArray own = bikes.get(user.getInt("user_id"));
        for (int i = 0; own != null && i < own.length(); i++) {
            if (String.valueOf(own.getJSONObject(i).getInt("bike_id")).equals(p.get("bike_id"))) bike = own.getJSONObject(i);
        }
        if (bike == null) return new JSONObject().put("state", "01").put("state_info", "error");
        JSONArray firms = new JSONArray();
        int toUpdate = 0;
        for (String[] release : RELEASES) {
            String running = running(bike, release[1]);
            int needUpdate = release[2].equals(running) ? 0 : 1;
            toUpdate += needUpdate;
            byte[] data = files.get(fileName(release));
            JSONObject firm = new JSONObject().put("name", release[1]).put("version", release[2]).put("need_update", needUpdate)
                    .put("file_size", String.valueOf(data.length));
            if (path.equals("/bike/ota")) {
                firm.put("module_type", release[0]).put("firm_version", release[2]).put("bike_sn", bike.optString("vin"))
                        .put("bike_ver", running).put("download_url", host + "/firmware/" + fileName(release)).put("file_hash", md5(data));
            }
            firms.put(firm);
        }
        JSONObject data = new JSONObject().put("version", RELEASES[0][2]).put("des", DES).put("need_update", toUpdate > 0 ? 1 : 0)
                .put("estimated_time", 5).put("update_count", toUpdate).put("firms", firms);
        return new JSONObject().put("state", "00").put("state_info", "ok").put("data", data);
    }

    /** The version of module [name] the bike runs ("" when it runs none). */
    private static String running(JSONObject bike, String name) throws JSONException {
        JSONArray firms = bike.optJSONArray("os_firms");
        for (int i = 0; firms != null && i < firms.length(); i++) {
            if (name.equals(firms.getJSONObject(i).optString("name"))) return firms.getJSONObject(i).optString("version");
        }
        return "";
    }

    private static String fileName(String[] release) {
        return release[1] + "-" + release[2] + ".bin";
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
