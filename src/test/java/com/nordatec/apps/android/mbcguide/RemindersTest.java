/*
 * Tests of reminders, their notifications and the push token in the newer part of the app.
 * storeReminders writes three parallel sets (ids, titles, times) into Prefs, and the boot receiver
 * and the notification publisher are then called directly with the app context. Their effects are
 * read back from Robolectric's shadow alarm and notification managers. The push-token test logs in
 * first, starts the main activity, and polls the movies object for a subscription keyed by user id
 * and device id.
 */
package com.nordatec.apps.android.mbcguide;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belvarex.mbcmovieguide.MyPushService;
import com.belvarex.mbcmovieguide.activities.MainActivity;
import com.belvarex.mbcmovieguide.receivers.BootReceiver;
import com.belvarex.mbcmovieguide.receivers.LocalNotificationsPublisher;
import com.belvarex.mbcmovieguide.utils.LocalFunctions;
import com.belvarex.mbcmovieguide.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The newer version's reminders after a reboot, their notifications, and the push token. */
public class RemindersTest extends AppTestCase {

    /**
     * Arguments come in triples of id, title and time in epoch seconds; each part goes into its
     * own insertion-ordered set. A set drops duplicates, so two reminders with the same title
     * would leave the sets of different sizes, and an argument count that is not a multiple of
     * three throws.
     */
    void storeReminders(String... idTitleTime) {
        Prefs prefs = Prefs.getInstance(app);
        LinkedHashSet<String> ids = new LinkedHashSet<>(), titles = new LinkedHashSet<>(), times = new LinkedHashSet<>();
        for (int i = 0; i < idTitleTime.length; i += 3) {
            ids.add(idTitleTime[i]);
            titles.add(idTitleTime[i + 1]);
            times.add(idTitleTime[i + 2]);
        }
        prefs.setRecommendedMovieIds(ids);
        prefs.setRecommendedMovieTitles(titles);
        prefs.setRecommendedMovieTimes(times);
    }

    @Test
    public void aRebootSchedulesTheStoredRemindersAtTheirTimes() {
        storeReminders("11", "The Long Night", "1900000000", "12", "Desert Wind", "1900003600");
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        long[] at = {alarms.get(0).getTriggerAtMs(), alarms.get(1).getTriggerAtMs()};
        // Sorting the trigger times makes the test independent of the order in which the alarms
        // were set.
        Arrays.sort(at);
        // Stored times are seconds: 1900000000 triggers at 1900000000000 ms, and the second
        // reminder 3600 s, one hour, later.
        assertEquals(1900000000000L, at[0]);
        assertEquals(1900003600000L, at[1]);
    }

    @Test
    public void thePublisherPostsTheReminderAndForgetsIt() {
        storeReminders("11", "The Long Night", "1900000000", "12", "Desert Wind", "1900003600");
        // Id 12 is the Desert Wind reminder; the publisher receives the notification and its id in
        // the two extras it reads.
        Notification notification = LocalFunctions.getNotification(app, "Your movie starts soon", "Desert Wind", 12);
        new LocalNotificationsPublisher().onReceive(app, new Intent()
                .putExtra("notification_bundle", notification).putExtra("notification_id_bundle", 12));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Desert Wind", shadowOf(shadowOf(manager).getNotification(12)).getContentTitle());
        assertEquals("10001", shadowOf(manager).getNotification(12).getChannelId());
        Prefs prefs = Prefs.getInstance(app);
        // After posting, only reminder 11 is left in each of the three sets, so the publisher
        // removes the posted reminder's id, title and time together.
        assertEquals(Collections.singleton("11"), prefs.getRecommendedMovieIds());
        assertEquals(Collections.singleton("The Long Night"), prefs.getRecommendedMovieTitles());
        assertEquals(Collections.singleton("1900000000"), prefs.getRecommendedMovieTimes());
    }

    @Test
    public void aNewPushTokenIsSubscribedOnTheBackend() throws Exception {
        // A logged-in user is needed because the subscription is stored under the user's id.
        LandingTest.logInThroughTheSheet("rana@example.com");
        Robolectric.buildActivity(MainActivity.class).setup();
        // onNewToken is called directly on a created service rather than through a real push
        // delivery.
        Robolectric.buildService(MyPushService.class).create().get().onNewToken("push-token-1");
        String uid = Prefs.getInstance(app).getUID(), device = LocalFunctions.getUniquePhoneIdentity(app);
        // The subscription is written later, so the test polls the map from user id to device id
        // to token; a user with no entry reads as an empty map, not null.
        Wait.until(() -> "push-token-1".equals(movies.subscriptions.getOrDefault(uid, Collections.<String, String>emptyMap()).get(device)));
        assertTrue(Prefs.getInstance(app).getIsLoggedIn());
    }
}
