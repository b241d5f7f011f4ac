/*
 * Shows the detail screen for one program, which is passed in the fragment arguments under
 * "program". The screen shows its image, channel styling, date and time, description, a trailer
 * button and up to six related programs drawn from the application's two per-channel schedules.
 * Four action labels lead to chat, a reminder screen, a list of friends who marked the program
 * watched, and a Facebook "watching" story. All four first require a Facebook-backed user profile.
 * The options menu adds the program to the watchlist, optionally with a calendar event, by passing
 * through checkIfMovieNotExistInWatchList, one of two lazily built dialogs, addProgramToReminder
 * and addProgramToWatchlist. Parse "WatchedMovie" rows link a user id to a program guid; they are
 * written after a share attempt and read to find watching friends.
 */
package com.nordatec.apps.android.mbcguide;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnonix.mbcmovieguide.adapters.RelatedProgramsAdapter;
import com.ixnonix.mbcmovieguide.adapters.WhoIsWatchingAdapter;
import com.ixnonix.mbcmovieguide.data.AGTUserProfile;
import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.ixnonix.mbcmovieguide.data.Friend;
import com.ixnonix.mbcmovieguide.data.ProgramProvider;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.ixnonix.mbcmovieguide.helpers.Configuration;
import com.ixnonix.mbcmovieguide.helpers.ExpandableHeightGridView;
import com.ixnonix.mbcmovieguide.helpers.ProgramsComparator;
import com.ixnonix.mbcmovieguide.helpers.ResizableImageView;
import com.ixnonix.mbcmovieguide.helpers.Utilities;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the program, the merged schedule, and the dialog and calendar state for one screen. The
 * program is read in onCreateView, and the handlers below read it from the field afterwards.
 */
public class FragmentProgramDetails extends Fragment {

    /**
     * Screen name sent with the analytics screen-view hit from both onCreateView and onResume.
     */
    private String screenName = "ProgramDetails";
    private Tracker mTracker;

    MyApplication mApplication;
    ProgressBar progressBar;
    View line;
    ImageButton btnTrailer;
    ImageView imgChannelLogo;
    ResizableImageView imgProgram;
    TextView tvDesc, tvProgramName, tvShowDate, tvProgramTime, tvRelatedLabel;
    TextView tvChatRoom, tvWhoIsWatching, tvRingABell, tvWatchingNow;
    LinearLayout lnrActions;
    ExpandableHeightGridView gvRelated;
    RelatedProgramsAdapter adapter;
    AppProgram program;
    ArrayList<AppProgram> relatedProgramsList;
    /**
     * Schedule of both channels keyed by date. As a TreeMap it iterates in ascending date order,
     * so related programs are collected from the earliest day first.
     */
    public Map<Date, ArrayList<AppProgram>> mapPrograms;
    /**
     * Request code passed to requestPermissions for the calendar permissions and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Each dialog is built on first use and reused on later opens, so its listeners and title text
     * are set once per fragment instance.
     */
    Dialog dialogAddToWatchList, dialogSetReminder;
    /**
     * Id of the calendar event from the last save, where -1 means none. It is a field, so its
     * value outlives a single addProgramToReminder call.
     */
    long eventId = -1;

    PublisherAdRequest adRequest;
    PublisherAdView mPublisherAdView;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_program_details, container, false);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            program = (AppProgram) bundle.get("program");
        }
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(program.getTitle());

        mApplication = (MyApplication)getActivity().getApplication();
        mTracker = mApplication.getDefaultTracker();
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Both channel maps are merged into one TreeMap. When both hold the same Date key, the
        // list from the second putAll replaces the first.
        mapPrograms = new TreeMap<>();
        mapPrograms.putAll(mApplication.getHmMbcMaxPrograms());
        mapPrograms.putAll(mApplication.getHmMbc2Programs());

        // initViews runs after mapPrograms is filled because it builds the related-programs grid
        // from it.
        initViews(view);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's watchlist item, dropping items the activity
        // or earlier fragments added.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_addtowatchlist, menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends the screen view each time the fragment resumes, including after Back from a screen
        // it launched.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Collects up to six programs that share the given program's first genre, skipping any with
     * the same title, into relatedProgramsList and returns that list. It returns null when the
     * program has no genres. With first genre "Drama", for example, days are walked in ascending
     * order, each day's list is sorted with ProgramsComparator, and the first six matching
     * programs are kept.
     */
    private ArrayList<AppProgram> getRelatedMovies(AppProgram program) {
        if(program.getGenres().size() > 0) {
            String firstGenre = program.getGenres().get(0);
            Collection<ArrayList<AppProgram>> arrayListCollection = mapPrograms.values();
            for (ArrayList<AppProgram> appPrograms : arrayListCollection) {
                // Sorts each day's list in place before scanning it, so matches within a day
                // follow ProgramsComparator order.
                Collections.sort(appPrograms, new ProgramsComparator());
                for (AppProgram appProgram : appPrograms) {
                    for (String genre : appProgram.getGenres()) {
                        if (firstGenre.equals(genre)) {
                            // The contains check keeps a program from being added twice, including
                            // when the method runs again on the same field list, as initViews
                            // does.
                            if (!program.getTitle().equals(appProgram.getTitle())
                                    && !relatedProgramsList.contains(appProgram)) {
                                relatedProgramsList.add(appProgram);
                            }
                        }
                        // The size check is repeated at each loop level, so reaching six ends the
                        // genre, program and day loops in turn.
                        if (relatedProgramsList.size() == 6) {
                            break;
                        }
                    }
                    if (relatedProgramsList.size() == 6) {
                        break;
                    }
                }
                if (relatedProgramsList.size() == 6) {
                    break;
                }
            }
            return relatedProgramsList;
        }
        return null;
    }

    private void initViews(View view) {
        mPublisherAdView = (PublisherAdView) view.findViewById(R.id.publisherAdView);
        adRequest = new PublisherAdRequest.Builder()
                .build();
        mPublisherAdView.loadAd(adRequest);
        progressBar = (ProgressBar) view.findViewById(R.id.pbProgramDetails);
        // Created here, before getRelatedMovies fills it, because that method appends to this
        // field.
        relatedProgramsList = new ArrayList<>();
        line = view.findViewById(R.id.line);
        btnTrailer = (ImageButton) view.findViewById(R.id.btnTrailer);
        imgProgram = (ResizableImageView) view.findViewById(R.id.imgProgram);
        imgChannelLogo = (ImageView) view.findViewById(R.id.imgChannelLogo);
        tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        tvProgramName = (TextView) view.findViewById(R.id.tvProgramName);
        tvShowDate = (TextView) view.findViewById(R.id.tvShowDate);
        tvProgramTime = (TextView) view.findViewById(R.id.tvProgramTime);
        tvRelatedLabel = (TextView) view.findViewById(R.id.tvRelatedLabel);
        tvChatRoom = (TextView) view.findViewById(R.id.tvChatRoom);
        tvWhoIsWatching = (TextView) view.findViewById(R.id.tvWhoIsWatching);
        tvRingABell = (TextView) view.findViewById(R.id.tvRingABell);
        tvWatchingNow = (TextView) view.findViewById(R.id.tvWatchingNow);
        tvChatRoom.setOnClickListener(tvChatRoomOnClick);
        tvWhoIsWatching.setOnClickListener(tvWhoIsWatchingOnClick);
        tvRingABell.setOnClickListener(tvRingABellOnClick);
        tvWatchingNow.setOnClickListener(tvWatchingNowOnClick);
        lnrActions = (LinearLayout) view.findViewById(R.id.llActions);
        gvRelated = (ExpandableHeightGridView) view.findViewById(R.id.gvRelated);
        gvRelated.setExpanded(true);
        // The grid gets an adapter only when at least one related program was found. Otherwise its
        // label is hidden.
        if(getRelatedMovies(program) != null && !getRelatedMovies(program).isEmpty()) {
            adapter = new RelatedProgramsAdapter(getActivity(), getRelatedMovies(program));
            gvRelated.setAdapter(adapter);
        } else {
            tvRelatedLabel.setVisibility(View.GONE);
        }

        // Loads the main image into imgProgram. The spinner is hidden whether the load fails or
        // succeeds.
        Glide.with( getActivity() )
                .load( program.getMainImage() )
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean b) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false leaves Glide to finish the request itself, setting the
                        // image or its error drawable on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into( imgProgram );

        // Channel styling comes from the first entry of the timing list, so that list must not be
        // empty. Channels other than these two keep the layout's defaults.
        if(program.getArrayTimings().get(0).getChannel() == Configuration.MBC_CHANNEL.MBC2_MEA) {
            line.setBackgroundResource(R.color.mbc2circlecolor);
            imgChannelLogo.setImageResource(R.drawable.mbc2_big_logo);
            tvProgramTime.setBackgroundResource(R.drawable.time_holder2_without_line);
        } else if(program.getArrayTimings().get(0).getChannel() == Configuration.MBC_CHANNEL.MBC_MAX_MEA) {
            line.setBackgroundResource(R.color.mbcmaxcirclecolor);
            imgChannelLogo.setImageResource(R.drawable.mbcmax_big_logo);
            tvProgramTime.setBackgroundResource(R.drawable.time_holdermax_without_line);
        }
        // Drops non-breaking spaces, then puts "Starring:" on its own line after a blank line, so
        // the cast reads as a separate paragraph.
        String desc = program.getDescription().replace("\u00a0", "");
        tvDesc.setText(desc.replace("Starring:", "\n\nStarring:\n"));

        // Parses the day/month/year start date and shows it as weekday, day and month name after
        // the show_date label. The program's own start date is used first, with the first timing's
        // date as the fallback. A parse failure is printed and leaves the date text unset.
        try {
            SimpleDateFormat format = new SimpleDateFormat("d/MM/yyyy");
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM");
            if (program.getStartDate() != null) {
                Date newDate = format.parse(program.getStartDate());
                String date = sdf.format(newDate);
                tvShowDate.setText(getResources().getString(R.string.show_date)
                        + " " + date);
            } else {
                Date newDate = format.parse(program.getArrayTimings().get(0).getStrStartDate());
                String date = sdf.format(newDate);
                tvShowDate.setText(getResources().getString(R.string.show_date)
                        + " " + date);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The program's own start time wins. Otherwise the first day-time of the first timing is
        // shown. In both cases " Local Time" is appended.
        if(program.getStartTime() != null) {
            tvProgramTime.setText(program.getStartTime() + " Local Time");
        } else {
            tvProgramTime.setText(program.getArrayTimings().get(0).getArrayDayTimes().get(0).getStrStartTime() + " Local Time");
        }
        tvProgramName.setText(program.getTitle());
        // The button is hidden for a null or empty trailer. The listener is still attached, but a
        // gone view receives no clicks.
        if(program.getTrailer() == null || program.getTrailer().equals("")) {
            btnTrailer.setVisibility(View.GONE);
        }
        btnTrailer.setOnClickListener(btnTrailerOnClick);
    }

    /**
     * Opens the trailer player activity with the trailer URL in the "videoUrl" extra.
     */
    View.OnClickListener btnTrailerOnClick = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            String videoUrl = program.getTrailer();
            Intent intent = new Intent( getActivity(), ActivityVideoTrailer.class );
            intent.putExtra( "videoUrl", videoUrl );
            startActivity( intent );
        }
    };

    /**
     * Opens chat comments for this program, or shows the login notice when no Facebook profile is
     * present.
     */
    View.OnClickListener tvChatRoomOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isUserLoggedInWithFacebook()) {
                launchChatCommentsFragment(program);
            } else {
                userHaveToLogin();
            }
        }
    };

    /**
     * Finds friends who marked this program watched. Parse WatchedMovie rows for this guid supply
     * user ids, stored as map keys, and getFacebookFriends intersects them with the friend list.
     * The progress bar stays shown until that request finishes or the query fails.
     */
    View.OnClickListener tvWhoIsWatchingOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isUserLoggedInWithFacebook()) {
                final HashMap<String, String> friendHashMap = new HashMap<String, String>();
                progressBar.setVisibility(View.VISIBLE);
                ParseQuery<ParseObject> query = ParseQuery.getQuery("WatchedMovie");
                query.whereEqualTo("MovieId", program.getGuid());
                query.findInBackground(new FindCallback<ParseObject>() {
                    public void done(List<ParseObject> objList, ParseException e) {
                        if (e == null) {
                            for (ParseObject obj : objList) {
                                // Only the keys matter here; the guid value simply makes the key
                                // present for the later get check.
                                friendHashMap.put(obj.getString("UserId"), program.getGuid());
                            }
                            getFacebookFriends(friendHashMap);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Log.d("score", "Error: " + e.getMessage());
                        }
                    }
                });
            } else {
                userHaveToLogin();
            }
        }
    };

    /**
     * Opens the reminder screen for this program after the same login check.
     */
    View.OnClickListener tvRingABellOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isUserLoggedInWithFacebook()) {
                launchRingABellFragment(program);
            } else {
                userHaveToLogin();
            }
        }
    };

    /**
     * Asks for confirmation before posting the watching story. Only the positive button posts; the
     * negative one just closes the dialog.
     */
    View.OnClickListener tvWatchingNowOnClick = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            if (isUserLoggedInWithFacebook()) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                postStoryOnFacebook();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.do_you_want_to_say_that_you_are_watching))
                        .setPositiveButton(getResources().getString(R.string.post_on_facebook), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.btnNo), dialogClickListener)
                        .show();
            } else {
                userHaveToLogin();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The watchlist item counts as handled whether or not anything is added. Other items fall
        // through to the default handling.
        if (item.getItemId() == R.id.action_add_to_watchlist) {
            // Built from the same program, start time and first-timing channel that
            // addProgramToWatchlist uses, so the lookup compares like with like.
            WatchListProgram watchListProgram = new WatchListProgram(program, program.getLongStartTime(), program.getArrayTimings().get(0).getChannel());
            if(checkIfMovieNotExistInWatchList(watchListProgram)) {
                openReminderDialog();
            }

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Returns true when the program is not in the saved watchlist. If it is present without a
     * calendar event (id -1), the set-reminder dialog is offered instead; if it is present with an
     * event, an already-exists toast is shown. Both of those cases return false. Matches use
     * WatchListProgram.equals.
     */
    private boolean checkIfMovieNotExistInWatchList(WatchListProgram watchListProgram) {
        // Configuration receives the activity as its context just before the watchlist is read.
        Configuration.setAppContext(getActivity());
        ArrayList<WatchListProgram> moviesList = new ArrayList<>();
        for(WatchListProgram program: ProgramProvider.getWatchlist()) {
            moviesList.add(program);
        }
        if(moviesList == null || moviesList.size() <= 0)
            return true;
        for(WatchListProgram program : moviesList) {
            if(program.equals(watchListProgram) && program.getCalendarEventId() == -1) {
                openSetReminderDialog();
                return false;
            } else if(program.equals(watchListProgram) && program.getCalendarEventId() != -1) {
                Toast.makeText(getActivity(), getResources().getString(R.string.movie_already_exist_in_watchlist), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Offers a calendar reminder for a program already on the watchlist. OK dismisses the dialog
     * and runs addProgramToReminder. Exceptions while building or showing the dialog are ignored.
     */
    void openSetReminderDialog() {
        try {
            if (dialogSetReminder == null) {
                dialogSetReminder = new Dialog(getActivity());
                dialogSetReminder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSetReminder.setContentView(R.layout.dialog_set_reminder);

                Button btnOk = (Button) dialogSetReminder.findViewById(R.id.btnOk);
                Button btnCancel = (Button) dialogSetReminder.findViewById(R.id.btnCancel);

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogSetReminder.dismiss();
                        addProgramToReminder();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogSetReminder.dismiss();
                    }
                });
            }

            dialogSetReminder.show();
        }
        catch (Exception ex) {

        }
    }

    /**
     * Confirms adding to the watchlist. With the box unchecked, the program is added with the -1
     * event id; with it checked, addProgramToReminder handles it and adds the entry once an event
     * is saved. The title falls back to the this_movie string when null.
     */
    void openReminderDialog() {
        try {
            if (dialogAddToWatchList == null) {
                dialogAddToWatchList = new Dialog(getActivity());
                dialogAddToWatchList.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogAddToWatchList.setContentView(R.layout.dialog_add_to_watchlist);

                Button btnOk = (Button) dialogAddToWatchList.findViewById(R.id.btnOk);
                Button btnCancel = (Button) dialogAddToWatchList.findViewById(R.id.btnCancel);
                TextView tvTitle = (TextView) dialogAddToWatchList.findViewById(R.id.tvTitle);
                final CheckBox cbReminder = (CheckBox) dialogAddToWatchList.findViewById(R.id.checkbox);

                String title = program.getTitle();
                if(title == null)
                    title = getString(R.string.this_movie);
                title += " " + getString(R.string.message_reminder_confirmation);

                tvTitle.setText(title);

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!cbReminder.isChecked()) {
                            addProgramToWatchlist(-1);
                        } else {
                            addProgramToReminder();
                        }

                        dialogAddToWatchList.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogAddToWatchList.dismiss();
                    }
                });
            }

            dialogAddToWatchList.show();
        }
        catch (Exception ex) {

        }
    }

    /**
     * Builds the event text, corrects the end time and saves a calendar event, or requests
     * calendar permissions first. The event id it gets decides whether the watchlist entry
     * follows.
     */
    void addProgramToReminder() {
        try {
            String title = program.getTitle();
            // The default label is used unless the first timing's channel is MBC_MAX_MEA.
            String channel = "MBC 2";
            if (program.getArrayTimings().get(0).getChannel() == Configuration.MBC_CHANNEL.MBC_MAX_MEA)
                channel = "MBC Max";

            String description =  getString(R.string.reminder_desc_watch)
                    + " " + title
                    + " " + getString(R.string.reminder_desc_on)
                    + " " + channel;

            String place = "";
            long startDate = program.getLongStartTimeGMT();
            long endDate = program.getLongEndTimeGMT();

            // An end before the start means the program crosses midnight, so the end moves one day
            // later. A start of 23:30 with an end of 00:30 on the same date becomes an end of
            // 00:30 the next day.
            if (endDate < startDate) {
                endDate = addDays(new Date(endDate), 1).getTime();
            }

            String timezone = TimeZone.getDefault().getID();
            // The request runs only when both permissions are missing. After it, eventId keeps its
            // earlier value, and onRequestPermissionsResult runs this method again once permission
            // is granted.
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CALENDAR},
                        REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                eventId = Configuration.saveEvent(getActivity(), title, description, place, startDate, endDate, 30, timezone);
            }

            // The watchlist entry is added only when an event id other than the -1 sentinel is
            // held. Any exception in this method ends it with the error message.
            if (eventId != -1) {
                Toast.makeText(getActivity(), getResources().getString(R.string.message_reminder_set), Toast.LENGTH_LONG).show();
                addProgramToWatchlist(eventId);
            }
        }
        catch (Exception ex) {
            Toast.makeText(getActivity(), getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the program with the given calendar event id (-1 for none) through ProgramProvider and
     * confirms with a toast. Failures are only printed.
     */
    void addProgramToWatchlist(long eventId) {
        try {
            WatchListProgram watchListProgram = new WatchListProgram(program, program.getLongStartTime(), program.getArrayTimings().get(0).getChannel());
            watchListProgram.setCalendarEventId(eventId);
            ProgramProvider.addProgramToWatchlist(watchListProgram);
            Toast.makeText(
                    getActivity(),
                    getResources().getString(R.string.movie_added_successfully_to_watchlist),
                    Toast.LENGTH_LONG
            ).show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. A grant reruns addProgramToReminder; a denial
        // shows the calendar issue message.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addProgramToReminder();
            } else {
                Toast.makeText(getActivity(), getString(R.string.add_event_to_calendar_issue), Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Shifts a date by whole days using the default calendar and time zone. With days = 1, 00:30
     * on one day becomes 00:30 on the next; a negative count moves the date back.
     */
    public static Date addDays(Date date, int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }

    /**
     * Fetches up to 5000 friends from the Graph API, each with id, name and a 400x400 picture URL.
     * It keeps those whose id is a key in hashMap, then shows them in a dialog or shows a "no one
     * watched" toast.
     */
    private void getFacebookFriends(final HashMap<String, String> hashMap) {
        final ArrayList<Friend> friendsList = new ArrayList<>();
        final ArrayList<Friend> watchedList = new ArrayList<>();
        Bundle params = new Bundle();
        params.putString("fields", "id, name, picture.width(400).height(400)");
        params.putString("limit", "5000");

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        new GraphRequest(accessToken, "/me/friends",  params, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONArray arrayOfUsersInFriendListObject = response
                                    .getJSONObject().getJSONArray("data");
                            for (int i = 0; i < arrayOfUsersInFriendListObject
                                    .length(); i++) {
                                JSONObject user = arrayOfUsersInFriendListObject
                                        .getJSONObject(i);

                                Friend friend = new Friend(user.getString("id"),
                                        user.getString("name"), user.getJSONObject("picture").getJSONObject("data").getString("url"));
                                friendsList.add(friend);
                            }
                            for(Friend friend : friendsList) {
                                // A friend counts as watching when their Graph id equals a UserId
                                // from a WatchedMovie row. Rows for ids A and C, with friends A, B
                                // and C, give A and C.
                                if(hashMap.get(friend.id) != null) {
                                    watchedList.add(friend);
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            if(watchedList.size() > 0) {
                                showWhoIsWatchingDialog(watchedList);
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_one_watched), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException | NullPointerException e) {
                            // A failed request has no JSON body.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
                        }
                    }
                }).executeAsync();
    }

    private void userHaveToLogin() {
        Toast.makeText(getActivity(), getResources()
                        .getString(R.string.please_login_with_facebook_to_access_this_feature),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts an Open Graph video.watches story for this program's link and title, then records the
     * watch in Parse. If the profile has no Facebook id, the id is taken from the second-to-last
     * path segment of the photo URL, so a path ending "/42/picture" gives "42".
     */
    private void postStoryOnFacebook() {
        final AGTUserProfile userProfile = MyApplication.GetUserAccountData(getActivity());
        if(userProfile.getFacebookId() == null || userProfile.getFacebookId().equals("")) {
            String[] temp = userProfile.getPhotoUrl().split("/");
            String facebookId = temp[temp.length - 2];
            userProfile.setFacebookId(facebookId);
        }
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", "video.movie")
                .putString("og:url", program.getLink())
                .putString("og:title", program.getTitle())
                .build();

        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("video.watches")
                .putObject("video.watches", object)
                .putString("fb:explicitly_shared", "true")
                .putString("movie", program.getLink())
                .build();

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("video.watches")
                .setAction(action)
                .build();

        // Both success and error record the watch through isWatchingNow; only cancel does nothing.
        ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                isWatchingNow(userProfile);
                Toast.makeText(getActivity(), getResources().getString(R.string.you_watched_this_movie), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                isWatchingNow(userProfile);
                Toast.makeText(getActivity(), getResources().getString(R.string.this_movie_cannot_be_shared_on_facebook), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds a WatchedMovie row for this user and program when the fragment is visible and the
     * device is connected. Otherwise, including when the fragment is merely hidden, the
     * no-connection message is shown.
     */
    private void isWatchingNow(final AGTUserProfile userProfile) {
        if(isVisible() && Utilities.AppIsConnected(getActivity())) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("WatchedMovie");
            query.whereEqualTo("UserId", userProfile.getFacebookId());
            query.whereEqualTo("MovieId", program.getGuid());
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> objList, ParseException e) {
                    // A new row is saved only when the lookup succeeded and none exists for this
                    // user and movie, which keeps one WatchedMovie row per pair.
                    if (e == null && objList.isEmpty()) {
                        progressBar.setVisibility(View.VISIBLE);
                        ParseObject obj = new ParseObject("WatchedMovie");
                        obj.put("UserId", userProfile.getFacebookId());
                        obj.put("MovieId", program.getGuid());
                        obj.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        } else {
            Utilities.ShowNoConnMsg(getActivity());
        }
    }

    /**
     * A user counts as logged in when a stored profile exists and reports isFacebook.
     */
    private boolean isUserLoggedInWithFacebook() {
        AGTUserProfile userProfile = MyApplication.GetUserAccountData(getActivity());
        return (userProfile != null && userProfile.isFacebook());
    }

    /**
     * Replaces the content container with the ring-a-bell fragment for the program. The
     * transaction is added to the back stack so Back returns to this screen.
     */
    private void launchRingABellFragment(AppProgram appProgram) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        Fragment ringABellFragment = new FragmentRingABell();
        Bundle bundle = new Bundle();
        bundle.putParcelable("program", appProgram);
        ringABellFragment.setArguments(bundle);
        transaction.replace(R.id.container_body, ringABellFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Lists the given friends in a new untitled dialog that the cancel image dismisses.
     */
    private void showWhoIsWatchingDialog(ArrayList<Friend> watchedList) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_who_is_watching);

        ListView lvWhoIsWatching = (ListView) dialog.findViewById(R.id.lvWhoIsWatching);
        WhoIsWatchingAdapter adapter = new WhoIsWatchingAdapter(getActivity(), watchedList);
        lvWhoIsWatching.setAdapter(adapter);

        ImageView imgCancel = (ImageView) dialog.findViewById(R.id.imgCancel);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Works like launchRingABellFragment but opens the chat comments fragment, also on the back
     * stack.
     */
    private void launchChatCommentsFragment (AppProgram appProgram) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        Fragment chatCommentsFragment = new FragmentChatComments();
        Bundle bundle = new Bundle();
        bundle.putParcelable("program", appProgram);
        chatCommentsFragment.setArguments(bundle);
        transaction.replace(R.id.container_body, chatCommentsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
