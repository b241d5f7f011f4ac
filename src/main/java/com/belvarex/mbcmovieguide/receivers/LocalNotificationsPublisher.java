/*
 * Receives a scheduled broadcast carrying a built Notification and an int ID, makes sure the
 * notification channel exists, and posts the notification. It then deletes the matching reminder
 * from the three Prefs sets that BootReceiver reads at boot. The removal walks the ID, title and
 * time sets with parallel iterators and removes the element at the same position in each, so the
 * sets must stay the same size and in matching order.
 */
package com.belvarex.mbcmovieguide.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvarex.mbcmovieguide.utils.Prefs;

import java.util.Iterator;
import java.util.Set;

public class LocalNotificationsPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = intent.getParcelableExtra("notification_bundle");
            // A fixed channel ID, so every notification posted here shares one channel.
            String channelId = "10001";

            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId,
                    "MBC Movies Guide",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Creating a channel whose ID already exists makes no second channel, so this can run
            // on every broadcast.
            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);

            // A missing extra reads as 0, and the check below rejects 0 and negative IDs, so
            // nothing is posted or removed.
            int id = intent.getIntExtra("notification_id_bundle", 0);

            if (notificationManager != null && notification != null && id > 0) {
                notificationManager.notify(id, notification);

                // Delete the reminder (id, title and time)
                Prefs prefs = Prefs.getInstance(context);
                Set<String> ids = prefs.getRecommendedMovieIds();
                Set<String> titles = prefs.getRecommendedMovieTitles();
                Set<String> times = prefs.getRecommendedMovieTimes();

                Iterator<String> idsIterator = ids.iterator();
                Iterator<String> titlesIterator = titles.iterator();
                Iterator<String> timesIterator = times.iterator();

                // Example: IDs {5, 9} and id 9. The first pass moves all three iterators past 5;
                // the second matches 9 and removes the current element from each set.
                while (idsIterator.hasNext()) {

                    String idItem = idsIterator.next();
                    // Titles and times are advanced even though their values are unused, so each
                    // iterator stays at the same position as the ID iterator.
                    titlesIterator.next();
                    timesIterator.next();

                    if (idItem.equals(String.valueOf(id))) {

                        idsIterator.remove();
                        titlesIterator.remove();
                        timesIterator.remove();
                        break;
                    }
                }

                // Writing the sets back saves the removal; if no ID matched, they are stored
                // unchanged.
                prefs.setRecommendedMovieIds(ids);
                prefs.setRecommendedMovieTitles(titles);
                prefs.setRecommendedMovieTimes(times);
            }
        }
        catch (Exception e)
        {
            // Do nothing.
        }
    }
}
