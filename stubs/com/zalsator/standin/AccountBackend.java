// Stands in for the backend's account calls, served by BackendStandIn: whether an account (phone number or
// email) is registered, its password salt, and password login (the app sends md5(md5(password) + salt)); a
// login hands out a new token under which the user's calls (/user/info, /bike/list) are then answered.
// Accounts are kept in memory; one rider is seeded: phone 13800000000 (country code 86) or email
// rider@example.com, password rider123.
package com.zalsator.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class AccountBackend {
    /** token -> user, shared with BackendStandIn, which answers the user's calls from it. */
    private final Map<String, JSONObject> users;
    /** phone number or email -> account {user_id, salt, password (stored form), user} */
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private int nextToken = 1;

    AccountBackend(Map<String, JSONObject> users) {
        this.users = users;
        try {
            JSONObject rider = new JSONObject().put("user_id", 2).put("nick_name", "Rider").put("pwd_status", 1)
                    .put("mile_type", 1).put("navigationSetup", 1).put("phone_num", "13800000000")
                    .put("email", "rider@example.com");
            JSONObject account = new JSONObject().put("user_id", 2).put("salt", "b7e1c2")
                    .put("password", md5(md5("rider123") + "b7e1c2")).put("user", rider);
            accounts.put("13800000000", account);
            accounts.put("rider@example.com", account);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean serves(String path) {
        return path.equals("/user/registered") || path.equals("/user/key") || path.equals("/user/login");
    }

    /** "00" with data; "1103" registered, "1101" no such account, "1104" wrong password, "01" no account given. */
    synchronized JSONObject call(String path, Map<String, String> p) throws JSONException {
        String name = p.containsKey("phone_num") ? p.get("phone_num") : p.get("email");
        if (name == null || name.isEmpty()) return state("01");
        JSONObject account = accounts.get(name);
        switch (path) {
            case "/user/registered":
                return state(account != null ? "1103" : "00");
            case "/user/key":
                return account == null ? state("1101") : state("00").put("data", new JSONObject().put("salt", account.getString("salt")));
            default: // "/user/login"
                if (account == null) return state("1101");
                if (!account.getString("password").equals(p.get("password"))) return state("1104");
                String token = "t" + account.getInt("user_id") + "-" + nextToken++;
                users.put(token, account.getJSONObject("user"));
                return state("00").put("data", new JSONObject().put("token", token).put("user_id", account.getInt("user_id")));
        }
    }

    private static JSONObject state(String state) throws JSONException {
        return new JSONObject().put("state", state).put("state_info", state.equals("00") ? "ok" : "error");
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
