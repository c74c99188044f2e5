// Stands in for the backend's account calls, served by BackendStandIn: whether an account (phone number or
// email) is registered, its password salt, and password login (the app sends md5(md5(password) + salt)); a
// login hands out a new token under which the user's calls (/user/info, /bike/list) are then answered; the
// verification codes (a new random six-digit code per send, checked against the last one sent to the
// account), sign-up (the app sends md5(password), salted here as login expects) and password reset (sent
// already salted). With a token (the logged-in user): log out (the token is dropped), set a password (the old one
// checked when one is set), bind, change or unbind a phone number or email, and delete the account; each of these
// that takes a code checks the last one sent, and /user/info shows every change. Accounts are kept in memory; one
// rider is seeded: phone 13800000000 (country code 86) or email rider@example.com, password rider123.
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
                || path.equals("/user/pwd/reset") || path.equals("/user/logout") || path.equals("/user/pwd/set")
                || path.equals("/user/delete") || path.equals("/user/phone/three") || path.equals("/user/phone/update");
    }

    /** The last code sent to the account (what the rider would read in the SMS or mail), or null. */
    public synchronized String lastCode(String account) {
        return codes.get(account);
    }

    /**
     * "00" with data; "1103" registered, "1101" no such account, "1104" wrong password, "1105" wrong old
     * password, "1107" wrong or no code, "1000" unknown token, "01" no account or password given.
     */
    synchronized JSONObject call(String path, Map<String, String> p, String token) throws JSONException {
        String key = p.containsKey("phone_num") ? "phone_num" : "email";
        String name = p.get(key);
        JSONObject user = users.get(token);
        if (path.equals("/user/logout") || path.equals("/user/pwd/set") || path.equals("/user/delete")
                || path.startsWith("/user/phone/")) {
            return user == null ? state("1000") : userCall(path, p, token, user, key, name);
        }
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
                JSONObject created = new JSONObject().put("user_id", userId).put("nick_name", name).put("pwd_status", 1)
                        .put("mile_type", 1).put("navigationSetup", 1).put(p.containsKey("phone_num") ? "phone_num" : "email", name);
                accounts.put(name, new JSONObject().put("user_id", userId).put("salt", salt)
                        .put("password", md5(p.get("password") + salt)).put("user", created));
                return state("00");
            }
            case "/user/pwd/reset":
                if (account == null) return state("1101");
                if (p.get("password") == null) return state("01");
                account.put("password", p.get("password"));
                return state("00");
            case "/user/key":
                return account == null ? state("1101") : state("00").put("data", new JSONObject().put("salt", account.getString("salt")));
            default: // "/user/login", by password or by the code last sent
                if (account == null) return state("1101");
                if (p.containsKey("vcode") ? !p.get("vcode").equals(codes.get(name))
                        : !account.getString("password").equals(p.get("password"))) {
                    return state(p.containsKey("vcode") ? "1107" : "1104");
                }
                String issued = "t" + account.getInt("user_id") + "-" + nextToken++;
                users.put(issued, account.getJSONObject("user"));
                return state("00").put("data", new JSONObject().put("token", issued).put("user_id", account.getInt("user_id")));
        }
    }

    /** The calls of the logged-in [user] (the token's). */
    private JSONObject userCall(String path, Map<String, String> p, String token, JSONObject user, String key, String name)
            throws JSONException {
        JSONObject account = accountOf(user);
        if (path.equals("/user/logout")) {
            users.remove(token);
            return state("00");
        }
        if (account == null) return state("01"); // the demo user has no account
        switch (path) {
            case "/user/pwd/set": // the passwords come salted, as login sends them
                if (p.get("password") == null) return state("01");
                if (user.optInt("pwd_status") == 1 && !account.getString("password").equals(p.get("old_password"))) {
                    return state("1105");
                }
                account.put("password", p.get("password"));
                user.put("pwd_status", 1);
                return state("00");
            case "/user/delete": { // confirmed with the code last sent to the phone or email, if the user has one
                String phone = user.optString("phone_num", ""), email = user.optString("email", "");
                if ((!phone.isEmpty() || !email.isEmpty()) && (p.get("vcode") == null
                        || !p.get("vcode").equals(codes.get(phone)) && !p.get("vcode").equals(codes.get(email)))) {
                    return state("1107");
                }
                accounts.values().removeIf(a -> a == account);
                users.values().removeIf(u -> u == user);
                return state("00");
            }
            default: // "/user/phone/three" binds, "/user/phone/update" changes (old_account) or unbinds (bind_type 0)
                if (name == null || name.isEmpty()) return state("01");
                if (p.get("vcode") == null || !p.get("vcode").equals(codes.get(name))) return state("1107");
                if ("0".equals(p.get("bind_type")) && path.equals("/user/phone/update")) {
                    if (!name.equals(user.optString(key))) return state("01");
                    accounts.remove(name);
                    user.remove(key);
                    return state("00");
                }
                if (accounts.containsKey(name)) return state(key.equals("email") ? "1127" : "1103");
                String old = p.containsKey("old_account") ? p.get("old_account") : user.optString(key, "");
                if (accounts.get(old) == account) accounts.remove(old);
                accounts.put(name, account);
                user.put(key, name);
                return state("00");
        }
    }

    /** The account whose user is [user], or null. */
    private JSONObject accountOf(JSONObject user) throws JSONException {
        for (JSONObject account : accounts.values()) {
            if (account.getJSONObject("user") == user) return account;
        }
        return null;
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
