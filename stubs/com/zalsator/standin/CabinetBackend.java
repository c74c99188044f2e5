// Stands in for the backend's battery-swap cabinet calls, served by BackendStandIn: the cabinets (three seeded in
// Shanghai's Pudong, one of them paused) listed by their distance from the point given (those within the distance
// asked, in metres, nearest first, each with its distance), one cabinet's information, the swap account of the
// token's user ("10201" while the user has none; created once, with the phone number given) and the battery the
// rider holds: the one its newest completed swap order (MapBackend's orders) handed out.
package com.zalsator.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CabinetBackend {
    private static final String NO_SWAP_USER = "10201";
    private final Map<String, JSONObject> cabinets = new LinkedHashMap<>();
    private final Map<String, JSONObject> batteries = new HashMap<>();
    /** user id -> swap account */
    private final Map<Integer, JSONObject> swapUsers = new HashMap<>();
    private final MapBackend orders;

    CabinetBackend(MapBackend orders) {
        this.orders = orders;
        try {
            cabinet("C12", 31.228611, 121.529722, "Cabinet 12, Century Avenue", 2, 6, 12);
            cabinet("C07", 31.203611, 121.587500, "Cabinet 7, Zhangjiang Road", 2, 3, 8);
            cabinet("C03", 31.239703, 121.499755, "Cabinet 3, Lujiazui Ring Road", 4, 0, 10);
            battery("B0001", 48, 24, 35, "2019-11-02");
            battery("B0002", 60, 30, 12, "2020-03-18");
            battery("B0003", 48, 24, 61, "2019-06-25");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void cabinet(String cid, double lat, double lng, String address, int status, int available, int capacity) throws JSONException {
        cabinets.put(cid, new JSONObject().put("cid", cid).put("lat", lat).put("lng", lng).put("address", address)
                .put("name", address.substring(address.indexOf(", ") + 2)).put("serviceStatus", status)
                .put("serviceTime", "06:00-23:00").put("availableCap", available).put("capacity", capacity));
    }

    private void battery(String number, int volts, int capacity, int uses, String produced) throws JSONException {
        batteries.put(number, new JSONObject().put("batt_num", number).put("batt_type", 1).put("vol", volts)
                .put("capacity", capacity).put("user_num", uses).put("pro_date", produced).put("version", "2.1.0"));
    }

    boolean serves(String path) {
        return path.equals("/cabinet/list") || path.equals("/cabinet/info") || path.equals("/cabinet/user")
                || path.equals("/cabinet/user/create") || path.equals("/cabinet/battery");
    }

    /** user: the token's user, or null. "00" with data, "01" a parameter missing or unknown, "1000" no user. */
    synchronized JSONObject call(String path, Map<String, String> p, JSONObject user) throws JSONException {
        switch (path) {
            case "/cabinet/list": {
                double lat, lng, within;
                try {
                    lat = Double.parseDouble(p.get("lat"));
                    lng = Double.parseDouble(p.get("lng"));
                    within = Double.parseDouble(p.get("distance"));
                } catch (NullPointerException | NumberFormatException e) {
                    return state("01");
                }
                List<JSONObject> near = new ArrayList<>();
                for (JSONObject c : cabinets.values()) {
                    long metres = Math.round(metres(lat, lng, c.getDouble("lat"), c.getDouble("lng")));
                    if (metres <= within) near.add(new JSONObject(c.toString()).put("distance", metres));
                }
                near.sort(Comparator.comparingLong(c -> c.optLong("distance")));
                return state("00").put("data", new JSONArray(near));
            }
            case "/cabinet/info": {
                JSONObject cabinet = cabinets.get(p.get("cid"));
                return cabinet == null ? state("01") : state("00").put("data", cabinet);
            }
            default:
                break;
        }
        if (user == null) return state("1000");
        int id = user.getInt("user_id");
        JSONObject swapUser = swapUsers.get(id);
        switch (path) {
            case "/cabinet/user/create":
                if (swapUser != null) return state("01");
                swapUsers.put(id, new JSONObject().put("uid", id).put("nickname", user.optString("nick_name"))
                        .put("phone_num", p.getOrDefault("phone_num", "")).put("ser_end", 0).put("user_ex", 0)
                        .put("ex_total", 0).put("status", 3));
                return state("00");
            case "/cabinet/user":
                return swapUser == null ? state(NO_SWAP_USER) : state("00").put("data", swapUser);
            default: {
                if (swapUser == null) return state(NO_SWAP_USER);
                JSONObject battery = batteries.get(orders.heldBattery());
                return battery == null ? state("01") : state("00").put("data", battery);
            }
        }
    }

    /** The great-circle distance between two points, in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static JSONObject state(String state) throws JSONException {
        return new JSONObject().put("state", state).put("state_info", state.equals("00") ? "ok" : "error");
    }
}
