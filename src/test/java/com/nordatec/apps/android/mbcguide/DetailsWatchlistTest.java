/*
 * Drives the timeline's program details screen and the watchlist in Robolectric, from a temporary
 * XML feed the test writes itself. openDetails is the shared entry point: it writes the feed,
 * starts ActivityBase, waits for the home list, then taps its first row. addToWatchlist, restored
 * and openWatchlist build on it. swipeFirstRow sends raw touch events to the watchlist list. The
 * field base is set by openDetails and read by every later helper, so openDetails must run first
 * in each test.
 */
package com.nordatec.apps.android.mbcguide;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.ixnonix.mbcmovieguide.data.ProgramProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.nordatec.apps.android.mbcguide.TimelineTest.program;

public class DetailsWatchlistTest extends AppTestCase {
    /**
     * Holds the activity that openDetails built. restored, openWatchlist and the assertions all
     * reach the fragment manager and looper through it.
     */
    ActivityBase base;

    /** Opens the timeline on a feed of two dramas and a comedy, then the first MBC 2 row. */
    FragmentProgramDetails openDetails() throws Exception {
        // A fresh file per call, so each test reads only the three programs written below.
        Path file = Files.createTempFile("programs", ".xml");
        file.toFile().deleteOnExit();
        // program() returns one element as text; replacing its empty trailer tag gives only d1 a
        // trailer URL, which theTrailerButtonPlaysTheTrailer checks. d2 is on the other channel
        // and takes an extra trailing argument.
        Files.write(file, ("<programs>" + program("d1", "Desert Wind", "Drama", "MBC-2---Middle-East", 0)
                        .replace("<trailer></trailer>", "<trailer>http://127.0.0.1/trailers/d1.mp4</trailer>")
                + program("c1", "Old Town", "Comedy", "MBC-2---Middle-East", 0)
                + program("d2", "Sand Storm", "Drama", "MBC-Max---Middle-East", 0, 1)
                + "</programs>").getBytes(StandardCharsets.UTF_8));
        // Must be set before the activity is built, because the home screen loads its lists from
        // this path as it starts.
        feeds.programs = file;
        base = Robolectric.buildActivity(ActivityBase.class).create().visible().start().resume().get();
        final FragmentHome home = (FragmentHome) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // The adapter is attached only once the feed has loaded, so polling guards against binding
        // a row too early.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return home.rvMbc2.getAdapter() != null;
            }
        });
        RecyclerView.Adapter adapter = home.rvMbc2.getAdapter();
        // Creates and binds row 0 by hand rather than finding a laid-out child; row 0 is the first
        // program fed to rvMbc2, Desert Wind.
        RecyclerView.ViewHolder row = adapter.createViewHolder(home.rvMbc2, 0);
        adapter.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.imgProgram).performClick();
        // Runs the fragment transaction the click posted, so the details fragment is in the
        // container when it is looked up.
        shadowOf(base.getMainLooper()).idle();
        return (FragmentProgramDetails) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void detailsShowTheProgramAndRelatedOnesOfItsGenre() throws Exception {
        FragmentProgramDetails details = openDetails();
        assertEquals("Desert Wind", details.tvProgramName.getText().toString());
        assertEquals("About Desert Wind", details.tvDesc.getText().toString());
        // The time text comes from the feed entry built by program(), with 0 as its time argument.
        assertEquals("10:00 Local Time", details.tvProgramTime.getText().toString());
        assertEquals("Desert Wind", base.getSupportActionBar().getTitle());
        // Old Town is a comedy; Sand Storm is listed once, though it airs twice.
        assertEquals(1, details.gvRelated.getAdapter().getCount());
        assertEquals("Sand Storm", ((AppProgram) details.gvRelated.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void theTrailerButtonPlaysTheTrailer() throws Exception {
        openDetails().btnTrailer.performClick();
        // getNextStartedActivity returns the intent the click started, or null if nothing was
        // started.
        Intent trailer = shadowOf(base).getNextStartedActivity();
        assertEquals(ActivityVideoTrailer.class.getName(), trailer.getComponent().getClassName());
        assertEquals("http://127.0.0.1/trailers/d1.mp4", trailer.getStringExtra("videoUrl"));
    }

    @Test
    public void aReminderIsACalendarEventOnceThePermissionIsGiven() throws Exception {
        FragmentProgramDetails details = openDetails();
        // Granted before the menu item is chosen, so the reminder path may write to the calendar.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_to_watchlist));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(app.getString(R.string.movie_added_successfully_to_watchlist), ShadowToast.getTextOfLatestToast());
        // The stored entry keeps the calendar event's id; -1 would mean no event was recorded.
        assertTrue(ProgramProvider.getWatchlist().get(0).getCalendarEventId() != -1);
    }

    /**
     * Chooses the add action and confirms its dialog without ticking the reminder box. The entry
     * is therefore stored with no calendar event.
     */
    void addToWatchlist(FragmentProgramDetails details) {
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_to_watchlist));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    /** The details screen as it comes back after the system restored it: its program was parcelled. */
    FragmentProgramDetails restored(FragmentProgramDetails shown) {
        // Round-trips the shown program through a Parcel, as the system does when it restores
        // saved arguments.
        Parcel parcel = Parcel.obtain();
        shown.program.writeToParcel(parcel, 0);
        // Rewinds the parcel after writing; without this, createFromParcel would read from the end
        // and get nothing.
        parcel.setDataPosition(0);
        Bundle args = new Bundle();
        args.putParcelable("program", AppProgram.CREATOR.createFromParcel(parcel));
        FragmentProgramDetails details = new FragmentProgramDetails();
        details.setArguments(args);
        // commitNow attaches the fragment and creates its views synchronously, so callers can use
        // it right away.
        base.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, details).commitNow();
        return details;
    }

    @Test
    public void aProgramJoinsTheWatchlistOnce() throws Exception {
        // Both add attempts go through the restored fragment, whose program came back from a
        // Parcel and not from the timeline.
        FragmentProgramDetails details = restored(openDetails());
        addToWatchlist(details);
        assertEquals(1, ProgramProvider.getWatchlist().size());
        assertEquals("Desert Wind", ProgramProvider.getWatchlist().get(0).getProgram().getTitle());

        // Listed already without a reminder: the screen offers the reminder instead.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_to_watchlist));
        Dialog offered = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_reminder_confirmation), ((TextView) offered.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(1, ProgramProvider.getWatchlist().size());
    }

    /**
     * Adds Desert Wind first, so the watchlist opened through the drawer item holds exactly one
     * row. The looper is idled so the navigation transaction has run.
     */
    FragmentWatchList openWatchlist() throws Exception {
        addToWatchlist(openDetails());
        base.onNavigationItemSelected(new RoboMenuItem(R.id.nav_watchlist));
        shadowOf(base.getMainLooper()).idle();
        return (FragmentWatchList) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    void swipeFirstRow(ListView list) {
        // All events share one down time t, and each event's time grows with its x. For a 400 px
        // list, moves go at x = 40, 80, … 360 (400 would pass 390). The up event lands at x = 390,
        // 1000 ms after the down.
        long t = SystemClock.uptimeMillis();
        // Half the first child's height keeps the whole gesture inside row 0.
        float y = list.getChildAt(0).getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= list.getWidth() - 10; x += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        // Lets callbacks and animations posted during the swipe run for one second of clock time
        // before the test checks the list.
        shadowOf(list.getContext().getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipingARowAndConfirmingRemovesIt() throws Exception {
        FragmentWatchList watchlist = openWatchlist();
        ListView list = watchlist.lvWatchlistMovies;
        assertEquals(1, list.getAdapter().getCount());
        swipeFirstRow(list);
        // The row leaves the adapter as soon as the swipe ends, before the confirmation dialog is
        // answered.
        assertEquals(0, list.getAdapter().getCount());
        // Yes commits the removal to the stored watchlist, and the empty-list image shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(ProgramProvider.getWatchlist().isEmpty());
        assertEquals(android.view.View.VISIBLE, watchlist.imgMessage.getVisibility());
    }

    @Test
    public void swipingARowAndRefusingKeepsIt() throws Exception {
        FragmentWatchList watchlist = openWatchlist();
        swipeFirstRow(watchlist.lvWatchlistMovies);
        // No puts the row back and leaves the stored watchlist untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertEquals(1, watchlist.lvWatchlistMovies.getAdapter().getCount());
        assertEquals(1, ProgramProvider.getWatchlist().size());
    }

    @Test
    public void aWatchlistRowOpensItsDetails() throws Exception {
        FragmentWatchList watchlist = openWatchlist();
        // A null view is accepted here; only position 0 decides which program opens.
        watchlist.lvWatchlistMovies.performItemClick(null, 0, 0);
        shadowOf(base.getMainLooper()).idle();
        FragmentProgramDetails details = (FragmentProgramDetails) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertEquals("Desert Wind", details.tvProgramName.getText().toString());
    }
}
