/*
 * Base class for Robolectric tests. Before each test it makes media clips report a fixed length,
 * starts the feed and movie servers once and keeps them in static fields, then points ApiClient
 * and both Configuration classes at them. After each test it clears the static singletons, lists
 * and listeners that a process restart would drop. Its static helpers let subclasses send Gigya
 * requests directly, register and sign in a user, and read the message of the dialog on screen.
 */
package com.nordatec.apps.android.mbcguide;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.ixnonix.mbcmovieguide.data.DataAccess;
import com.ixnonix.mbcmovieguide.data.ProgramProvider;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.ixnonix.mbcmovieguide.helpers.Configuration;
import com.ixnonix.mbcmovieguide.helpers.GigyaProvider;
import com.belvarex.mbcmovieguide.utils.Prefs;
import com.onesignal.OneSignal;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import api.ApiClient;
import feeds.FeedServer;
import movies.MovieServer;

/**
 * Each test is a new start of the app: the static state that a process would lose is cleared, and
 * the app's feeds point at the stand-in feed server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Relative paths, resolved against the working directory the tests run in.
     */
    static final Path SAMPLE_PROGRAMS = Paths.get("stubs/data/programs.xml");
    static final Path SAMPLE_NEWS = Paths.get("stubs/data/news.json");
    static final Path SAMPLE_MOVIES = Paths.get("stubs/data/movies.json");
    static FeedServer feeds;
    static String feedsUrl;
    static MovieServer movies;
    static String moviesUrl;

    protected MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void pointAtStandIns() throws IOException {
        // The host plays every clip, each 300 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The second argument is the preparation delay, zero so that prepare completes at
                // once.
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
        });
        // A server is started only while its static field is null, so later tests reuse the
        // running servers and their URLs.
        if (feeds == null) {
            feeds = new FeedServer(SAMPLE_PROGRAMS, SAMPLE_NEWS, "YOUR_HMAC_KEY");
            feedsUrl = feeds.start();
        }
        if (movies == null) {
            movies = new MovieServer(SAMPLE_MOVIES, "standin-partner-secret", com.facebook.StandInFacebook.SECRET);
            moviesUrl = movies.start(0);
        }
        // These run before every test, even with running servers, so the sample files and the
        // app's static URLs are set again whatever the previous test left.
        ApiClient.host = moviesUrl;
        feeds.programs = SAMPLE_PROGRAMS;
        feeds.news = SAMPLE_NEWS;
        Configuration.URL_PROGRAMS = feedsUrl + FeedServer.PROGRAMS_PATH;
        Configuration.host = feedsUrl + FeedServer.NEWS_FOLDER;
        com.nordatec.apps.android.mbcguide.data.Configuration.URL_PROGRAMS = feedsUrl + FeedServer.PROGRAMS_PATH;
    }

    /** Sends one request to the Gigya stand-in and returns its answer. */
    static GSResponse gigya(String method, GSObject params) throws Exception {
        // A one-element array lets the anonymous listener store the answer; Wait.until then holds
        // the test until the listener has run.
        final GSResponse[] answer = new GSResponse[1];
        GSAPI.getInstance().sendRequest(method, params, true, new GSResponseListener() {
            public void onGSResponse(String m, GSResponse response, Object context) {
                answer[0] = response;
            }
        }, null);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    /** A registered site user, signed in with the stand-in. */
    static void signIn(String firstName, String email) throws Exception {
        GSObject params = new GSObject();
        // The token from initRegistration ties the calls together; the same params, token
        // included, go to register and then to finalizeRegistration.
        params.put("regToken", gigya("accounts.initRegistration", null).getString("regToken", null));
        params.put("email", email);
        params.put("password", "secret1");
        GSObject profile = new GSObject();
        profile.put("firstName", firstName);
        // Every user made here has the last name Haddad, which ChatTest's expected sender names
        // rely on.
        profile.put("lastName", "Haddad");
        params.put("profile", profile);
        gigya("accounts.register", params);
        gigya("accounts.finalizeRegistration", params);
    }

    /** The message of the dialog shown last, if one is showing. */
    static String shownDialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Null when no dialog was shown, when it is no longer showing, or when it has no standard
        // message view.
        android.widget.TextView message = dialog == null || !dialog.isShowing() ? null : (android.widget.TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @After
    public void resetProcessState() {
        ParseReset.destroy();
        // Static state is reset field by field through reflection, so each test starts with no
        // cached registration token, a fresh Gigya backend object and no DataAccess or Prefs
        // singleton.
        ReflectionHelpers.setStaticField(GigyaProvider.class, "regToken", null);
        ReflectionHelpers.setField(GSAPI.getInstance(), "backend",
                ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.gigya.socialize.android.StandInBackend")));
        ReflectionHelpers.setStaticField(DataAccess.class, "dataAccess", null);
        ReflectionHelpers.setStaticField(com.nordatec.apps.android.mbcguide.data.DataAccess.class, "dataAccess", null);
        // Both ProgramProvider classes get new empty lists, not null, so code that reads them
        // after the reset still finds a list.
        for (String list : new String[] {"arrayPrograms", "arrayGenresEN", "arrayGenresAR", "arrayWatchlist"})
            ReflectionHelpers.setStaticField(com.nordatec.apps.android.mbcguide.data.ProgramProvider.class, list, new ArrayList<>());
        ReflectionHelpers.setStaticField(ProgramProvider.class, "arrayWatchlist", new ArrayList<WatchListProgram>());
        ReflectionHelpers.setStaticField(Prefs.class, "instance", null);
        ((java.util.List<?>) ReflectionHelpers.getStaticField(OneSignal.class, "observers")).clear();
        OneSignal.disablePush(true);
        com.facebook.login.LoginManager.getInstance().logOut();
        com.facebook.StandInFacebook.posts.clear();
        com.facebook.StandInFacebook.stories.clear();
        com.facebook.StandInFacebook.links.clear();
        // Restores the default locale, since a test may have switched it.
        Locale.setDefault(Locale.US);
    }
}
