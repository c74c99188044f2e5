// Stands in for the backend's ride data, served by BackendStandIn for the vehicles of the token's user: the rides
// each vehicle reported, a few seeded for the demo vehicle (bike 1): two today (08:00 and 18:00), one two days ago
// and one twelve days ago, each with its track. It answers a vehicle's totals (/ride/summary: miles, times, count)
// and, for a period from begin_ts to end_ts, its totals with each day's rides (/ride/level: days[].state), its rides
// (/ride/report) and their tracks (/ride/track). Times in seconds, distances in metres, speeds in metres an hour;
// "01" for a vehicle not the user's or a period missing.
package com.zalsator.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RideBackend {
    private static final long DAY = 86400;
    /** bike id -> its rides, each with its track (lat, lng points) */
    private final Map<Integer, List<JSONObject>> rides = new HashMap<>();
    private final Map<JSONObject, JSONArray> tracks = new HashMap<>();

    RideBackend() {
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        try {
            ride(1, midnight + 8 * 3600, 1500, 5200, "Home", "Office");
            ride(1, midnight + 18 * 3600, 1800, 7400, "Office", "Riverside Park");
            ride(1, midnight - 2 * DAY + 9 * 3600, 2400, 12000, "Home", "Lakeside");
            ride(1, midnight - 12 * DAY + 10 * 3600, 900, 3300, "Home", "Market");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void ride(int bike, long begin, int seconds, long metres, String from, String to) throws JSONException {
        JSONObject ride = new JSONObject().put("begin_ts", begin).put("end_ts", begin + seconds).put("begin_pos", from)
                .put("end_pos", to).put("startAddress", from).put("endAddress", to).put("miles", metres)
                .put("times", seconds).put("avg_speed", metres * 3600 / seconds);
        rides.computeIfAbsent(bike, b -> new ArrayList<>()).add(ride);
        JSONArray track = new JSONArray();
        for (int i = 0; i <= 4; i++) {
            track.put(new JSONArray().put(31.23 + i * metres / 5e5).put(121.47 + i * metres / 4e5));
        }
        tracks.put(ride, track);
    }

    boolean serves(String path) {
        return path.startsWith("/ride/");
    }

    /** own: the user's vehicles. */
    synchronized JSONObject call(String path, Map<String, String> p, JSONArray own) throws JSONException {
        long bike = value(p.get("bike_id"));
        boolean owned = false;
        for (int i = 0; own != null && i < own.length(); i++) owned |= own.getJSONObject(i).getLong("bike_id") == bike;
        if (!owned) return state("01");
        List<JSONObject> list = rides.getOrDefault((int) bike, new ArrayList<>());
        if (path.equals("/ride/summary")) return state("00").put("data", totals(list, new JSONObject()));
        long begin = value(p.get("begin_ts")), end = value(p.get("end_ts"));
        if (begin < 0 || end <= begin) return state("01");
        List<JSONObject> in = new ArrayList<>();
        for (JSONObject ride : list) {
            if (ride.getLong("begin_ts") >= begin && ride.getLong("begin_ts") < end) in.add(ride);
        }
        switch (path) {
            case "/ride/report":
                return state("00").put("data", new JSONObject().put("rides", new JSONArray(in)));
            case "/ride/track": {
                JSONArray trackList = new JSONArray();
                for (JSONObject ride : in) trackList.put(new JSONObject().put("begin_ts", ride.getLong("begin_ts")).put("points", tracks.get(ride)));
                return state("00").put("data", trackList);
            }
            default: { // "/ride/level"
                int[] counts = new int[(int) Math.max(1, Math.round((end - begin) / (double) DAY))];
                for (JSONObject ride : in) counts[(int) Math.min((ride.getLong("begin_ts") - begin) / DAY, counts.length - 1)]++;
                JSONArray days = new JSONArray();
                for (int count : counts) days.put(new JSONObject().put("state", count));
                return state("00").put("data", totals(in, new JSONObject().put("begin_ts", begin).put("end_ts", end).put("days", days)));
            }
        }
    }

    private static JSONObject totals(List<JSONObject> rides, JSONObject into) throws JSONException {
        long miles = 0, times = 0;
        for (JSONObject ride : rides) {
            miles += ride.getLong("miles");
            times += ride.getLong("times");
        }
        return into.put("miles", miles).put("times", times).put("count", rides.size());
    }

    private static long value(String text) {
        try {
            return text == null ? -1 : (long) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject state(String state) throws JSONException {
        return new JSONObject().put("state", state).put("state_info", state.equals("00") ? "ok" : "error");
    }
}
