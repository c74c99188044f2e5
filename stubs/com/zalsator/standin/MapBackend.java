// Stands in for the backend's map calls, served by BackendStandIn: the usual addresses of each vehicle
// (list, add, modify, delete, kept in memory) and the destination sent to a vehicle for navigation
// (the last one per vehicle, as the vehicle would receive it), and the rider's battery-swap orders (a completed
// one and one that failed at the cabinet), listed by page and read one by one.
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
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private int nextId = 1;

    MapBackend() {
        try {
            seed();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void seed() throws JSONException {
        orders.put("D10210432859325", new JSONObject().put("ono", "D10210432859325").put("order_no", "HD20200513DFGS")
                .put("status", 1).put("addr", "Cabinet 12, Century Avenue").put("address", "Cabinet 12, Century Avenue")
                .put("ts", 1589328000).put("cid", "C12").put("in_bid", "B0001").put("pop_bid", "B0002"));
        orders.put("D10210432859326", new JSONObject().put("ono", "D10210432859326").put("order_no", "HD20200514DFGT")
                .put("status", 2).put("addr", "Cabinet 7, Zhangjiang Road").put("address", "Cabinet 7, Zhangjiang Road")
                .put("ts", 1589414400).put("cid", "C07").put("in_bid", "B0003").put("pop_bid", ""));
    }

    boolean serves(String path) {
        return path.startsWith("/address/") || path.equals("/navigation/send") || path.startsWith("/cabinet/order");
    }

    /** The destination last sent to vehicle bid, or null. */
    public synchronized JSONObject destination(int bid) {
        return destinations.get(bid);
    }

    /** The battery the rider holds: the one its newest completed swap order handed out (pop_bid), or null. */
    synchronized String heldBattery() throws JSONException {
        JSONObject newest = null;
        for (JSONObject order : orders.values()) {
            if (order.getInt("status") == 1 && (newest == null || order.getLong("ts") > newest.getLong("ts"))) newest = order;
        }
        return newest == null ? null : newest.getString("pop_bid");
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
            case "/cabinet/orders": {
                int page = Math.max(number(p.get("page")), 0), size = Math.max(number(p.get("size")), 1);
                JSONArray list = new JSONArray();
                int i = 0;
                for (JSONObject order : orders.values()) {
                    if (i++ >= page * size && list.length() < size) list.put(order);
                }
                return state("00").put("data", new JSONObject().put("total", orders.size()).put("list", list));
            }
            case "/cabinet/order": {
                JSONObject order = orders.get(p.get("order_no"));
                return order == null ? state("01") : state("00").put("data", order);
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
