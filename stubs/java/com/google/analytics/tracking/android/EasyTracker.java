// Stand-in for Google Analytics v3's EasyTracker (not served by any registry; analytics is a
// service that is not rebuilt): one tracker for the app; activityStart and activityStop send
// app-view hits with the activity's name.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) instance = new EasyTracker();
        return instance;
    }

    public void activityStart(Activity activity) {
        set("&cd", activity.getClass().getName());
        send(MapBuilder.createAppView().build());
    }

    public void activityStop(Activity activity) {
    }
}
