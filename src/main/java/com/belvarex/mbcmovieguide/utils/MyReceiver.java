package com.belvarex.mbcmovieguide.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the push token MyPushService broadcasts and, for a logged-in user with notifications on,
 * subscribes it on the backend.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("token");
        Prefs prefs = Prefs.getInstance(context);
        if (token != null && !token.isEmpty() && prefs.getIsLoggedIn() && prefs.getEnableNotifications())
            LocalFunctions.registerUserNotifications(context, token);
    }
}
