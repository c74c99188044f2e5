// Stands in for the backend's daily check-in and points, served by BackendStandIn for the token's user: a user
// checks in once a calendar day (the stand-in's date; a second try that day is refused with "1120"), and each
// check-in counts one more day and earns 10 points, which add up. The check-in (/user/checkin) and the points
// (/cabinet/point) both answer the user's check-in days (checkin_num) and points.
package com.zalsator.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

final class CheckinBackend {
    private static final int POINTS_A_DAY = 10;
    /** user id -> the day of the last check-in, the days checked in, the points */
    private final Map<Integer, LocalDate> last = new HashMap<>();
    private final Map<Integer, Integer> days = new HashMap<>();
    private final Map<Integer, Integer> points = new HashMap<>();

    boolean serves(String path) {
        return path.equals("/user/checkin") || path.equals("/cabinet/point");
    }

    synchronized JSONObject call(String path, int user) throws JSONException {
        if (path.equals("/user/checkin")) {
            LocalDate today = LocalDate.now();
            if (today.equals(last.get(user))) return new JSONObject().put("state", "1120").put("state_info", "error");
            last.put(user, today);
            days.merge(user, 1, Integer::sum);
            points.merge(user, POINTS_A_DAY, Integer::sum);
        }
        return new JSONObject().put("state", "00").put("state_info", "ok").put("data", new JSONObject()
                .put("checkin_num", days.getOrDefault(user, 0)).put("points", points.getOrDefault(user, 0)));
    }
}
