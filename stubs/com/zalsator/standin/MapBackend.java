// Stands in for the backend's map calls, served by BackendStandIn: the usual addresses of each vehicle
// (list, add, modify, delete, kept in memory) and the destination sent to a vehicle for navigation
// (the last one per vehicle, as the vehicle would receive it).
package com.zalsator.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBackend {
    private final Map<Integer, JSONObject> addresses = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> destinations = new HashMap<>();
    private int nextId = 1;

    boolean serves(String path) {
        return path.startsWith("/address/") || path.equals("/navigation/send");
    }

    /** The destination last sent to vehicle bid, or null. */
    public synchronized JSONObject destination(int bid) {
        return destinations.get(bid);
    }

    /** The reply: state "00" with data, or "01" when a parameter the call needs is missing or unknown. */
    synchronized JSONObject call(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/address/list": {
                JSONArray list = new JSONArray();
                for (JSONObject a : addresses.values()) {
                    if (String.valueOf(a.getInt("bid")).equals(p.get("bid"))) list.put(a);
                }
                return state("00").put("data", list);
            }
            case "/address/add":
            case "/address/modify": {
                if (!has(p, "bid", "t", "lat", "lng")) return state("01");
                int id = path.equals("/address/add") ? nextId++ : number(p.get("id"));
                if (!addresses.containsKey(id) && path.equals("/address/modify")) return state("01");
                addresses.put(id, new JSONObject().put("id", id).put("bid", number(p.get("bid"))).put("t", number(p.get("t")))
                        .put("lat", Double.parseDouble(p.get("lat"))).put("lng", Double.parseDouble(p.get("lng")))
                        .put("alias", p.getOrDefault("alias", "")).put("des", p.getOrDefault("des", "")));
                return state("00");
            }
            case "/address/delete":
                return state(addresses.remove(number(p.get("id"))) == null ? "01" : "00");
            default: {
                if (!has(p, "bid", "endLat", "endLng")) return state("01");
                JSONObject destination = new JSONObject();
                for (String key : new String[]{"endLat", "endLng", "des", "preference", "useTime", "miles"}) {
                    destination.put(key, p.getOrDefault(key, ""));
                }
                destinations.put(number(p.get("bid")), destination);
                return state("00");
            }
        }
    }

    private static boolean has(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (p.get(key) == null || p.get(key).isEmpty()) return false;
        }
        return true;
    }

    private static int number(String value) {
        try {
            return value == null ? -1 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject state(String state) throws JSONException {
        return new JSONObject().put("state", state).put("state_info", state.equals("00") ? "ok" : "error");
    }
}
