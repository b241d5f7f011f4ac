/*
 * Shows one movie's details screen. It takes a serialized movie from the launching intent, fills
 * the views from it at once, then fetches the full record from the backend and fills them again
 * with the response. bindMovieDetails is the single place that turns the current movie field into
 * view state, so it clears the genre and tag views it adds before adding them again. A menu button
 * opens a popup placed at a screen point captured on focus change; from it the movie can be
 * shared, opened in a browser, or added to the device calendar after a calendar permission check.
 * Signed-in users can also add the movie to a server-side watchlist or open its chat.
 */
package com.belvarex.mbcmovieguide.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;

import com.belvarex.mbcmovieguide.application.MBCMovieGuideApp;
import com.belvarex.mbcmovieguide.utils.GlobalFunctions;
import com.belvarex.mbcmovieguide.utils.LocalFunctions;
import com.belvarex.mbcmovieguide.utils.Prefs;
import com.google.android.flexbox.FlexboxLayout;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import adapters.CastAdapter;

import models.Movie;
import models.MovieSummary;
import models.WatchlistRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import api.ApiClient;
import api.MovieApi;

import res.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The public fields are shared state between the binding code, the popup, the permission callback
 * and the network callbacks.
 */
public class MovieDetails extends BaseActivity {

    /**
     * Holds this activity so lambdas and anonymous callbacks can pass it as a context without
     * qualifying MovieDetails.this.
     */
    public Activity activity;
    /**
     * Intent key under which the launcher stores the Movie as a Serializable; loadMovieDetails
     * reads the movie's ID without a null check, so the extra must be present.
     */
    public static final String EXTRA_MOVIE_DETAILS = "MOVIE_DETAILS";
    /**
     * Intent key for a channel type string; only the value "10" selects the alternate logo and
     * backgrounds, and any other value or a missing extra gives the default look.
     */
    public static final String EXTRA_CHANNEL_TYPE = "CHANNEL_TYPE";
    /**
     * Reset to false in the watchlist callback paths that hide the progress overlay.
     */
    public boolean watchlistInProgress = false;
    public Prefs prefs;
    public ImageLoader imageLoader;

    //---------- Views
    public RelativeLayout loadingOverlay, progressOverlay;
    public ImageView posterImage, arrowIcon, channelLogo, backdropImage;
    public LinearLayout backButton, menuButton, channelContainer;
    public TextView titleView, timeView, durationView, dateView, originalTitleView, castSectionTitle, genresTitle, tagsTitle;
    public RecyclerView castList;
    public FlexboxLayout genresLayout, tagsLayout;
    public SwipeRefreshLayout refreshLayout;
    public Button watchlistButton, chatButton;

    //---------- Others
    public Point anchorPoint;
    /**
     * Built in bindMovieDetails; the two share the same channel-dependent placeholder and differ
     * only in the second argument passed to getImageOptions.
     */
    public DisplayImageOptions posterOptions, roundedPosterOptions;
    /**
     * Starts as the intent copy and is replaced by the response body after each successful detail
     * load.
     */
    public Movie movie;
    /**
     * Set to English in bindMovieDetails and read again by addToCalendar, so the calendar path
     * relies on a bind having run with a non-null movie.
     */
    public Locale locale;
    public CastAdapter castAdapter;
    public Call<ArrayList<MovieSummary>> listCall;
    /**
     * Reassigned on every load, including pull-to-refresh and retries.
     */
    public Call<Movie> detailsCall;
    public Call<Void> watchlistCall;
    public MovieApi apiService;
    /**
     * Created in bindMovieDetails and handed to the permission check started from the popup's
     * calendar row.
     */
    public PermissionListener permissionListener;
    /**
     * A new popup is created each time the menu opens; share, reviews and addToCalendar dismiss
     * whichever one is current.
     */
    public PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        activity = MovieDetails.this;
        LocalFunctions.setScreenName(MovieDetails.this, "Movie details View");
        prefs = Prefs.getInstance(this);
        GlobalFunctions.setstatusbar(getWindow(), this);
        // Read before the binds because both bindMovieDetails and loadMovieDetails work from this
        // field.
        movie = (Movie) getIntent().getSerializableExtra(EXTRA_MOVIE_DETAILS);
        bindViews();
        // Fills the screen from the intent copy straight away, before any network result.
        bindMovieDetails();
        // Its success callback runs bindMovieDetails a second time with the server's movie.
        loadMovieDetails();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Recomputes the menu button's screen position on every focus change; openSharePopup reads
        // anchorPoint, so the menu depends on this having run at least once, which happens when
        // the window first gains focus.
        int location[] = new int[2];
        LinearLayout menuButton = findViewById(R.id.movie_details_menu);
        menuButton.getLocationOnScreen(location);
        anchorPoint = new Point();
        anchorPoint.x = location[0];
        anchorPoint.y = location[1];
        // Opening the menu shows loadingOverlay and the focusable popup then takes focus; when the
        // popup is dismissed the activity window regains focus and the overlay is hidden here.
        if (hasFocus)
            loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Looks up every view once; it must run before bindMovieDetails and loadMovieDetails, which
     * use these fields without null checks.
     */
    private void bindViews() {
        posterImage = findViewById(R.id.movie_details_poster);
        channelLogo = findViewById(R.id.movie_details_channel_logo);
        backdropImage = findViewById(R.id.movie_details_backdrop);
        arrowIcon = findViewById(R.id.movie_details_arrow);
        backButton = findViewById(R.id.movie_details_back);
        menuButton = findViewById(R.id.movie_details_menu);
        genresLayout = findViewById(R.id.movie_details_genres);
        tagsLayout = findViewById(R.id.movie_details_tags);
        channelContainer = findViewById(R.id.movie_details_channel_container);
        titleView = findViewById(R.id.movie_details_title);
        timeView = findViewById(R.id.movie_details_time);
        durationView = findViewById(R.id.movie_details_duration);
        dateView = findViewById(R.id.movie_details_date);
        originalTitleView = findViewById(R.id.movie_details_original_title);
        castSectionTitle = findViewById(R.id.movie_details_cast_title);
        genresTitle = findViewById(R.id.movie_details_genres_title);
        tagsTitle = findViewById(R.id.movie_details_tags_title);
        watchlistButton = findViewById(R.id.movie_details_watchlist);
        chatButton = findViewById(R.id.movie_details_chat);
        castList = findViewById(R.id.movie_details_cast);
        loadingOverlay = findViewById(R.id.movie_details_loading_overlay);
        progressOverlay = findViewById(R.id.activity_movie_details_rl_progress_overlay);
        refreshLayout = findViewById(R.id.movie_details_refresh);
    }

    /**
     * Turns the current movie into view state; it runs from onCreate and again after each
     * successful fetch, so each step either overwrites earlier state or removes views it added
     * before. With a null movie only the refresh listener is set.
     */
    private void bindMovieDetails() {
        //---------- Get the channel type
        String channelType = getIntent().getStringExtra(EXTRA_CHANNEL_TYPE);

        //---------- Toggling on pull down to refresh
        refreshLayout.setOnRefreshListener(() -> loadMovieDetails());

        // The logo and backgrounds follow the intent's channel type, while the image placeholders
        // below follow the movie's own channel type, so the two sources can differ.
        if (movie != null) {
            //---------- Channel logo
            if (channelType != null && channelType.equals("10")) {
                channelLogo.setImageResource(R.drawable.movie_details_channel_logo_channel10);
                backdropImage.setForeground(getDrawable(R.drawable.channel_icon_gradient_bottom_channel10));
                channelContainer.setBackgroundResource(R.drawable.channel_movie_background_channel10);

            } else {
                channelLogo.setImageResource(R.drawable.movie_details_channel_logo_default);
                backdropImage.setForeground(getDrawable(R.drawable.channel_icon_gradient_bottom_default));
                channelContainer.setBackgroundResource(R.drawable.channel_movie_background_default);
            }
            // The title is chosen by app language at click time, the Arabic title for "ar" and the
            // default title otherwise; addToWatchlist sends only the ID and uses the title for the
            // confirmation text.
            watchlistButton.setOnClickListener(v -> {
                String movieTitle = "";
                if (Prefs.getInstance(MovieDetails.this.activity).getAppLang().equals("ar"))
                    movieTitle = movie.getTitleAr();
                else
                    movieTitle = movie.getTitle();
                addToWatchlist(movie.getId(), movieTitle);
            });

            //---------- Initializing Image Loader & Options
            boolean isChannel10 = movie.getChannelType().equals("10");
            // movie.getChannelType() must be non-null since equals is called on it; "10" picks the
            // alternate placeholder drawable.
            imageLoader = GlobalFunctions.getImageLoader(this);
            posterOptions = GlobalFunctions.getImageOptions(isChannel10 ? R.drawable.movie_grid_placeholder_channel10 : R.drawable.movie_grid_placeholder_default, 0);
            roundedPosterOptions = GlobalFunctions.getImageOptions(isChannel10 ? R.drawable.movie_grid_placeholder_channel10 : R.drawable.movie_grid_placeholder_default, 40);

            //---------- Change color of status bar to be more light in color
            Window window = activity.getWindow();
            // The translucent flag must be cleared and system bar backgrounds drawn, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.white));

            //---------- Initializing Calendar permission
            permissionListener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    //---------- Declaring title
                    String movieTitle = "";
                    //---------- Checking for application language
                    if (prefs.getAppLang().equals("ar"))
                        movieTitle = movie.getTitleAr();
                    else
                        movieTitle = movie.getTitle();
                    // Passes the release timestamp as the start and the duration text as the end
                    // argument; addToCalendar turns that duration into an end time.
                    addToCalendar(movie.getReleaseDate(), movie.getDuration(), movieTitle);
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    // On denial nothing is written to the calendar; only a toast appears.
                    Toast.makeText(MovieDetails.this, getString(R.string.permission_denied_message), Toast.LENGTH_SHORT).show();
                }
            };

            //---------- Setting OnClickListener for return icon to close activity
            backButton.setOnClickListener(v -> finish());

            //---------- Checking the application language to display the right title
            if (prefs.getAppLang().equals("ar")) {
                //---------- Reversing the "<" icon if arabic
                arrowIcon.setRotation(180);
                // Arabic mode flips the back arrow above and uses the Arabic title pair here.
                titleView.setText(movie.getTitleAr());
                originalTitleView.setText(movie.getOriginalTitleAr());
            } else {
                titleView.setText(movie.getTitle());
                originalTitleView.setText(movie.getOriginalTitle());
            }

            //---------- Loading the movie poster and backdrop
            imageLoader.displayImage(movie.getPosterUrl().trim(), posterImage, posterOptions);
            // Both images load from the poster URL, the backdrop with the second option set;
            // getPosterUrl must be non-null because trim is called on it.
            imageLoader.displayImage(movie.getPosterUrl().trim(), backdropImage, roundedPosterOptions);

            //---------- Time view
            locale = Locale.ENGLISH;

            String timeFormat;
            // The system 24-hour setting is passed to the preference getter; for the same instant
            // "HH:mm" shows 21:05 and "hh:mm a" shows 09:05 PM.
            if (prefs.getIs24Hours(DateFormat.is24HourFormat(activity))) timeFormat = "HH:mm";
            else timeFormat = "hh:mm a";

            // The release date is expected as an ISO timestamp with milliseconds and a literal Z;
            // the English locale is passed to the converter for both the time and the date.
            String formattedTime = GlobalFunctions.DateTimeConverter(movie.getReleaseDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", timeFormat, locale);
            timeView.setText(formattedTime);

            //---------- Date view
            String formattedDate = GlobalFunctions.DateTimeConverter(movie.getReleaseDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMMM dd, yyyy", locale);
            // "MMMM dd, yyyy" gives the full month name, a two-digit day and the year.
            dateView.setText(formattedDate);

            //---------- Duration
            int totalDuration = 0;
            try {
                // Strips the "min" suffix, so "125 min" parses to 125; unparseable text is
                // swallowed and leaves 0, which shows as "00min".
                totalDuration = Integer.parseInt(movie.getDuration().replace("min", "").trim());
            } catch (NumberFormatException e) {
            }
            // Example: 125 minutes gives hours 2 and minutes 5.
            long hours = totalDuration / 60;
            long minutes = totalDuration % 60;

            String duration;

            // With hours the text is "2h 05min"; under an hour only minutes show, e.g. 45 gives
            // "45min" and 5 gives "05min".
            if (hours > 0)
                duration = String.format(Locale.ENGLISH, "%dh %02dmin", hours, minutes);
            else
                duration = String.format(Locale.ENGLISH, "%02dmin", minutes);

            durationView.setText(duration);

            //---------- Menu button
            menuButton.setOnClickListener(v -> {
                loadingOverlay.setVisibility(View.VISIBLE);
                // Places the popup at anchorPoint as last captured by onWindowFocusChanged.
                openSharePopup(activity, anchorPoint);
            });

            //---------- Chat button
            chatButton.setOnClickListener(v -> {
                //---------- Checking for login
                if (prefs.getIsFbLoggedIn()) {
                    //---------- Firebase tracking event
                    GlobalFunctions.handlingFireBaseEventsTrackingEvent("button_click", "Android - Open chat clicked");
                    // Chat needs the separate Fb login flag; the chat screen is keyed by the
                    // movie's content ID, not the ID used for API calls.
                    Intent chat = new Intent(activity, ChatActivity.class);
                    chat.putExtra(ChatActivity.EXTRA_MOVIE_ID, movie.getContentId());
                    startActivity(chat);
                } else GlobalFunctions.showLoginDialog(activity, true);
            });

            //---------- Adding all the genre names with " - " separator
            if (genresLayout.getChildCount() > 0) genresLayout.removeAllViews();

            // Earlier children are removed just above so a rebind after refresh does not duplicate
            // genres; each genre becomes its own TextView with " - " appended to all but the last,
            // e.g. Drama and Comedy show "Drama - " then "Comedy".
            if (movie.getGenres().size() > 0) {
                genresTitle.setVisibility(View.VISIBLE);
                for (int i = 0; i < movie.getGenres().size(); i++) {
                    TextView text = new TextView(this);
                    text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    text.setTextColor(getResources().getColor(R.color.blackRegular));
                    text.setTextSize(15);

                    if (i == movie.getGenres().size() - 1) {
                        text.setText(movie.getGenres().get(i).getName());
                    } else {
                        text.setText(movie.getGenres().get(i).getName() + " - ");
                    }
                    genresLayout.addView(text);
                }
            } else genresTitle.setVisibility(View.GONE);

            //---------- Adding tags
            if (tagsLayout.getChildCount() > 0) tagsLayout.removeAllViews();

            // Tags are cleared the same way, then each becomes a separate TextView with its own
            // background drawable.
            if (movie.getTags().size() > 0) {
                tagsTitle.setVisibility(View.VISIBLE);
                for (int i = 0; i < movie.getTags().size(); i++) {
                    TextView tag = new TextView(this);
                    tag.setTextColor(getResources().getColor(R.color.blackRegular));
                    tag.setTypeface(Typeface.create("almarai_regular", Typeface.NORMAL));
                    tag.setTextSize(13);
                    tag.setBackgroundResource(R.drawable.tagsbackground);
                    tag.setText(movie.getTags().get(i).getName());
                    tag.setOnClickListener(v -> {
                    });
                    // setMargins takes left, top, right, bottom: in Arabic the 20-pixel gap is on
                    // the left, otherwise on the right, with 20 below in both cases, so spacing
                    // follows reading direction.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    //---------- Setting view margins depending on language
                    if (prefs.getAppLang().equals("ar"))
                        params.setMargins(20, 0, 0, 20);
                    else
                        params.setMargins(0, 0, 20, 20);

                    tag.setLayoutParams(params);

                    //---------- Adding view
                    tagsLayout.addView(tag);
                }
            } else tagsTitle.setVisibility(View.GONE);

            //---------- Adding Cast if not empty
            if (movie.getCast() != null && !movie.getCast().isEmpty()) {
                // A new horizontal layout manager and adapter are created on every bind, replacing
                // the ones from the previous bind.
                castSectionTitle.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                castList.setLayoutManager(layoutManager);
                castAdapter = new CastAdapter(activity, movie.getCast());
                castList.setAdapter(castAdapter);
            } else castSectionTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the movie by ID and rebinds on HTTP 200; it is also the pull-to-refresh action and
     * the retry action of every error dialog here, so each retry starts again from the top. The
     * refresh spinner is turned on first and turned off in every outcome.
     */
    public final void loadMovieDetails() {
        refreshLayout.setRefreshing(true);
        //---------- Initialize api
        apiService = ApiClient.getRetrofit("https://cms.example/backend/").create(MovieApi.class);

        //---------- Checking for network
        if (GlobalFunctions.checkNetwork(activity)) {
            //---------- Initializing call
            detailsCall = apiService.getMovieDetails(movie.getId());
            // The request is asynchronous; the screen keeps showing the current movie until the
            // callback rebinds.
            detailsCall.enqueue(new Callback<Movie>() {
                @Override
                public void onResponse(Call<Movie> call, Response<Movie> response) {
                    // Any non-200 response, other 2xx codes included, goes to the shared error
                    // handler with this method as its retry.
                    if (response.isSuccessful() && response.code() == 200) {
                        refreshLayout.setRefreshing(false);
                        // The response body replaces the intent copy before the rebind.
                        movie = response.body();
                        bindMovieDetails();
                    } else {
                        refreshLayout.setRefreshing(false);
                        GlobalFunctions.handleApiErrors(response.code(), activity, () -> loadMovieDetails());
                    }
                }

                @Override
                public void onFailure(Call<Movie> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    // A cancelled call shows no dialog; other failures offer a retry dialog, and
                    // an exception while showing it is only logged.
                    if (!call.isCanceled()) {
                        try {
                            GlobalFunctions.showDialogActions(activity, activity.getString(R.string.error_message), activity.getString(R.string.button_retry), activity.getString(R.string.cancel),
                                    () -> loadMovieDetails(), null);
                        } catch (Exception e) {
                            GlobalFunctions.printException(e);
                        }
                        GlobalFunctions.printThrowable(t);
                    }
                }
            });
        } else {
            // Offline, no request is made and the same retry dialog is shown.
            refreshLayout.setRefreshing(false);
            GlobalFunctions.showDialogActions(activity, activity.getString(R.string.error_message), activity.getString(R.string.button_retry), activity.getString(R.string.cancel),
                    () -> loadMovieDetails(), null);
        }
    }

    /**
     * Builds a new popup on every call and places its top-left corner at the given screen point;
     * the activity argument supplies the inflater, while the row actions use the activity field.
     */
    public final void openSharePopup(Activity activity, Point anchor) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_movie_details_popup, null, false);

        // In Arabic the container gets a different background variant.
        LinearLayout container = view.findViewById(R.id.activity_movie_details_popup_container);

        //---------- Checking for application language
        if (Prefs.getInstance(this.activity).getAppLang().equals("ar")) {

            //---------- Changing the background
            container.setBackgroundResource(R.drawable.activity_settings_popup_background_ar);
        }

        LinearLayout calendar = view.findViewById(R.id.activity_movie_details_popup_row_calendar);
        LinearLayout share = view.findViewById(R.id.activity_movie_details_popup_row_share);
        LinearLayout reviews = view.findViewById(R.id.activity_movie_details_popup_row_reviews);

        // The share text is a newline, the localized share caption, another newline, the
        // default-language title and the app redirect link, whatever the app language.
        String shareBody = "\n" + this.activity.getString(R.string.action_share_movie_details) + "\n";
        shareBody = shareBody + movie.getTitle() + "\nhttps://cms.example/backend/grid/redirecttoapp/";
        final String finalShareBody = shareBody;
        // Sharing logs an analytics event and closes the popup.
        share.setOnClickListener(v -> {
            GlobalFunctions.shareLink(this.activity, finalShareBody, this.activity.getString(R.string.dialog_share_movie));
            GlobalFunctions.handlingFireBaseEventsTrackingEvent("button_click", "Android - Share movie clicked");
            popupWindow.dismiss();
        });
        // Requests read and write calendar permission; a grant runs permissionListener from
        // bindMovieDetails, which calls addToCalendar, and that method closes this popup.
        calendar.setOnClickListener(v -> {
            TedPermission.with(v.getContext())
                    .setPermissionListener(permissionListener)
                    .setDeniedMessage(getString(R.string.please_approve_permissions))
                    .setPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                    .check();
        });

        //---------- Checking reviews link not empty
        if (movie.getInfoUrl() != null && !movie.getInfoUrl().isEmpty()) {
            // The reviews row appears only when the movie has an info URL; tapping it closes the
            // popup first, and if starting the view intent throws, e.g. when no app can handle the
            // URL, a warning dialog appears instead.
            reviews.setVisibility(View.VISIBLE);
            reviews.setOnClickListener(v -> {
                popupWindow.dismiss();
                try {
                    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(movie.getInfoUrl()));
                    startActivity(link);
                } catch (Exception e) {
                    GlobalFunctions.showDialogOneAction(this.activity, getString(R.string.title_warning), getString(R.string.dialog_ok), () -> {});
                }
            });
        } else
            reviews.setVisibility(View.GONE);

        // Wrap-content sized and focusable, so it takes input focus while shown.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // With NO_GRAVITY the x and y are absolute screen coordinates, matching the
        // getLocationOnScreen values captured on focus change.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, anchor.x, anchor.y);
    }

    /**
     * Replaces any device calendar events with the same title by one event for this showing plus a
     * 30-minute alert reminder. start is the ISO UTC release time and end is duration text, not an
     * end time. Any failure on the way, such as a parse error or a null insert URI, is caught and
     * only logged, so no confirmation toast appears.
     */
    public final void addToCalendar(String start, String end, String title) {
        try {
            //---------- Hide popup
            popupWindow.dismiss();

            //---------- Remove current events from calendar
            removeCalendarEvents(title);

            ContentValues event = new ContentValues();
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            // Reads the release string as UTC.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Uses the locale field set in bindMovieDetails, and prints in the device's zone.
            SimpleDateFormat fixed = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", locale);
            fixed.setTimeZone(TimeZone.getDefault());

            // The UTC string is parsed as UTC, printed in the device zone still with a literal Z,
            // then parsed by a format with no zone set, so in the device zone; the result is the
            // original instant. Example: 18:00:00.000Z on a UTC+3 device prints as 21:00:00.000Z
            // and parses back as 21:00 local, which is 18:00 UTC.
            String readyStart = fixed.format(utcFormat.parse(start));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

            startDate.setTime(format.parse(readyStart));

            // End starts equal to start and is then moved forward by the duration.
            endDate.setTime(format.parse(readyStart));
            // "110 min" gives 110; unparseable text falls back to 90 minutes, so a 21:00 start
            // gets a 22:30 end.
            int endDuration = 90;
            try {
                endDuration = Integer.parseInt(end.replace("min", "").trim());
            } catch (NumberFormatException e) {
                endDuration = 90;
            }
            endDate.add(Calendar.MINUTE, endDuration);

            // event insert
            event.put(CalendarContract.Events.CALENDAR_ID, 1);
            // The event goes into calendar row ID 1 with an empty description; HAS_ALARM is set
            // because a reminder row is added below.
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, "");

            event.put(CalendarContract.Events.DTSTART, startDate.getTimeInMillis());
            event.put(CalendarContract.Events.DTEND, endDate.getTimeInMillis());

            event.put(CalendarContract.Events.HAS_ALARM, true);
            // The event time zone is the device default, the same zone the start was parsed in.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            Uri uri = getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            // The new event's row ID is the last path segment of the returned URI and is what ties
            // the reminder to it.
            long eventID = Long.parseLong(uri.getLastPathSegment());

            // reminder insert
            ContentValues reminder = new ContentValues();

            reminder.put(CalendarContract.Reminders.EVENT_ID, eventID);
            // 30 minutes before event start time
            reminder.put(CalendarContract.Reminders.MINUTES, 30);
            // Alert Methods: DEFAULT(0), ALERT(1), EMAIL(2), SMS(3)
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            // The toast only appears once both inserts have returned.
            GlobalFunctions.showToast(this, getString(R.string.calendar_addition_confirmation));

            //---------- Tracking event in firebase
            GlobalFunctions.handlingFireBaseEventsTrackingEvent("button_click", "Android - Add movie to device calendar clicked");
        } catch (Exception e) {
            GlobalFunctions.printException(e);
        }
    }

    /**
     * Walks every event row the provider returns and, for each row whose title equals title,
     * deletes all events with that title, across all calendars rather than only the one
     * addToCalendar writes to. Exceptions, such as a null cursor or a refused query, are logged
     * and swallowed, so addToCalendar carries on with the insert.
     */
    public final void removeCalendarEvents(String title) {
        try {
            //         Query to get data from calendar
            ArrayList<String> calNames = new ArrayList<String>();
            // Of the projection only column 1, the title, is read below.
            Cursor cursor = activity.getContentResolver().query(
                    Uri.parse("content://com.android.calendar/events"),
                    new String[]{"calendar_id", "title", "description",
                            "dtstart", "dtend", "eventLocation"}, null,
                    null, null);
            // The loop runs getCount times from the first row, so an empty result skips it
            // entirely.
            cursor.moveToFirst();
            // fetching event titles
            String CNames[] = new String[cursor.getCount()];
            calNames.clear();
            for (int i = 0; i < CNames.length; i++) {
                calNames.add(cursor.getString(1));
                CNames[i] = cursor.getString(1);
                // Several rows sharing the title each trigger a delete; after the first, later
                // deletes match no rows.
                if (title.equals(cursor.getString(1)))
                    activity.getContentResolver()
                            .delete(Uri
                                            .parse("content://com.android.calendar/events"),
                                    "title=? ",
                                    new String[]{String.valueOf(cursor.getString(1))});
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            GlobalFunctions.printException(e);
        }
    }

    /**
     * Posts the movie ID with the stored access token. When not logged in the login dialog appears
     * instead, and offline a retry dialog appears; every retry calls this method again with the
     * same arguments.
     */
    public final void addToWatchlist(String movieId, String title) {
        //---------- Checking for login
        if (prefs.getIsLoggedIn()) {
            //---------- Checking for network
            if (GlobalFunctions.checkNetwork(activity)) {
                // The overlay covers the screen until a callback hides it.
                progressOverlay.setVisibility(View.VISIBLE);
                apiService = ApiClient.getRetrofit("https://cms.example/backend/").create(MovieApi.class);

                //---------- Adding movie to fav
                WatchlistRequest request = new WatchlistRequest();
                request.setMovieId(movieId);
                watchlistCall = apiService.addToWatchlist(prefs.getPrefAccessToken(), request);

                //---------- Calling in enqueue
                watchlistCall.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        progressOverlay.setVisibility(View.GONE);
                        watchlistInProgress = false;
                        // Only HTTP 200 counts as success; other codes go to the shared error
                        // handler.
                        if (response.isSuccessful() && response.code() == 200) {
                            //---------- Setting the first run flag
                            ((MBCMovieGuideApp) activity.getApplication()).setFirstRun(true);
                            // The title is formatted into the watchlist_add string resource for
                            // the confirmation dialog.
                            String message = MovieDetails.this.getString(R.string.watchlist_add, title);
                            //---------- Tracking firebase event
                            GlobalFunctions.handlingFireBaseEventsTrackingEvent("button_click", "Android - Add movie to watchlist clicked");
                            GlobalFunctions.showDialogOneAction(activity, message, activity.getString(R.string.dialog_ok), () -> {

                            });
                        } else {
                            GlobalFunctions.handleApiErrors(response.code(), activity, () -> addToWatchlist(movieId, title));
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // For a cancelled call the overlay is left as it is and no dialog appears.
                        if (!call.isCanceled()) {
                            progressOverlay.setVisibility(View.GONE);
                            watchlistInProgress = false;
                            GlobalFunctions.showDialogActions(activity, MovieDetails.this.getString(R.string.error_message), MovieDetails.this.getString(R.string.button_retry),
                                    MovieDetails.this.getString(R.string.cancel), () -> addToWatchlist(movieId, title), null);
                            GlobalFunctions.printThrowable(t);
                        }
                    }
                });
            } else {
                // No request was started, so this only makes sure the overlay is hidden before the
                // retry dialog.
                progressOverlay.setVisibility(View.GONE);
                GlobalFunctions.showDialogActions(activity, getString(R.string.error_message), getString(R.string.button_retry), getString(R.string.cancel),
                        () -> addToWatchlist(movieId, title), null);
            }
        } else GlobalFunctions.showLoginDialog(activity, false);
    }
}
