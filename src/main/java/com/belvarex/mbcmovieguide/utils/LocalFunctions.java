/*
 * Static helpers tied to this device: logging screen names, reading ANDROID_ID, subscribing the
 * push id on the backend, and scheduling or cancelling reminder notifications through
 * AlarmManager. Each reminder's int id doubles as its PendingIntent request code.
 * scheduleNotification and cancelAllNotifications therefore build the same broadcast through
 * publisherIntent, which is how a cancel reaches the alarm that was set. cancelAllNotifications
 * takes its ids from Prefs' recommended movie ids.
 */
package com.belvarex.mbcmovieguide.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belvarex.mbcmovieguide.activities.MainActivity;
import com.belvarex.mbcmovieguide.receivers.LocalNotificationsPublisher;

import api.ApiClient;
import api.MovieApi;
import resources.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Device-side helpers: screen names, the device id, push subscription and reminder notifications.
 */
public class LocalFunctions {

    /** Analytics is a service that is not rebuilt: the screen is logged. */
    public static void setScreenName(Activity activity, String screenName) {
        Log.i("Tracking", "screen: " + screenName);
    }

    public static String getUniquePhoneIdentity(Context context) {
        // Sent to the backend as the device id alongside the push id.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Subscribes this device's push id for the logged-in user on the backend. */
    public static void registerUserNotifications(Context context, String playerId) {
        MovieApi api = ApiClient.getClient("https://movieguidecms.broadcaster.example/backend/").create(MovieApi.class);
        // The stored access token goes into Authorization as it is. The answer code and any
        // failure are only logged, with no retry.
        api.subscribeNotifications(Prefs.getInstance(context).getPrefAccessToken(), playerId, getUniquePhoneIdentity(context))
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        Log.i("Push", "subscription answer " + response.code());
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        GlobalFunctions.printThrowable(t);
                    }
                });
    }

    /** Cancels the stored reminders' alarms and clears the posted notifications. */
    public static void cancelAllNotifications(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each stored id must parse as an int because it becomes the request code; a non-numeric
        // id throws NumberFormatException.
        for (String id : Prefs.getInstance(context).getRecommendedMovieIds())
            alarmManager.cancel(publisherIntent(context, null, Integer.parseInt(id)));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** Has LocalNotificationsPublisher post the notification at time, in seconds since 1970. */
    public static void scheduleNotification(Context context, Notification notification, int id, int time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Multiplying by 1000L does the math in long: a time of 3,000,000 s gives 3,000,000,000
        // ms, past int's 2,147,483,647. RTC_WAKEUP wakes the device at that moment.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time * 1000L, publisherIntent(context, notification, id));
    }

    public static Notification getNotification(Context context, String content, String title, int id) {
        // Using id as the request code keeps each reminder's open intent separate from the others.
        PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, "10001")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
    }

    private static PendingIntent publisherIntent(Context context, Notification notification, int id) {
        Intent intent = new Intent(context, LocalNotificationsPublisher.class);
        intent.putExtra("notification_bundle", notification);
        intent.putExtra("notification_id_bundle", id);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id,
        // so rescheduling id 5 posts the newest notification. FLAG_IMMUTABLE keeps receivers from
        // altering the intent.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
