// Stand-in for the Gigya socialize SDK (not served by any registry): a JSON object with the
// typed getters the app calls; the one-argument getters throw GSKeyNotFoundException.
package com.gigya.socialize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSObject {
    final JSONObject json;

    public GSObject() {
        json = new JSONObject();
    }

    public GSObject(String jsonText) throws JSONException {
        json = new JSONObject(jsonText);
    }

    GSObject(JSONObject json) {
        this.json = json;
    }

    public void put(String key, Object value) {
        try {
            if (value instanceof GSObject) value = ((GSObject) value).json;
            else if (value instanceof GSArray) value = ((GSArray) value).json;
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean containsKey(String key) {
        return json.has(key) && !json.isNull(key);
    }

    public String getString(String key) throws GSKeyNotFoundException {
        check(key);
        return json.optString(key);
    }

    public String getString(String key, String defaultValue) {
        return containsKey(key) ? json.optString(key) : defaultValue;
    }

    public int getInt(String key) throws GSKeyNotFoundException {
        check(key);
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            throw new GSKeyNotFoundException(key);
        }
    }

    public int getInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public boolean getBool(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    public GSObject getObject(String key) throws GSKeyNotFoundException {
        GSObject value = getObject(key, null);
        if (value == null) throw new GSKeyNotFoundException(key);
        return value;
    }

    public GSObject getObject(String key, GSObject defaultValue) {
        JSONObject value = json.optJSONObject(key);
        return value == null ? defaultValue : new GSObject(value);
    }

    public GSArray getArray(String key) throws GSKeyNotFoundException {
        GSArray value = getArray(key, null);
        if (value == null) throw new GSKeyNotFoundException(key);
        return value;
    }

    public GSArray getArray(String key, GSArray defaultValue) {
        JSONArray value = json.optJSONArray(key);
        return value == null ? defaultValue : new GSArray(value);
    }

    public String[] getKeys() {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) keys.add(it.next());
        return keys.toArray(new String[0]);
    }

    /** The value as stored: a String, number, Boolean, GSObject or GSArray. */
    public Object get(String key) {
        Object value = json.opt(key);
        if (value instanceof JSONObject) return new GSObject((JSONObject) value);
        if (value instanceof JSONArray) return new GSArray((JSONArray) value);
        return value;
    }

    public String toJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    private void check(String key) throws GSKeyNotFoundException {
        if (!containsKey(key)) throw new GSKeyNotFoundException(key);
    }
}
