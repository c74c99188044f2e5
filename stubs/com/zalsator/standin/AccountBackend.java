// Stands in for the backend's account calls, served by BackendStandIn: whether an account (phone number or
// email) is registered, its password salt, and password login (the app sends md5(md5(password) + salt)); a
// login hands out a new token under which the user's calls (/user/info, /bike/list) are then answered; the
// verification codes (a new random six-digit code per send, checked against the last one sent to the
// account), sign-up (the app sends md5(password), salted here as login expects) and password reset (sent
// already salted). Accounts are kept in memory; one rider is seeded: phone 13800000000 (country code 86) or email
// rider@example.com, password rider123.
package com.zalsator.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class AccountBackend {
    /** token -> user, shared with BackendStandIn, which answers the user's calls from it. */
    private final Map<String, JSONObject> users;
    /** phone number or email -> account {user_id, salt, password (stored form), user} */
    private final Map<String, JSONObject> accounts = new HashMap<>();
    /** phone number or email -> the last code sent to it */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int nextToken = 1;
    private int nextUserId = 3;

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
        return path.equals("/user/registered") || path.equals("/user/key") || path.equals("/user/login")
                || path.equals("/sms/send") || path.equals("/sms/check") || path.equals("/user/register")
                || path.equals("/user/pwd/reset");
    }

    /** The last code sent to the account (what the rider would read in the SMS or mail), or null. */
    public synchronized String lastCode(String account) {
        return codes.get(account);
    }

    /**
     * "00" with data; "1103" registered, "1101" no such account, "1104" wrong password, "1107" wrong or
     * no code, "01" no account or password given.
     */
    synchronized JSONObject call(String path, Map<String, String> p) throws JSONException {
        String name = p.containsKey("phone_num") ? p.get("phone_num") : p.get("email");
        if (name == null || name.isEmpty()) return state("01");
        JSONObject account = accounts.get(name);
        switch (path) {
            case "/user/registered":
                return state(account != null ? "1103" : "00");
            case "/sms/send":
                codes.put(name, String.format("%06d", random.nextInt(1000000)));
                return state("00");
            case "/sms/check":
                return state(p.get("vcode") != null && p.get("vcode").equals(codes.get(name)) ? "00" : "1107");
            case "/user/register": {
                if (account != null) return state("1103");
                if (p.get("password") == null) return state("01");
                String salt = Integer.toHexString(0x100000 + random.nextInt(0xf00000));
                int userId = nextUserId++;
                JSONObject user = new JSONObject().put("user_id", userId).put("nick_name", name).put("pwd_status", 1)
                        .put("mile_type", 1).put("navigationSetup", 1).put(p.containsKey("phone_num") ? "phone_num" : "email", name);
                accounts.put(name, new JSONObject().put("user_id", userId).put("salt", salt)
                        .put("password", md5(p.get("password") + salt)).put("user", user));
                return state("00");
            }
            case "/user/pwd/reset":
                if (account == null) return state("1101");
                if (p.get("password") == null) return state("01");
                account.put("password", p.get("password"));
                return state("00");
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
