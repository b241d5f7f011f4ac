/*
 * Singleton wrapper over one private SharedPreferences file. Each setter writes a single key with
 * apply, and each getter reads it with a fixed default. Most values are plain strings and
 * booleans. The three reminder lists are stored as JSON string arrays through Gson and read back
 * as insertion-ordered sets. apply writes to disk asynchronously but the in-memory value changes
 * at once, so a read right after a set in the same process sees the new value.
 */
package com.belvarex.mbcmovieguide.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's stored settings and user state, in one SharedPreferences file. The reminder sets keep
 * their order, so entry i of the ids, titles and times is one reminder.
 */
public class Prefs {
    /**
     * Created once by getInstance and shared by the whole process.
     */
    private static Prefs instance;
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        // Uses the application context, so the singleton keeps no reference to the Activity that
        // first asked for it.
        preferences = context.getApplicationContext().getSharedPreferences("MBCMovieGuidePrefs", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads asking at the same moment still create only one instance.
     */
    public static synchronized Prefs getInstance(Context context) {
        if (instance == null) instance = new Prefs(context);
        return instance;
    }

    public String getAppLang() {
        // English is the default while no language is stored; MovieAdapter treats only "ar" as
        // Arabic.
        return preferences.getString("app_lang", "en");
    }

    public void setAppLang(String value) {
        preferences.edit().putString("app_lang", value).apply();
    }

    public String getFirstName() {
        return preferences.getString("first_name", "");
    }

    public void setFirstName(String value) {
        preferences.edit().putString("first_name", value).apply();
    }

    public String getLastName() {
        return preferences.getString("last_name", "");
    }

    public void setLastName(String value) {
        preferences.edit().putString("last_name", value).apply();
    }

    public String getPrefAccessToken() {
        // Token getters default to null, not an empty string, and setting null removes the key, so
        // after logout they read null.
        return preferences.getString("access_token", null);
    }

    public void setPrefAccessToken(String value) {
        preferences.edit().putString("access_token", value).apply();
    }

    public String getPrefRefreshToken() {
        return preferences.getString("refresh_token", null);
    }

    public void setPrefRefreshToken(String value) {
        preferences.edit().putString("refresh_token", value).apply();
    }

    public String getPrefRefreshTokenHeader() {
        return preferences.getString("refresh_token_header", null);
    }

    public void setPrefRefreshTokenHeader(String value) {
        preferences.edit().putString("refresh_token_header", value).apply();
    }

    public String getPrefUser() {
        return preferences.getString("user_name", "");
    }

    public void setPrefUser(String value) {
        preferences.edit().putString("user_name", value).apply();
    }

    public String getQuizId() {
        return preferences.getString("quiz_id", "");
    }

    public void setQuizId(String value) {
        preferences.edit().putString("quiz_id", value).apply();
    }

    public String getUID() {
        return preferences.getString("uid", "");
    }

    /**
     * logout writes an empty string here instead of removing the key, which reads the same as the
     * default.
     */
    public void setUID(String value) {
        preferences.edit().putString("uid", value).apply();
    }

    public String getUserEmail() {
        return preferences.getString("user_email", "");
    }

    public void setUserEmail(String value) {
        preferences.edit().putString("user_email", value).apply();
    }

    public String getUserProfilePic() {
        return preferences.getString("user_profile_pic", "");
    }

    public void setUserProfilePic(String value) {
        preferences.edit().putString("user_profile_pic", value).apply();
    }

    public boolean getEnableNotifications() {
        // Notifications count as on until turned off. MyReceiver checks this together with
        // getIsLoggedIn before subscribing the push token.
        return preferences.getBoolean("enable_notifications", true);
    }

    public void setEnableNotifications(boolean value) {
        preferences.edit().putBoolean("enable_notifications", value).apply();
    }

    public boolean getIsFbLoggedIn() {
        return preferences.getBoolean("is_fb_logged_in", false);
    }

    public void setIsFbLoggedIn(boolean value) {
        preferences.edit().putBoolean("is_fb_logged_in", value).apply();
    }

    public boolean getIsLoggedIn() {
        return preferences.getBoolean("is_logged_in", false);
    }

    public void setIsLoggedIn(boolean value) {
        preferences.edit().putBoolean("is_logged_in", value).apply();
    }

    public boolean getQuizCanceled() {
        return preferences.getBoolean("quiz_canceled", false);
    }

    public void setQuizCanceled(boolean value) {
        preferences.edit().putBoolean("quiz_canceled", value).apply();
    }

    public boolean getQuizRunning() {
        return preferences.getBoolean("quiz_running", false);
    }

    public void setQuizRunning(boolean value) {
        preferences.edit().putBoolean("quiz_running", value).apply();
    }

    /**
     * The caller supplies the default, which is used until a choice is stored.
     */
    public boolean getIs24Hours(boolean defaultValue) {
        return preferences.getBoolean("is_24_hours", defaultValue);
    }

    public void setIs24Hours(boolean value) {
        preferences.edit().putBoolean("is_24_hours", value).apply();
    }

    public Set<String> getRecommendedMovieIds() {
        return getOrderedSet("recommended_movie_ids");
    }

    public void setRecommendedMovieIds(Set<String> value) {
        // Order follows the given set's iterator. A LinkedHashSet keeps insertion order and a
        // HashSet does not, which would break the index pairing with the titles and times.
        preferences.edit().putString("recommended_movie_ids", new Gson().toJson(value.toArray(new String[0]))).apply();
    }

    public Set<String> getRecommendedMovieTitles() {
        return getOrderedSet("recommended_movie_titles");
    }

    public void setRecommendedMovieTitles(Set<String> value) {
        preferences.edit().putString("recommended_movie_titles", new Gson().toJson(value.toArray(new String[0]))).apply();
    }

    public Set<String> getRecommendedMovieTimes() {
        return getOrderedSet("recommended_movie_times");
    }

    public void setRecommendedMovieTimes(Set<String> value) {
        preferences.edit().putString("recommended_movie_times", new Gson().toJson(value.toArray(new String[0]))).apply();
    }

    private Set<String> getOrderedSet(String key) {
        // A missing key reads as "[]" and gives an empty set, so cancelAllNotifications then
        // cancels nothing.
        String[] values = new Gson().fromJson(preferences.getString(key, "[]"), String[].class);
        // LinkedHashSet keeps the stored order but collapses duplicates: ["3","3","8"] reads back
        // as two entries.
        return new LinkedHashSet<>(Arrays.asList(values));
    }
}
