/*
 * After the device boots, rebuilds the reminders from three string sets kept in Prefs (movie IDs,
 * titles and times) and schedules one notification for each stored ID through LocalFunctions. The
 * sets are copied to arrays and matched by index, so entry i of each array is treated as the same
 * reminder.
 */
package com.belvarex.mbcmovieguide.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvarex.mbcmovieguide.utils.LocalFunctions;
import com.belvarex.mbcmovieguide.utils.Prefs;

import resources.R;

import java.util.Set;

public class BootReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        try
        {
            // Any other action is ignored; a null action throws, and the catch below swallows it.
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

                Prefs prefs = Prefs.getInstance(context);
                Set<String> recommendedMovieIds = prefs.getRecommendedMovieIds();
                Set<String> recommendedMovieTitles = prefs.getRecommendedMovieTitles();
                Set<String> recommendedMovieTimes = prefs.getRecommendedMovieTimes();

                String[] movieIds = recommendedMovieIds.toArray(new String[0]);
                String[] movieTitles = recommendedMovieTitles.toArray(new String[0]);
                String[] movieTimes = recommendedMovieTimes.toArray(new String[0]);

                // The loop bound is the ID set's size. If the title or time array is shorter,
                // indexing throws and the catch ends the loop, leaving later reminders
                // unscheduled.
                for (int i=0; i<recommendedMovieIds.size(); i++)
                {
                    // The movie ID is parsed to int and doubles as the notification ID. The time
                    // is parsed as a long and then cast to int, which keeps only the low 32 bits:
                    // 3000000000 becomes -1294967296.
                    LocalFunctions.scheduleNotification(context.getApplicationContext(),
                            LocalFunctions.getNotification(context.getApplicationContext(), context.getString(R.string.local_notification_content), movieTitles[i], Integer.parseInt(movieIds[i])),
                            Integer.parseInt(movieIds[i]), (int)Long.parseLong(movieTimes[i]));
                }
            }
        }
        catch (Exception e)
        {
            // Do nothing.
        }
    }

}
