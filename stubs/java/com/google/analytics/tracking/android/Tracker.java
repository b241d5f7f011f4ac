// Stand-in for Google Analytics v3 (not served by any registry; analytics is a service that is not
// rebuilt): a tracker that keeps its fields and the hits sent, and sends nothing anywhere.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    final Map<String, String> fields = new HashMap<>();
    final List<Map<String, String>> hits = new ArrayList<>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        hits.add(all);
    }
}
