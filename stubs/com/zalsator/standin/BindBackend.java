// Stands in for the backend's vehicle binding, served by BackendStandIn: the vehicles it knows by their BLE
// address, each with its BLE key (btsign), among them one that no one has bound yet (the unbound vehicle
// stand-in's bike, VehicleStandIn.UNBOUND_BIKE_ID). /bind/info answers the vehicle of a MAC (bt_mac, without
// colons) with its key; /bind/update binds a vehicle no one has to the token's user, who from then on finds it in
// /bike/list and its key at /bind/sign ("1203" when someone has it already); /bike/update renames a vehicle of the
// user's. "1200" names a vehicle the backend does not know, "1000" an unknown token, "01" a missing parameter.
package com.zalsator.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class BindBackend {
    /** token -> user, user id -> vehicles, bike id -> BLE key: BackendStandIn's. */
    private final Map<String, JSONObject> users;
    private final Map<Integer, JSONArray> bikes;
    private final Map<Integer, JSONObject> btsign;
    /** bike id -> a vehicle no one has bound yet */
    private final Map<Integer, JSONObject> unbound = new HashMap<>();

    BindBackend(Map<String, JSONObject> users, Map<Integer, JSONArray> bikes, Map<Integer, JSONObject> btsign) {
        this.users = users;
        this.bikes = bikes;
        this.btsign = btsign;
        try {
            int bid = VehicleStandIn.UNBOUND_BIKE_ID;
            unbound.put(bid, new JSONObject().put("bike_id", bid).put("bike_name", "Blue Shark R1")
                    .put("vin", "BS0000000000003").put("color", "blue").put("status", 2)
                    .put("model", new JSONObject().put("model_name", "R1").put("model_t", 1).put("unit", 0))
                    .put("brand", new JSONObject().put("brand_name", "Blue Shark"))
                    .put("security", new JSONObject().put("mode", 0)));
            btsign.put(bid, new JSONObject().put("bt_mac", VehicleStandIn.UNBOUND_MAC.replace(":", ""))
                    .put("did", "BSR1000003").put("salt", VehicleStandIn.SALT).put("sign", VehicleStandIn.SIGN)
                    .put("validation", VehicleStandIn.VALIDATION));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean serves(String path) {
        return path.equals("/bind/info") || path.equals("/bind/update") || path.equals("/bike/update");
    }

    synchronized JSONObject call(String path, Map<String, String> p, String token) throws JSONException {
        JSONObject user = users.get(token);
        if (user == null) return state("1000");
        if (path.equals("/bind/info")) {
            String mac = p.getOrDefault("bt_mac", "").replace(":", "");
            for (Map.Entry<Integer, JSONObject> key : btsign.entrySet()) {
                JSONObject bike = bike(key.getKey());
                if (bike != null && key.getValue().getString("bt_mac").equalsIgnoreCase(mac)) {
                    JSONObject info = new JSONObject().put("bike_info", bike).put("btsign", key.getValue());
                    return state("00").put("data", new JSONObject().put("bind_info", new JSONArray().put(info)));
                }
            }
            return state("1200");
        }
        if (!p.containsKey("bike_id")) return state("01");
        int bid = Integer.parseInt(p.get("bike_id"));
        if (path.equals("/bind/update")) {
            JSONObject bike = unbound.remove(bid);
            if (bike == null) return state(bike(bid) != null ? "1203" : "1200");
            bike.put("binded_time", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            int uid = user.getInt("user_id");
            bikes.computeIfAbsent(uid, id -> new JSONArray()).put(bike);
            return state("00");
        }
        JSONArray own = bikes.get(user.getInt("user_id"));
        for (int i = 0; own != null && i < own.length(); i++) {
            if (own.getJSONObject(i).getInt("bike_id") == bid) {
                own.getJSONObject(i).put("bike_name", p.getOrDefault("bike_name", ""));
                return state("00");
            }
        }
        return state("1200");
    }

    /** The vehicle bid, bound or not; null when the backend does not know it. */
    private JSONObject bike(int bid) throws JSONException {
        if (unbound.containsKey(bid)) return unbound.get(bid);
        for (JSONArray list : bikes.values()) {
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getInt("bike_id") == bid) return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject state(String state) throws JSONException {
        return new JSONObject().put("state", state).put("state_info", state.equals("00") ? "ok" : "error");
    }
}
