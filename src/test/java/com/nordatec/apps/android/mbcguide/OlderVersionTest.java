/*
 * Robolectric tests of the older part of the app, driven from the splash onward. serve and
 * serveEvening fill the shared feeds object with program rows built by TimelineTest helpers;
 * afterSplash then runs the splash until it starts the next screen, and openHome builds
 * HomeActivity from that intent. The choreographer is paused before each test, and tick moves the
 * clock 100 ms and runs what came due, so layout and animation advance only when a test ticks.
 * Tests read private fragment and activity fields through field, and tap sends a down and up pair
 * through the window.
 */
package com.nordatec.apps.android.mbcguide;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.StandInFacebook;
import com.facebook.share.model.ShareLinkContent;
import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.nordatec.apps.android.mbcguide.data.ProgramProvider;
import com.nordatec.apps.android.mbcguide.data.ui.AppScheduleDay;
import com.nordatec.apps.android.mbcguide.fragments.FragmentFeatured;
import com.nordatec.apps.android.mbcguide.fragments.FragmentMovies;
import com.nordatec.apps.android.mbcguide.fragments.FragmentSchedule;
import com.nordatec.apps.android.mbcguide.fragments.FragmentWatchlist;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.nordatec.apps.android.mbcguide.TimelineTest.programAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Part A, the older version: its splash, home sections, details and related movies. */
@SuppressWarnings("unchecked")
public class OlderVersionTest extends AppTestCase {
    /**
     * Channel names spelled as the feed gives them; programAt places each program on one of them.
     */
    static final String MBC2 = "MBC-2---Middle-East", MAX = "MBC-Max---Middle-East";
    HomeActivity home;

    /**
     * Replaces the whole served feed, so rows from an earlier call are not kept.
     */
    void serve(String... programs) throws Exception {
        feeds.programs = TimelineTest.feed(programs);
    }

    /**
     * Five base rows: today's e1 at 19:00 and tomorrow's e2 at 20:00 (last argument 1) are the
     * evening programs, while a 17:00 show, a 23:00 show and one two days out should stay out of
     * featured. Extra rows are added after these five.
     */
    void serveEvening(String... more) throws Exception {
        List<String> programs = new ArrayList<>(Arrays.asList(programAt("e1", "Night Train", "Drama", MBC2, "19:00", "20:30", 0),
                programAt("e2", "Blue Harbor", "Comedy", MAX, "20:00", "21:30", 1),
                programAt("x1", "Early Show", "Drama", MBC2, "17:00", "18:00", 0),
                programAt("x2", "Late Show", "Comedy", MAX, "23:00", "23:50", 0),
                programAt("x3", "Next Week", "Drama", MBC2, "19:00", "20:00", 2)));
        programs.addAll(Arrays.asList(more));
        serve(programs.toArray(new String[0]));
    }

    /** The splash, its clip played to the end: it answers the screen it opens once the feed is read. */
    Intent afterSplash() throws Exception {
        final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Ends the clip at once by calling its completion listener directly, as no video plays
        // under the test runner.
        shadowOf((VideoView) splash.findViewById(R.id.vvSplash)).getOnCompletionListener().onCompletion(null);
        // The next screen starts only after the feed has been read, which can come later, so the
        // test polls for it.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Frames are drawn only as time passes: the featured list relays itself out on every frame,
     * which a device absorbs but would keep the host's looper busy for good.
     */
    @Before
    public void framesTakeTime() {
        ShadowChoreographer.setPaused(true);
    }

    /** Lets a tenth of a second pass, with what it brings due. */
    static void tick() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        Wait.step();
    }

    /** The home screen that the splash opens, its featured list's self-scrolling stopped before it runs. */
    FragmentFeatured openHome() throws Exception {
        // Created and started but not resumed: the featured fragment exists yet, and stopping its
        // list animation here comes before resume would let it run.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, afterSplash()).create().start();
        home = controller.get();
        FragmentFeatured featured = (FragmentFeatured) home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        featured.stopListAnimation();
        controller.postCreate(null).resume().visible();
        // One tick lets the first frame lay out the home screen now that it is visible.
        tick();
        return featured;
    }

    /** A finger's tap at the middle of the view, through the window as a device delivers it. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates: a view at (40, 100) sized 200 by 60 is
        // tapped at (140, 130).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // Sending the events to the root lets the window's hit testing pick the view under that
        // point, as on a device.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, and the tick after it adds 100 ms, both well under
        // the long-press delay, so it is read as a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        tick();
    }

    /**
     * T is inferred from the caller's assignment or cast, so a field of another type fails with
     * ClassCastException at that point.
     */
    static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    /**
     * Keeps list order, so assertions check order as well as content.
     */
    static List<String> titles(List<WatchListProgram> programs) {
        List<String> titles = new ArrayList<>();
        for (WatchListProgram p : programs) titles.add(p.getProgram().getTitle());
        return titles;
    }

    @Test
    public void featuredHoldsExactlyTheEveningProgramsOfTodayAndTomorrow() throws Exception {
        serveEvening();
        // Of the five served rows only e1 and e2 fall in today's and tomorrow's evenings, in that
        // order.
        assertEquals(Arrays.asList("Night Train", "Blue Harbor"), titles((List<WatchListProgram>) field(openHome(), "arrayMovies")));
    }

    @Test
    public void theSplashFallsBackToTheStoredFeedWhenTheServerIsDown() throws Exception {
        serveEvening();
        openHome();
        // The first openHome has read the feed once; after the process state is reset and the feed
        // URL points at a local port, the featured list can come only from what that first run
        // kept.
        resetProcessState();
        com.nordatec.apps.android.mbcguide.data.Configuration.URL_PROGRAMS = "http://127.0.0.1:9/programs";
        assertEquals(HomeActivity.class.getName(), afterSplash().getComponent().getClassName());
        assertEquals(Arrays.asList("Night Train", "Blue Harbor"), titles(ProgramProvider.getFeaturedPrograms()));
    }

    @Test
    public void withNoFeedAtAllFeaturedSaysSoAndAReloadSaysThereIsNoConnection() throws Exception {
        // With no earlier run and a feed URL that fails, there is no feed at all.
        com.nordatec.apps.android.mbcguide.data.Configuration.URL_PROGRAMS = "http://127.0.0.1:9/programs";
        TextView message = (TextView) openHome().getView().findViewById(R.id.tvMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(app.getString(R.string.noDataFoundStr), message.getText().toString());

        tap(home.findViewById(R.id.ivReload));
        // The connection dialog appears only after the reload attempt fails, so the test polls
        // until the latest dialog has a title view.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle) != null;
            }
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void featuredTappedWhileShownStaysOne() throws Exception {
        serveEvening();
        openHome();
        // Choosing the section already on screen must not stack a second featured fragment.
        home.onMenuItemSelected(com.nordatec.apps.android.mbcguide.data.ui.AppMenuFooter.MENU_ITEM.FEATURED);
        tick();
        int featured = 0;
        for (Object fragment : home.getSupportFragmentManager().getFragments()) if (fragment instanceof FragmentFeatured) featured++;
        assertEquals(1, featured);
    }

    @Test
    public void theScheduleShowsADaysGridPerChannel() throws Exception {
        // Tomorrow's grid, which keeps the programs that today's drops once they have ended.
        serve(programAt("e1", "Night Train", "Drama", MBC2, "19:00", "20:30", 1), programAt("x1", "Early Show", "Drama", MBC2, "17:00", "18:00", 1));
        openHome();
        home.findViewById(R.id.llSchedule).performClick();
        tick();
        final FragmentSchedule schedule = (FragmentSchedule) home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) field(schedule, "vp")).getAdapter() != null && StartScreen.find(((ViewPager) field(schedule, "vp")), AppScheduleDay.class) != null;
            }
        });
        // mapGrids is keyed by day offset, so 1 is tomorrow's grid.
        AppScheduleDay tomorrow = ((java.util.Map<Integer, AppScheduleDay>) field(schedule, "mapGrids")).get(1);
        // MBC 2 tomorrow: Early Show 17:00-18:00 and Night Train 19:00-20:30, so the hours 17 to 21.
        assertEquals(Arrays.asList("Early Show", "Night Train"), titles((List<WatchListProgram>) field(tomorrow, "arrayGrid")));
        assertEquals(5, ((android.view.ViewGroup) field(tomorrow, "llTime")).getChildCount());
    }

    @Test
    public void moviesAreSearchedByTitleAndFilteredByGenre() throws Exception {
        serveEvening();
        openHome();
        home.findViewById(R.id.llMovies).performClick();
        tick();
        final FragmentMovies movies = (FragmentMovies) home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.BaseAdapter) field(movies, "adapterMovies")) != null;
            }
        });
        // All five served programs are listed before any search.
        assertEquals(5, ((android.widget.BaseAdapter) field(movies, "adapterMovies")).getCount());
        ((android.widget.EditText) field(movies, "etSearch")).setText("show");
        // The text "show" matches both Early Show and Late Show, so the search matches part of a
        // title and ignores case.
        assertEquals(2, ((android.widget.BaseAdapter) field(movies, "adapterMovies")).getCount());

        tap(home.findViewById(R.id.btnGenre));
        ListView genres = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvGenre);
        // The genre list has child views only after a layout pass, hence the tick before they are
        // read.
        tick();
        // A ListView holds views only for rows it has laid out, so Comedy must be among those to
        // be tapped.
        for (int i = 0; i < genres.getChildCount(); i++)
            if (((TextView) genres.getChildAt(i)).getText().toString().equals("Comedy")) tap(genres.getChildAt(i));
        // The filtered list is rebuilt later, so the test waits until it holds exactly the two
        // comedies.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.BaseAdapter) field(movies, "adapterMovies")) != null && ((ListView) field(movies, "lvMovies")).getAdapter() != null && ((List<WatchListProgram>) field(movies, "arrayMovies")).size() == 2;
            }
        });
        // Blue Harbor is listed though it does not match "show", so choosing a genre replaces the
        // earlier search rather than narrowing it.
        assertEquals(Arrays.asList("Blue Harbor", "Late Show"), titles(((List<WatchListProgram>) field(movies, "arrayMovies"))));
    }

    @Test
    public void aProgramFromDetailsIsSharedAndListedAndLeavesOnDelete() throws Exception {
        serveEvening();
        openHome();
        // Tomorrow's featured program, which has not ended whatever the hour.
        WatchListProgram program = ProgramProvider.getFeaturedPrograms().get(1);
        MovieDetailsActivity details = Robolectric.buildActivity(MovieDetailsActivity.class,
                new Intent(app, MovieDetailsActivity.class).putExtra("grid_program", program)).setup().get();
        // Share opens a dialog; its watchlist button brings a follow-up question, and even after
        // the no button the program is on the watchlist.
        details.findViewById(R.id.ivShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchlist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertEquals(Arrays.asList("Blue Harbor"), titles(ProgramProvider.getWatchlist()));
        details.findViewById(R.id.ivShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFacebook).performClick();
        // The share dialog's Facebook button passes link content titled with the program's title.
        assertEquals("Blue Harbor", ((ShareLinkContent) StandInFacebook.links.get(0)).getContentTitle());

        home.findViewById(R.id.llWatchlist).performClick();
        tick();
        FragmentWatchlist watchlist = (FragmentWatchlist) home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        ListView list = field(watchlist, "lvMovies");
        assertEquals(1, list.getAdapter().getCount());
        // A long press on the only row asks for confirmation, and yes removes the program from the
        // stored watchlist.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(ProgramProvider.getWatchlist().isEmpty());
    }

    @Test
    public void relatedMoviesShareAGenre() throws Exception {
        // The extra drama is built without a day offset; the related list must leave it out, as
        // well as Night Train itself.
        serveEvening(programAt("n1", "Not Scheduled", "Drama", MBC2, "19:00", "20:00"));
        openHome();
        AppProgram nightTrain = ProgramProvider.getFeaturedPrograms().get(0).getProgram();
        RelatedMoviesActivity related = Robolectric.buildActivity(RelatedMoviesActivity.class,
                new Intent(app, RelatedMoviesActivity.class).putExtra("program", nightTrain)).setup().get();
        assertEquals(app.getString(R.string.related_programs), ((TextView) related.findViewById(R.id.tvHeaderTitle)).getText().toString());
        // Both other dramas with a day offset, Early Show and Next Week, are related to Night
        // Train by their shared genre.
        assertEquals(Arrays.asList("Early Show", "Next Week"), titles((List<WatchListProgram>) field(related, "arrayMovies")));
    }
}
