// Stand-in for the Gigya socialize SDK (not served by any registry): a JSON array of GSObjects.
package com.gigya.socialize;

import org.json.JSONArray;

public class GSArray {
    final JSONArray json;

    public GSArray() {
        json = new JSONArray();
    }

    GSArray(JSONArray json) {
        this.json = json;
    }

    public void add(GSObject value) {
        json.put(value.json);
    }

    public int length() {
        return json.length();
    }

    public GSObject getObject(int index) {
        return new GSObject(json.optJSONObject(index));
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
