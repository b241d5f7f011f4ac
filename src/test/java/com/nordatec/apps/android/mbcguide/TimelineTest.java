/*
 * Writes XML program feeds to temporary files, points the app's programs feed at them, opens the
 * main screen and reads back the titles the two channel lists bind. Program dates are offsets from
 * today, so the feed always covers the days the picker offers. Tests then drive the day picker and
 * the genre filter dialog and compare both lists, or aim the feed at an unreachable address and
 * expect the error toast.
 */
package com.nordatec.apps.android.mbcguide;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixnonix.mbcmovieguide.helpers.Configuration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimelineTest extends AppTestCase {

    /**
     * Formats today plus offset days in the default time zone as d/MM/yyyy. The day has no leading
     * zero and the month has two digits, so day 5 of month 3 starts "5/03/". Offset 0 is today and
     * 1 is tomorrow.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("d/MM/yyyy").format(c.getTime());
    }

    /**
     * Every program built here runs from 10:00 to 11:30.
     */
    static String program(String guid, String title, String genre, String channel, int... days) {
        return programAt(guid, title, genre, channel, "10:00", "11:30", days);
    }

    /**
     * Writes one timing element per day offset, each starting and ending on the same day. Values
     * are inserted unescaped, so they must not contain XML markup characters. Image and trailer
     * stay empty.
     */
    static String programAt(String guid, String title, String genre, String channel, String start, String end, int... days) {
        StringBuilder xml = new StringBuilder("<program><guid>" + guid + "</guid><title>" + title + "</title><link>http://127.0.0.1/" + guid
                + "</link><description>About " + title + "</description><mainImage></mainImage><trailer></trailer><genre>" + genre + "</genre>");
        for (int d : days) {
            xml.append("<timing startDate=\"").append(day(d)).append("\" endDate=\"").append(day(d)).append("\" channel=\"").append(channel)
                    .append("\"><d><t startTime=\"" + start + "\" endTime=\"" + end + "\"/></d></timing>");
        }
        return xml.append("</program>").toString();
    }

    /** Today and tomorrow on both channels. */
    static Path feed() throws IOException {
        // MBC-2 has Desert Wind and Old Town today and Old Town tomorrow. MBC-Max has Star Gate
        // today and Red Line tomorrow.
        return feed(program("a1", "Desert Wind", "Drama", "MBC-2---Middle-East", 0),
                program("a2", "Old Town", "Comedy", "MBC-2---Middle-East", 0, 1),
                program("b1", "Star Gate", "Sci-Fi", "MBC-Max---Middle-East", 0),
                program("b2", "Red Line", "Action", "MBC-Max---Middle-East", 1));
    }

    /** A feed file of these programs. */
    static Path feed(String... programs) throws IOException {
        // The file is removed when the test JVM exits.
        Path file = Files.createTempFile("programs", ".xml");
        file.toFile().deleteOnExit();
        Files.write(file, ("<programs>" + String.join("", programs) + "</programs>").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binds a fresh holder for every position instead of reading laid-out rows, so items off
        // screen count too. A null adapter yields an empty list. Each row must contain
        // tvProgramTitle.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.tvProgramTitle)).getText().toString());
        }
        return titles;
    }

    FragmentHome openTimeline() throws Exception {
        app.SetIsLoggedIn(true, app);
        // The window is attached before the feed can answer, as a real network's latency allows:
        // the timeline drops an answer that arrives while it is not shown.
        ActivityBase base = Robolectric.buildActivity(ActivityBase.class).create().visible().start().resume().get();
        // The home fragment is expected in container_body as soon as the activity resumes, and the
        // cast fails otherwise.
        final FragmentHome home = (FragmentHome) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // Polls until the MBC-2 list has an adapter, up to Wait's 20-second limit.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return home.rvMbc2.getAdapter() != null;
            }
        });
        return home;
    }

    @Test
    public void theTimelineShowsTodaysProgramsPerChannel() throws Exception {
        feeds.programs = feed();
        FragmentHome home = openTimeline();
        // Red Line runs only tomorrow, so today's Max list holds Star Gate alone.
        assertEquals(Arrays.asList("Desert Wind", "Old Town"), titles(home.rvMbc2));
        assertEquals(Arrays.asList("Star Gate"), titles(home.rvMbcMax));
    }

    @Test
    public void theDayPickerShowsTheChosenDay() throws Exception {
        feeds.programs = feed();
        FragmentHome home = openTimeline();
        home.llDate.performClick();
        // Runs the posted work so the picker is laid out before it is measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // All seven days fit in the picker.
        View lastDay = home.tvWeekDays[6];
        // The seventh day view must have a height and end inside its parent, or the week does not
        // fit.
        assertTrue(lastDay.getHeight() > 0 && lastDay.getBottom() <= ((View) lastDay.getParent()).getHeight());
        // Index 1 is tomorrow, as the date assertion below confirms.
        home.tvWeekDays[1].performClick();
        assertEquals(Arrays.asList("Old Town"), titles(home.rvMbc2));
        assertEquals(Arrays.asList("Red Line"), titles(home.rvMbcMax));
        assertEquals(day(1), app.getLastSelectedDate());
    }

    @Test
    public void theGenreFilterKeepsOnlyThatGenre() throws Exception {
        feeds.programs = feed();
        FragmentHome home = openTimeline();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Dialog filter = ShadowDialog.getLatestDialog();
        ViewGroup genres = (ViewGroup) filter.findViewById(R.id.rgGenre);
        for (int i = 0; i < genres.getChildCount(); i++) {
            RadioButton genre = (RadioButton) genres.getChildAt(i);
            // If no button reads Comedy, nothing is clicked and the assertions below fail.
            if (genre.getText().toString().equals("Comedy")) genre.performClick();
        }
        filter.findViewById(R.id.btnApplyFilter).performClick();
        assertEquals(Arrays.asList("Old Town"), titles(home.rvMbc2));
        // MBC-Max has no comedy today, so its empty-state view shows.
        assertEquals(View.VISIBLE, home.llMbcMaxNoMovies.getVisibility());
    }

    @Test
    public void aDayMissingOnOneChannelEmptiesBothListsEvenFiltered() throws Exception {
        // Tomorrow MBC-2 has nothing, while MBC-Max still has Red Line.
        feeds.programs = feed(program("a1", "Desert Wind", "Drama", "MBC-2---Middle-East", 0),
                program("b2", "Red Line", "Action", "MBC-Max---Middle-East", 0, 1));
        FragmentHome home = openTimeline();
        home.llDate.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        home.tvWeekDays[1].performClick();
        // Picking that day is expected to show service_not_available and leave the MBC-2 list
        // without an adapter, though Max has a program.
        assertEquals(app.getString(R.string.service_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(null, home.rvMbc2.getAdapter());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        ViewGroup genres = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rgGenre);
        // Applies whichever genre the last radio button holds, and the Max list must still have no
        // adapter.
        genres.getChildAt(genres.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnApplyFilter).performClick();
        assertEquals(null, home.rvMbcMax.getAdapter());
    }

    @Test
    public void anUnreachableFeedShowsTheErrorMessage() throws Exception {
        // The test expects this loopback port to refuse the connection, so the errorMsg toast must
        // appear.
        Configuration.URL_PROGRAMS = "http://127.0.0.1:9/programs";
        app.SetIsLoggedIn(true, app);
        Robolectric.setupActivity(ActivityBase.class);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.errorMsg).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
