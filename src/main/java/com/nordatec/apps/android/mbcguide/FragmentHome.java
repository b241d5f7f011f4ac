/*
 * Shows a week of program schedules for two channels side by side, with the programs taken from
 * the application object or fetched in the background by GetPrograms. groupPrograms turns each
 * program timing into its own entry, moves its times from GMT into the device zone, and files it
 * under its local start date in one sorted map per channel. showDayPrograms then reads one day
 * from both maps, optionally filters it by genre, sorts it and binds it to the two RecyclerViews.
 * The chosen date, genre index and day index live in MyApplication, so they outlive this view, and
 * groupPrograms must run before any day is shown.
 */
package com.nordatec.apps.android.mbcguide;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnonix.mbcmovieguide.adapters.ProgramsAdapter;
import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.ixnonix.mbcmovieguide.data.AppProgramTiming;
import com.ixnonix.mbcmovieguide.data.Genre;
import com.ixnonix.mbcmovieguide.helpers.Configuration;
import com.ixnonix.mbcmovieguide.helpers.PopupDialog;
import com.ixnonix.mbcmovieguide.helpers.ProgramsComparator;
import com.ixnonix.mbcmovieguide.helpers.Services;
import com.ixnonix.mbcmovieguide.helpers.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Handles taps on the date bar itself through onClick; taps on the day cells of the week popup go
 * to tvOnClickListener instead.
 */
public class FragmentHome extends Fragment implements OnClickListener {

    /**
     * Views
     */
    MyApplication mApplication;
    TextView tvDay, tvMonth;
    ImageButton imgArrow;

    /**
     * Empty-state panels, shown only when a channel's list for the day exists but holds no program
     * after filtering.
     */
    LinearLayout llMbc2NoMovies, llMbcMaxNoMovies;
    LinearLayout llDate;
    /**
     * The seven day cells of the most recently opened week popup, refilled by setDateTextViews
     * each time and recolored by highlightTheSelectedDay.
     */
    TextView[] tvWeekDays;

    /**
     * Week popup
     */
    PopupDialog window;

    /**
     * Fetch programs
     */
    GetPrograms asyncThread;
    ProgressBar progressBar;
    RecyclerView rvMbc2, rvMbcMax;
    /**
     * Overlay shown while the week popup is open and hidden again by the popup's dismiss listener.
     */
    RelativeLayout rlDimmed;

    /**
     * Date handling
     */
    ArrayList<String> weekDaysList;

    // for MBC2

    /**
     * List of Mbc2 programs
     */
    ArrayList<AppProgram> mbc2List;

    /**
     * List of programs that their starting date equals to the selected date
     */
    ArrayList<AppProgram> mbc2ProgramsInDate;

    /**
     * List of programs that their starting date equals to the selected date & selected genre
     */
    ArrayList<AppProgram> mbc2ProgramsInDateGenre;

    /**
     * Has all mbc2 programs grouped by date
     */
    Map<Date, ArrayList<AppProgram>> hmMbc2Programs;

    /**
     * Holds genres list for filtering
     */
    ArrayList<Genre> genreArrayList;

    /**
     * Adapter for the list of programs
     */
    ProgramsAdapter mbc2ProgramsAdapter;


    // for MBC_MAX

    /**
     * List of MbcMax programs
     */
    ArrayList<AppProgram> mbcMaxList;

    /**
     * List of programs that their starting date equals to the selected date
     */
    ArrayList<AppProgram> mbcMaxProgramsInDate;

    /**
     * List of programs that their starting date equals to the selected date & selected genre
     */
    ArrayList<AppProgram> mbcMaxProgramsInDateGenre;

    /**
     * Has all MbcMax programs grouped by date
     */
    Map<Date, ArrayList<AppProgram>> hmMbcMaxPrograms;

    /**
     * Adapter for the list of programs
     */
    ProgramsAdapter mbcMaxProgramsAdapter;

    /**
     * Publisher ads code
     */
    PublisherAdView mPublisherAdView;
    /**
     * Built once in initViews and used for the single ad load made there.
     */
    PublisherAdRequest adRequest;


    /**
     * Google Analytics
     */
    private String screenName = "ProgramsTimeline";
    /**
     * Taken from the application in onCreateView; onResume relies on it already being set, which
     * holds because onCreateView runs first.
     */
    private Tracker mTracker;

    /**
     * Inflates the layout, reports a screen view, binds the views, and creates empty grouping maps
     * and day list for groupPrograms to fill later.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.movies_timeline));

        mApplication = (MyApplication) getActivity().getApplication();
        mTracker = mApplication.getDefaultTracker();
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        initViews(view);

        // TreeMap keeps Date keys in ascending order, so weekDaysList, built from these keys,
        // lists days chronologically with the earliest at index 0.
        hmMbc2Programs = new TreeMap<Date, ArrayList<AppProgram>>();
        hmMbcMaxPrograms = new TreeMap<Date, ArrayList<AppProgram>>();
        weekDaysList = new ArrayList<String>();

        // Without this call the options menu callbacks below, and so the genre filter, are never
        // reached.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Runs after onCreateView, so views and maps already exist; chooses between regrouping cached
     * programs, fetching them, or showing the no-connection message.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // To avoid re creating the fragment when configuration changes happen.
        setRetainInstance(true);
        genreArrayList = new ArrayList<Genre>();

        // Programs already held by the application are regrouped locally without a network call.
        if (mApplication != null && mApplication.getProgramsList() != null && mApplication.getProgramsList().size() > 0) {

            progressBar.setVisibility(View.GONE);
            llDate.setVisibility(View.VISIBLE);
            imgArrow.setVisibility(View.VISIBLE);

            groupPrograms();
            // Restores the last day and genre; the stored genre index must point into genresList,
            // which saveGenres fills during groupPrograms.
            if (mApplication.getLastSelectedDate() != null) {
                showDayPrograms(Utilities.convertStringToDate(mApplication.getLastSelectedDate(),
                        "d/MM/yyyy"), mApplication.genresList.get(mApplication.getLastSelectedGenre()).genre);
                setDateLabel(mApplication.getLastSelectedDate());
            } else {
                // First visit: show the earliest grouped day with no genre filter and remember it
                // as the selected date.
                showDayPrograms(Utilities.convertStringToDate(weekDaysList.get(0),
                        "d/MM/yyyy"), getActivity().getResources().getString(R.string.show_all));
                setDateLabelWithTodayDate();
                mApplication.setLastSelectedDate(weekDaysList.get(0));
            }

        } else if (Utilities.AppIsConnected(getActivity())) {
            fetchData();
        } else {
            Utilities.ShowNoConnMsg(getActivity());
        }
    }

    /**
     * Labels the date bar from weekDaysList index 0, the earliest grouped day, which need not be
     * the device's current date. For day 5 of month 11 the labels read "5" and the locale's short
     * name of that month.
     */
    private void setDateLabelWithTodayDate() {
        SimpleDateFormat format = new SimpleDateFormat("d/MM/yyyy");
        try {
            Date date = format.parse(weekDaysList.get(0));

            SimpleDateFormat dayFormat = new SimpleDateFormat("d");
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");

            String day = dayFormat.format(date);
            String month = monthFormat.format(date);

            tvDay.setText(day);
            tvMonth.setText(month);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, wires the date bar to this fragment's onClick, starts the ad load and
     * allocates the week-cell array.
     */
    private void initViews(View view) {
        rlDimmed = (RelativeLayout) view.findViewById(R.id.rlDimmed);

        llDate = (LinearLayout) view.findViewById(R.id.llDate);
        tvDay = (TextView) view.findViewById(R.id.tvDay);
        tvMonth = (TextView) view.findViewById(R.id.tvMonth);
        imgArrow = (ImageButton) view.findViewById(R.id.imgArrow);

        llMbc2NoMovies = (LinearLayout) view.findViewById(R.id.llMbc2NoMovies);
        llMbcMaxNoMovies = (LinearLayout) view.findViewById(R.id.llMbcMaxNoMovies);

        llDate.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.mainProgressBar);
        rvMbc2 = (RecyclerView) view.findViewById(R.id.rvMbc2);
        rvMbcMax = (RecyclerView) view.findViewById(R.id.rvMbcMax);
        // Tells each RecyclerView that adapter changes don't alter its own size, so it can skip
        // relayout of itself.
        rvMbc2.setHasFixedSize(true);
        rvMbcMax.setHasFixedSize(true);

        mPublisherAdView = (PublisherAdView) view.findViewById(R.id.publisherAdView);
        adRequest = new PublisherAdRequest.Builder().build();
        mPublisherAdView.loadAd(adRequest);

        // Seven slots, matching the seven cell ids that setDateTextViews looks up.
        tvWeekDays = new TextView[7];
    }

    /**
     * Cancels any task still tracked before starting a new one, so only the newest task is
     * referenced; a cancelled AsyncTask gets onCancelled rather than onPostExecute, so its results
     * are not grouped.
     */
    void fetchData() {
        try {

            if (asyncThread != null) {
                asyncThread.cancel(true);
            }

            asyncThread = new GetPrograms();
            asyncThread.execute((Void) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or earlier inflations, so only this
        // fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_activity_main, menu);
    }

    /**
     * Returns true for the filter item to mark it consumed; every other item is left to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean shouldReturn = false;
        if (item.getItemId() == R.id.action_filter) {
            shouldReturn = true;
            showFilterDialog();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return shouldReturn;
    }


    /**
     * Builds one radio button per entry in genresList, with the entry's index as its view id. A
     * tap stores that index at once, even if the dialog is later closed without applying, and
     * Apply re-runs showDayPrograms for the stored date with the stored genre.
     */
    private void showFilterDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final Dialog filterDialog = new Dialog(getActivity());
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(R.layout.dialog_programs_filter);
        ViewGroup rgGenres = (ViewGroup) filterDialog.findViewById(R.id.rgGenre);
        Button btnApplyFilter = (Button) filterDialog.findViewById(R.id.btnApplyFilter);

        for (int i = 0; i < mApplication.genresList.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            Genre genreItem = mApplication.genresList.get(i);
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.row_genre, null).findViewById(R.id.rbGenre);
            radioButton.setLayoutParams(params);
            radioButton.setText(genreItem.genre);
            // Pre-checks the genre whose index is currently stored, so the dialog opens on the
            // active filter.
            radioButton.setChecked(i == mApplication.getLastSelectedGenre());
            // The index doubles as the view id, which the click handler below stores as the
            // selected genre and uses to check the button in its parent group.
            radioButton.setId(i);

            radioButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioGroup) view.getParent()).check(view.getId());
                    mApplication.setLastSelectedGenre(view.getId());
                }
            });
            rgGenres.addView(radioButton);
        }

        btnApplyFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                String genre = mApplication.getGenresList().get(mApplication.getLastSelectedGenre()).genre;
                showDayPrograms(Utilities.convertStringToDate(mApplication.getLastSelectedDate(),
                        "d/MM/yyyy"), genre);
                progressBar.setVisibility(View.GONE);
                llDate.setVisibility(View.VISIBLE);
                imgArrow.setVisibility(View.VISIBLE);
            }
        });

        filterDialog.show();
    }

    /**
     * Looks up the day's lists by Date key; Date equality compares milliseconds, so this key must
     * be built the same way as the keys in groupPrograms, both through convertStringToDate with
     * "d/MM/yyyy". A program is added once for each of its genre strings that matches, so a genre
     * listed twice in different case adds it twice.
     */
    private void showDayPrograms(Date date, String genreFilter) {
        mbc2ProgramsInDate = hmMbc2Programs.get(date);
        mbcMaxProgramsInDate = hmMbcMaxPrograms.get(date);

        // Fresh lists for the filtered branch; in the show-all branch the map's own day lists are
        // used instead, so the sort below reorders the stored lists in place.
        mbc2ProgramsInDateGenre = new ArrayList<AppProgram>();
        mbcMaxProgramsInDateGenre = new ArrayList<AppProgram>();

        // Genre matching ignores case on both sides. A channel with no list for the day keeps
        // none, as with "show all".
        if (!genreFilter.equals(getResources().getString(R.string.show_all))) {

            // Null means the channel has no programs on that date at all; it is kept null so the
            // branch below can tell it apart from an empty result.
            if (mbc2ProgramsInDate == null) mbc2ProgramsInDateGenre = null;
            else for (AppProgram program : mbc2ProgramsInDate) {
                for (String g : program.getGenres()) {
                    if (g.toLowerCase().equals(genreFilter.toLowerCase())) {
                        mbc2ProgramsInDateGenre.add(program);
                    }
                }
            }

            if (mbcMaxProgramsInDate == null) mbcMaxProgramsInDateGenre = null;
            else for (AppProgram program : mbcMaxProgramsInDate) {
                for (String g : program.getGenres()) {
                    if (g.toLowerCase().equals(genreFilter.toLowerCase())) {
                        mbcMaxProgramsInDateGenre.add(program);
                    }
                }
            }

        } else {
            mbc2ProgramsInDateGenre = mbc2ProgramsInDate;
            mbcMaxProgramsInDateGenre = mbcMaxProgramsInDate;
        }

        // Only an empty, non-null list shows the no-movies panel; a null list hides it and is
        // reported by the toast below.
        if (mbc2ProgramsInDateGenre != null && mbc2ProgramsInDateGenre.isEmpty()) {
            llMbc2NoMovies.setVisibility(View.VISIBLE);
        } else {
            llMbc2NoMovies.setVisibility(View.GONE);
        }

        if (mbcMaxProgramsInDateGenre != null && mbcMaxProgramsInDateGenre.isEmpty()) {
            llMbcMaxNoMovies.setVisibility(View.VISIBLE);
        } else {
            llMbcMaxNoMovies.setVisibility(View.GONE);
        }

        // A LayoutManager can belong to only one RecyclerView, so each list gets its own, created
        // anew on every call.
        LinearLayoutManager llMbc2 = new LinearLayoutManager(getActivity());
        LinearLayoutManager llMbcMax = new LinearLayoutManager(getActivity());
        rvMbc2.setLayoutManager(llMbc2);
        rvMbcMax.setLayoutManager(llMbcMax);

        // A missing day list on either channel empties both lists and shows the service message
        // instead.
        if (mbcMaxProgramsInDateGenre != null && mbc2ProgramsInDateGenre != null) {

            // Sorted with ProgramsComparator before binding; scrollToTheMovieToBePlayed uses
            // positions in these sorted lists.
            Collections.sort(mbcMaxProgramsInDateGenre, new ProgramsComparator());
            Collections.sort(mbc2ProgramsInDateGenre, new ProgramsComparator());

            // New adapters are created on each call rather than updating the old ones with new
            // data.
            mbcMaxProgramsAdapter = new ProgramsAdapter(getActivity(), mbcMaxProgramsInDateGenre, Configuration.MBC_CHANNEL.MBC_MAX_MEA);
            mbc2ProgramsAdapter = new ProgramsAdapter(getActivity(), mbc2ProgramsInDateGenre, Configuration.MBC_CHANNEL.MBC2_MEA);

            rvMbcMax.setAdapter(mbcMaxProgramsAdapter);
            rvMbc2.setAdapter(mbc2ProgramsAdapter);


            // The next code is to scroll the recycler view so it always start with the movies that is already started and is being played.

            SimpleDateFormat sdf = new SimpleDateFormat("d/MM/yyyy");

            // Formatting and re-parsing "now" drops the time of day, giving midnight in the
            // default zone, so it can equal a date built from a "d/MM/yyyy" string; auto-scroll
            // happens only for today's unfiltered view.
            String strToday = sdf.format(new Date());
            try {
                Date today = sdf.parse(strToday);

                if (genreFilter.equals(getResources().getString(R.string.show_all)) && date.equals(today)) {
                    scrollToTheMovieToBePlayed();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            // Clearing both adapters removes the previous day's items from the screen.
            rvMbcMax.setAdapter(null);
            rvMbc2.setAdapter(null);
            Toast.makeText(getActivity(), getResources().getString(R.string.service_not_available), Toast.LENGTH_LONG).show();
        }


    }


    /**
     * Opens the week popup first, because that fills tvWeekDays, and only then highlights the
     * stored day index in it.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llDate) {
            showWeekPopup();
            highlightTheSelectedDay(mApplication.getLastSelectedDayIndex());
        }
    }

    /**
     * The popup height is 7/20 of the fragment view's height in integer math: a 800 px view gives
     * 800*7/20 = 280 px. The popup is kept in window so tvOnClickListener can dismiss it.
     */
    private void showWeekPopup() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.popup_dialog, null);

        window = new PopupDialog(v, ViewGroup.LayoutParams.MATCH_PARENT, getView().getHeight() * 7 / 20);

        window.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);

        rlDimmed.setVisibility(View.VISIBLE);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rlDimmed.setVisibility(View.GONE);
            }
        });

        if (weekDaysList != null && weekDaysList.size() > 0) {
            setDateTextViews(v);
        }

    }

    /**
     * Binds the seven cells in order; index 0 gets the "today" prefix, each id becomes its index
     * for the day-click handler, and each tag holds the raw "d/MM/yyyy" string. With fewer than
     * seven grouped days, get(i) throws, which shows an error toast and stops, leaving the later
     * cells without listeners.
     */
    private void setDateTextViews(View v) {
        tvWeekDays[0] = (TextView) v.findViewById(R.id.tvToday);
        tvWeekDays[1] = (TextView) v.findViewById(R.id.tvDay1);
        tvWeekDays[2] = (TextView) v.findViewById(R.id.tvDay2);
        tvWeekDays[3] = (TextView) v.findViewById(R.id.tvDay3);
        tvWeekDays[4] = (TextView) v.findViewById(R.id.tvDay4);
        tvWeekDays[5] = (TextView) v.findViewById(R.id.tvDay5);
        tvWeekDays[6] = (TextView) v.findViewById(R.id.tvDay6);

        for (int i = 0; i < 7; i++) {
            try {

                if (i == 0)
                    tvWeekDays[i].setText(getResources().getString(R.string.today) + " " + Utilities.formatWeekDaysToShow(weekDaysList).get(i));
                else
                    tvWeekDays[i].setText(Utilities.formatWeekDaysToShow(weekDaysList).get(i));

                tvWeekDays[i].setOnClickListener(tvOnClickListener);
                tvWeekDays[i].setId(i);
                tvWeekDays[i].setTag(weekDaysList.get(i));

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Same labelling as setDateLabelWithTodayDate but for a given "d/MM/yyyy" string; a parse
     * failure leaves the old labels unchanged.
     */
    private void setDateLabel(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("d/MM/yyyy");
            Date newDate = format.parse(date);

            SimpleDateFormat dayFormat = new SimpleDateFormat("d");
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");

            String day = dayFormat.format(newDate);
            String month = monthFormat.format(newDate);

            tvDay.setText(day);
            tvMonth.setText(month);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares "HH:mm" strings, which order correctly because the hours are zero-padded 24-hour
     * values. With start "20:00", end "22:00" and now "21:15", "20:00" < "21:15" < "22:00", so
     * that index is kept. The last match wins, and with no match the position stays 0. Strict
     * comparisons skip a program at its exact start minute, and an end such as "01:00" after a
     * late start is never greater than the current time.
     */
    private void scrollToTheMovieToBePlayed() {
        int mbc2MoviesPlayed = 0;
        int mbcMaxMoviesPlayed = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        String currentTime = sdf.format(new Date());

        for (int i = 0; i < mbc2ProgramsInDateGenre.size(); i++) {
            AppProgram appProgram = mbc2ProgramsInDateGenre.get(i);
            if (appProgram.getStartTime().compareToIgnoreCase(currentTime) < 0 && appProgram.getEndTime().compareToIgnoreCase(currentTime) > 0) {
                mbc2MoviesPlayed = i;
            }
        }

        for (int i = 0; i < mbcMaxProgramsInDateGenre.size(); i++) {
            AppProgram appProgram = mbcMaxProgramsInDateGenre.get(i);
            if (appProgram.getStartTime().compareToIgnoreCase(currentTime) < 0 && appProgram.getEndTime().compareToIgnoreCase(currentTime) > 0) {
                mbcMaxMoviesPlayed = i;
            }
        }

        rvMbc2.scrollToPosition(mbc2MoviesPlayed);
        rvMbcMax.scrollToPosition(mbcMaxMoviesPlayed);
    }

    /**
     * This method groups programs by starting date so it will be easy to get the day's programs
     */

    private void groupPrograms() {

        // For each program it adds its genres, then makes one copy per timing carrying that
        // timing's first day time, converted to the device zone and filed under its local start
        // date in the timing's channel map. Timings on other channels are dropped. It then
        // publishes both maps to the application and lists the days.
        if (mApplication.getProgramsList() != null) {

            for (int i = 0; i < mApplication.getProgramsList().size(); i++) {
                AppProgram item = mApplication.getProgramsList().get(i);

                saveGenres(item);

                for (AppProgramTiming appProgramTiming : item.getArrayTimings()) {

                    // One copy per timing lets each entry carry its own start and end fields while
                    // keeping the other program details.
                    AppProgram newItem = new AppProgram(
                            item.getGuid(),
                            item.getTitle(),
                            item.getLink(),
                            item.getDescription(),
                            item.getCategory(),
                            item.getThumbnailImage(),
                            item.getMainImage(),
                            item.getTrailer(),
                            item.getVideo(),
                            item.getGenres(),
                            item.getGenresAr(),
                            item.getArrayTimings()

                    );

                    newItem.setStartDate(appProgramTiming.getStrStartDate());

                    // Only the first entry of a timing's day times is used; any later entries are
                    // ignored, and an empty list throws here.
                    newItem.setStartTime(appProgramTiming.getArrayDayTimes().get(0).getStrStartTime());
                    newItem.setEndTime(appProgramTiming.getArrayDayTimes().get(0).getStrEndTime());

                    String strDateStart = newItem.getStartDate() + " " + newItem.getStartTime();
                    // The end string takes the start's date, because a timing carries only one
                    // date; an end before the start falls on the next day.
                    String strDateEnd = newItem.getStartDate() + " " + newItem.getEndTime();

                    SimpleDateFormat sourceFormat = new SimpleDateFormat("d/MM/yyyy H:mm");
                    // The schedule strings are read as GMT wall-clock times.
                    sourceFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date parsedStart = null;
                    Date parsedEnd = null;
                    try {
                        // Parsing the date
                        parsedStart = sourceFormat.parse(strDateStart);
                        parsedEnd = sourceFormat.parse(strDateEnd);
                        // Start "23:00" and end "01:30" on the same date parse with the end first,
                        // so 86,400,000 ms (one day) is added, placing the end 2.5 hours after the
                        // start.
                        if (parsedEnd.before(parsedStart)) parsedEnd = new Date(parsedEnd.getTime() + 24 * 60 * 60 * 1000L);

                        //set the time to be GMT
                        newItem.setLongStartTimeGMT(parsedStart.getTime());
                        newItem.setLongEndTimeGMT(parsedEnd.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // Reformats both instants in the device zone; GMT 22:30 seen from a GMT+3 zone
                    // becomes 01:30 on the next day, so the entry is grouped under that next date.
                    TimeZone tz = TimeZone.getDefault();

                    SimpleDateFormat dateFormat = new SimpleDateFormat("d/MM/yyyy");
                    dateFormat.setTimeZone(tz);
                    String tempStartDate = dateFormat.format(parsedStart);
                    String tempEndDate = dateFormat.format(parsedEnd);

                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    timeFormat.setTimeZone(tz);
                    String tempStartTime = timeFormat.format(parsedStart);
                    String tempEndTime = timeFormat.format(parsedEnd);

                    newItem.setStartDate(tempStartDate);
                    newItem.setEndDate(tempEndDate);
                    newItem.setStartTime(tempStartTime);
                    newItem.setEndTime(tempEndTime);


                    Date startDateAfterLocal;
                    Date endDateAfterLocal;
                    try {

                        // Re-parses the local strings with the GMT-zoned format, so these values
                        // are local wall-clock times stored as if they were GMT: local 01:30
                        // becomes the millis of 01:30 GMT. They differ from the GMT values by the
                        // zone offset.
                        startDateAfterLocal = sourceFormat.parse(tempStartDate + " " + tempStartTime);
                        endDateAfterLocal = sourceFormat.parse(tempEndDate + " " + tempEndTime);

                        newItem.setLongStartTime(startDateAfterLocal.getTime());
                        newItem.setLongEndTime(endDateAfterLocal.getTime());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The grouping key is the local start date, converted the same way
                    // showDayPrograms converts its date, so lookups find this key.
                    Date date = Utilities.convertStringToDate(newItem.getStartDate(), "d/MM/yyyy");

                    if (appProgramTiming.getChannel() == Configuration.MBC_CHANNEL.MBC2_MEA) {
                        if (hmMbc2Programs.containsKey(date)) {
                            hmMbc2Programs.get(date).add(newItem);

                        } else {
                            // The field is reused as a temporary for each new day bucket and ends
                            // up pointing at the last bucket created.
                            mbc2List = new ArrayList<AppProgram>();
                            mbc2List.add(newItem);
                            hmMbc2Programs.put(date, mbc2List);

                        }

                    } else if (appProgramTiming.getChannel() == Configuration.MBC_CHANNEL.MBC_MAX_MEA) {
                        if (hmMbcMaxPrograms.containsKey(date)) {
                            hmMbcMaxPrograms.get(date).add(newItem);

                        } else {
                            mbcMaxList = new ArrayList<AppProgram>();
                            mbcMaxList.add(newItem);
                            hmMbcMaxPrograms.put(date, mbcMaxList);

                        }
                    }
                }

            }

            // Published so other screens can read the same grouped maps from the application.
            mApplication.setHmMbc2Programs(hmMbc2Programs);
            mApplication.setHmMbcMaxPrograms(hmMbcMaxPrograms);

            // The day list comes from the second channel's map keys only, so a date with programs
            // on the first channel alone never appears in the week popup.
            if (hmMbcMaxPrograms != null && hmMbcMaxPrograms.size() > 0) {

                for (Date day : hmMbcMaxPrograms.keySet()) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d/MM/yyyy");
                    try {
                        String strDay = simpleDateFormat.format(day);

                        weekDaysList.add(strDay);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Adds each genre under its capitalized name unless genresList already contains an equal
     * Genre, as decided by Genre's equals. The capitalization doesn't affect filtering, because
     * showDayPrograms lowercases both sides.
     */
    private void saveGenres(AppProgram item) {
        for (String strGenre : item.getGenres()) {
            Genre genre = new Genre(Utilities.capitalizeFirstLetter(strGenre),false);
            if (!mApplication.getGenresList().contains(genre)) {
                mApplication.getGenresList().add(genre);
            }
        }
    }

    /**
     * Colors the cell at the stored index as selected and every other cell with the normal
     * background; all seven cells must already be bound by setDateTextViews.
     */
    private void highlightTheSelectedDay(int selectedDayIndex) {
        for (int i = 0; i < tvWeekDays.length; i++) {
            if (i == selectedDayIndex) {
                tvWeekDays[i].setBackgroundColor(getResources().getColor(R.color.mbcmaxcirclecolor));
            } else {
                tvWeekDays[i].setBackgroundColor(getResources().getColor(R.color.dateDialogItemBackground));
            }
        }
    }

    /**
     * Stores the tapped cell's index and date string, then shows that day with no genre filter and
     * resets the stored genre index to 0. Changing the day therefore always clears the genre
     * filter before the popup closes and the label is updated.
     */
    OnClickListener tvOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            mApplication.setLastSelectedDayIndex(view.getId());
            String date = (String) view.getTag();
            mApplication.setLastSelectedDate(date);

            showDayPrograms(Utilities.convertStringToDate(date, "d/MM/yyyy"), getResources().getString(R.string.show_all));
            mApplication.setLastSelectedGenre(0);

            window.dismiss();

            setDateLabel(date);
        }
    };

    /**
     * Fetches all programs off the UI thread into the application object; onPostExecute then runs
     * on the UI thread to update the views.
     */
    class GetPrograms extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            mApplication.setProgramsList(Services.getInstance().getAllPrograms());
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            // Mirrors the first-visit branch of onActivityCreated: reveal the date bar, group the
            // programs and label the earliest day.
            if (mApplication.getProgramsList() != null && mApplication.getProgramsList().size() > 0) {
                progressBar.setVisibility(View.GONE);
                llDate.setVisibility(View.VISIBLE);
                imgArrow.setVisibility(View.VISIBLE);

                groupPrograms();
                setDateLabelWithTodayDate();
                // Grouping always happens, but the day is shown and stored only while the fragment
                // is visible; otherwise the lists stay empty until a day or filter is chosen.
                if (isVisible()) {
                    showDayPrograms(Utilities.convertStringToDate(weekDaysList.get(0),
                            "d/MM/yyyy"), getActivity().getResources().getString(R.string.show_all));
                    mApplication.setLastSelectedDate(weekDaysList.get(0));
                }
            } else {
                // On an empty or missing result only the spinner is hidden, so the date bar stays
                // hidden and no day can be picked.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
            }
        }
    }
}
