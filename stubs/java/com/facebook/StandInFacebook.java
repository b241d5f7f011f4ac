// Stand-in for Facebook's servers (a sign-in service not reachable from here), kept in memory: one
// user, the same person the Gigya stand-in answers for the "facebook" provider, with a few friends;
// the current session; and what the app posted, shared and told. A token carries the user id with
// an HMAC-SHA1 signature over "<user id>.<nonce>" with SECRET, for a backend to check.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class StandInFacebook {
    public static final String SECRET = "standin-facebook-secret";
    public static final String USER_ID = "facebook-user";
    static final String[][] FRIENDS = {
            {"facebook-friend-1", "Lina Haddad"},
            {"facebook-friend-2", "Omar Saleh"},
            {"facebook-friend-3", "Sara Khalil"}};
    /** Feed posts (their parameters), Open Graph stories and shared links, oldest first. */
    public static final List<Bundle> posts = new ArrayList<>();
    public static final List<Object> stories = new ArrayList<>();
    public static final List<Object> links = new ArrayList<>();
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    /** Signs the user in with a new token, which becomes the current one. */
    public static AccessToken signIn() {
        String payload = USER_ID + "." + UUID.randomUUID().toString().replace("-", "");
        AccessToken token = new AccessToken(payload + "." + sign(payload),
                new HashSet<>(Arrays.asList("public_profile", "email", "user_friends", "publish_actions")));
        AccessToken.setCurrentAccessToken(token);
        return token;
    }

    static String sign(String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(SECRET.getBytes("UTF-8"), "HmacSHA1"));
            return java.util.Base64.getUrlEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void post(Runnable answer) {
        mainThread.post(answer);
    }

    /** The Graph API's answer to one request, or null when it has none. */
    static synchronized JSONObject graph(AccessToken token, String path, Bundle parameters, HttpMethod method) throws JSONException {
        if (token == null || token != AccessToken.getCurrentAccessToken()) return null;
        if (method == HttpMethod.GET && path.equals("/me")) {
            JSONObject me = new JSONObject();
            for (String field : parameters.getString("fields", "id").split(",")) {
                String name = field.trim().split("[.(]")[0];
                if (name.equals("id")) me.put("id", USER_ID);
                if (name.equals("email")) me.put("email", "facebook.user@example.com");
                if (name.equals("first_name")) me.put("first_name", "Facebook");
                if (name.equals("last_name")) me.put("last_name", "User");
                if (name.equals("picture")) me.put("picture", picture(USER_ID));
            }
            return me;
        }
        if (method == HttpMethod.GET && path.equals("/me/friends")) {
            JSONArray data = new JSONArray();
            for (String[] friend : FRIENDS)
                data.put(new JSONObject().put("id", friend[0]).put("name", friend[1]).put("picture", picture(friend[0])));
            return new JSONObject().put("data", data);
        }
        if (method == HttpMethod.POST && path.equals("/me/feed")) {
            posts.add(new Bundle(parameters));
            return new JSONObject().put("id", USER_ID + "_" + posts.size());
        }
        return null;
    }

    private static JSONObject picture(String id) throws JSONException {
        return new JSONObject().put("data", new JSONObject().put("url", "http://127.0.0.1/" + id + "/picture"));
    }
}
