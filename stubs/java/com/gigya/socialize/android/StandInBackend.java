// Stand-in for Gigya's accounts and comments service (not reachable from here), kept in memory:
// accounts with their profile and linked social providers, registration tokens, the signed-in
// user, and comments per category and stream. Error codes are Gigya's. A signed-in user's UID comes
// with a signature, HMAC-SHA1 over "<timestamp>_<UID>" with PARTNER_SECRET, for a site to check.
package com.gigya.socialize.android;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class StandInBackend {
    static final int PENDING_REGISTRATION = 206001;
    static final int INVALID_PARAMETER = 400006;
    static final int VALIDATION_ERROR = 400009;
    static final int LOGIN_ID_EXISTS = 400003;
    static final int INVALID_LOGIN_ID = 403042;
    static final int LOGIN_ID_EXISTS_ON_SOCIAL = 403043;
    static final int UNAUTHORIZED = 403005;
    static final int PERMISSION_DENIED = 403007;
    static final String PARTNER_SECRET = "standin-partner-secret";

    static class Account {
        final String uid = UUID.randomUUID().toString().replace("-", "");
        String email;
        String password;
        GSObject profile = new GSObject();
        GSObject data = new GSObject();
        String provider = "site";
        boolean registered;
    }

    private final Map<String, Account> pending = new HashMap<>();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byUid = new HashMap<>();
    private final Map<String, Account> bySocialId = new HashMap<>();
    private final Map<String, List<GSObject>> streams = new HashMap<>();
    /**
     * One signed-in user for the whole process, where Gigya's service keeps a session for each
     * client.
     */
    String sessionUid;

    synchronized GSResponse handle(String method, GSObject params) {
        switch (method) {
            case "accounts.initRegistration": {
                String token = UUID.randomUUID().toString();
                pending.put(token, new Account());
                GSObject data = new GSObject();
                data.put("regToken", token);
                return ok(data);
            }
            case "accounts.register": return register(params);
            case "accounts.finalizeRegistration": return finalizeRegistration(params);
            case "accounts.login": {
                Account account = byEmail.get(params.getString("loginID", "").toLowerCase());
                if (account == null || !account.password.equals(params.getString("password", "")))
                    return error(INVALID_LOGIN_ID, "Invalid LoginID");
                sessionUid = account.uid;
                return ok(accountData(account));
            }
            case "accounts.getAccountInfo": {
                Account account = pending.get(params.getString("regToken", ""));
                if (account == null && sessionUid != null) account = byUid.get(sessionUid);
                return account == null ? error(UNAUTHORIZED, "Unauthorized user") : ok(accountData(account));
            }
            case "accounts.setAccountInfo": {
                Account account = pending.get(params.getString("regToken", ""));
                if (account == null && sessionUid != null) account = byUid.get(sessionUid);
                if (account == null) return error(UNAUTHORIZED, "Unauthorized user");
                merge(account.profile, params.getObject("profile", null));
                merge(account.data, params.getObject("data", null));
                account.email = account.profile.getString("email", account.email);
                return ok(accountData(account));
            }
            case "accounts.linkAccounts": {
                Account social = pending.get(params.getString("regToken", ""));
                Account existing = byEmail.get(params.getString("loginID", "").toLowerCase());
                if (social == null) return error(INVALID_PARAMETER, "Invalid parameter value");
                if (existing == null || !existing.password.equals(params.getString("password", "")))
                    return error(INVALID_LOGIN_ID, "Invalid LoginID");
                pending.remove(params.getString("regToken", ""));
                bySocialId.put(socialId(social.provider), existing);
                sessionUid = existing.uid;
                return ok(accountData(existing));
            }
            case "comments.getComments": return getComments(params);
            case "comments.postComment": return postComment(params);
            case "comments.flagComment": return flagComment(params);
            default:
                return error(INVALID_PARAMETER, "Unknown method " + method);
        }
    }

    private GSResponse register(GSObject params) {
        Account account = pending.get(params.getString("regToken", ""));
        if (account == null) return error(INVALID_PARAMETER, "Invalid parameter value");
        String email = params.getString("email", "").trim().toLowerCase();
        String password = params.getString("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.length() < 6)
            return error(VALIDATION_ERROR, "Validation error");
        if (byEmail.containsKey(email)) return error(LOGIN_ID_EXISTS, "Login identifier exists");
        account.email = email;
        account.password = password;
        merge(account.profile, params.getObject("profile", null));
        account.profile.put("email", email);
        merge(account.data, params.getObject("data", null));
        GSObject data = accountData(account);
        data.put("regToken", params.getString("regToken", ""));
        return new GSResponse(PENDING_REGISTRATION, "Account Pending Registration", data);
    }

    private GSResponse finalizeRegistration(GSObject params) {
        Account account = pending.remove(params.getString("regToken", ""));
        if (account == null) return error(INVALID_PARAMETER, "Invalid parameter value");
        if (account.email != null && byEmail.containsKey(account.email))
            return error(LOGIN_ID_EXISTS, "Login identifier exists");
        account.registered = true;
        byUid.put(account.uid, account);
        if (account.email != null && account.password != null) byEmail.put(account.email, account);
        if (!"site".equals(account.provider)) bySocialId.put(socialId(account.provider), account);
        sessionUid = account.uid;
        return ok(accountData(account));
    }

    /** The provider's user: no provider is reachable, so each provider has one user of its own. */
    synchronized GSResponse socialLogin(String provider) {
        Account linked = bySocialId.get(socialId(provider));
        if (linked != null) {
            sessionUid = linked.uid;
            GSObject user = copy(linked.profile);
            user.put("UID", linked.uid);
            user.put("loginProvider", provider);
            user.put("loginProviderUID", socialId(provider));
            sign(user, linked.uid);
            return ok(user);
        }
        Account account = new Account();
        account.provider = provider;
        account.profile.put("firstName", Character.toUpperCase(provider.charAt(0)) + provider.substring(1));
        account.profile.put("lastName", "User");
        account.profile.put("email", provider + ".user@example.com");
        account.profile.put("photoURL", "http://127.0.0.1/" + socialId(provider) + "/picture");
        String token = UUID.randomUUID().toString();
        pending.put(token, account);
        GSObject data = new GSObject();
        data.put("regToken", token);
        if (byEmail.containsKey(provider + ".user@example.com")) {
            data.put("existingLoginID", provider + ".user@example.com");
            return new GSResponse(LOGIN_ID_EXISTS_ON_SOCIAL, "Login identifier exists", data);
        }
        return new GSResponse(PENDING_REGISTRATION, "Account Pending Registration", data);
    }

    private GSResponse getComments(GSObject params) {
        List<GSObject> stream = stream(params);
        int start = Integer.parseInt(params.getString("start", "0"));
        int limit = params.getInt("threadLimit", 50);
        GSArray comments = new GSArray();
        for (int i = stream.size() - 1 - start; i >= 0 && comments.length() < limit; i--) {
            comments.add(withSelf(stream.get(i)));
        }
        GSObject data = new GSObject();
        data.put("comments", comments);
        boolean hasMore = start + comments.length() < stream.size();
        data.put("hasMore", hasMore);
        if (hasMore) data.put("next", String.valueOf(start + comments.length()));
        return ok(data);
    }

    private GSResponse postComment(GSObject params) {
        Account sender = sessionUid == null ? null : byUid.get(sessionUid);
        if (sender == null) return error(UNAUTHORIZED, "Unauthorized user");
        String text = params.getString("commentText", "").trim();
        if (text.isEmpty()) return error(VALIDATION_ERROR, "Validation error");
        GSObject comment = new GSObject();
        comment.put("ID", UUID.randomUUID().toString().replace("-", ""));
        comment.put("streamId", params.getString("streamID", ""));
        comment.put("categoryId", params.getString("categoryID", ""));
        comment.put("commentText", text);
        comment.put("timestamp", String.valueOf(System.currentTimeMillis()));
        comment.put("status", "published");
        comment.put("posVotes", 0);
        GSObject from = new GSObject();
        from.put("UID", sender.uid);
        from.put("name", (sender.profile.getString("firstName", "") + " " + sender.profile.getString("lastName", "")).trim());
        from.put("photoURL", sender.profile.getString("photoURL", ""));
        from.put("loginProvider", sender.provider);
        comment.put("sender", from);
        stream(params).add(comment);
        GSObject data = new GSObject();
        data.put("comment", withSelf(comment));
        return ok(data);
    }

    private GSResponse flagComment(GSObject params) {
        for (GSObject comment : stream(params)) {
            if (comment.getString("ID", "").equals(params.getString("commentID", ""))) {
                GSObject sender = comment.getObject("sender", new GSObject());
                if (sessionUid == null || sessionUid.equals(sender.getString("UID", "")))
                    return error(PERMISSION_DENIED, "Permission denied");
                comment.put("flagCount", comment.getInt("flagCount", 0) + 1);
                return ok(new GSObject());
            }
        }
        return error(INVALID_PARAMETER, "Invalid parameter value");
    }

    private List<GSObject> stream(GSObject params) {
        String key = params.getString("categoryID", "") + "/" + params.getString("streamID", "");
        List<GSObject> stream = streams.get(key);
        if (stream == null) streams.put(key, stream = new ArrayList<>());
        return stream;
    }

    private GSObject withSelf(GSObject comment) {
        GSObject answer = copy(comment);
        GSObject sender = answer.getObject("sender", new GSObject());
        sender.put("isSelf", sessionUid != null && sessionUid.equals(sender.getString("UID", "")));
        answer.put("sender", sender);
        return answer;
    }

    private static GSObject accountData(Account account) {
        GSObject data = new GSObject();
        data.put("UID", account.uid);
        data.put("profile", copy(account.profile));
        data.put("data", copy(account.data));
        data.put("isRegistered", account.registered);
        data.put("loginProvider", account.provider);
        data.put("socialProviders", "site".equals(account.provider) ? "site" : account.provider + ",site");
        sign(data, account.uid);
        return data;
    }

    private static void sign(GSObject data, String uid) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            // The key is the secret's own UTF-8 bytes, while Gigya's SDK base64-decodes the
            // partner secret before signing.
            mac.init(new javax.crypto.spec.SecretKeySpec(PARTNER_SECRET.getBytes("UTF-8"), "HmacSHA1"));
            data.put("UIDSignature", java.util.Base64.getEncoder().encodeToString(mac.doFinal((timestamp + "_" + uid).getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        data.put("signatureTimestamp", timestamp);
    }

    private static String socialId(String provider) {
        return provider + "-user";
    }

    private static void merge(GSObject into, GSObject from) {
        if (from == null) return;
        for (String key : from.getKeys()) into.put(key, from.get(key));
    }

    private static GSObject copy(GSObject object) {
        try {
            return new GSObject(object.toJsonString());
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static GSResponse ok(GSObject data) {
        return new GSResponse(0, "OK", data);
    }

    private static GSResponse error(int code, String message) {
        return new GSResponse(code, message, new GSObject());
    }
}
