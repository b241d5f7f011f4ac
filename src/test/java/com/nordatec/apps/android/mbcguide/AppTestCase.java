package com.nordatec.apps.android.mbcguide;

import com.ixnonix.mbcmovieguide.data.DataAccess;
import com.ixnonix.mbcmovieguide.data.ProgramProvider;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.ixnonix.mbcmovieguide.helpers.Configuration;
import com.ixnonix.mbcmovieguide.helpers.GigyaProvider;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import feeds.FeedServer;

/**
 * Each test is a new start of the app: the static state that a process would lose is cleared, and
 * the app's feeds point at the stand-in feed server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static final Path SAMPLE_PROGRAMS = Paths.get("stubs/data/programs.xml");
    static final Path SAMPLE_NEWS = Paths.get("stubs/data/news.json");
    static FeedServer feeds;
    static String feedsUrl;

    protected MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void pointAtStandIns() throws IOException {
        if (feeds == null) {
            feeds = new FeedServer(SAMPLE_PROGRAMS, SAMPLE_NEWS, "YOUR_HMAC_KEY");
            feedsUrl = feeds.start();
        }
        feeds.programs = SAMPLE_PROGRAMS;
        feeds.news = SAMPLE_NEWS;
        Configuration.URL_PROGRAMS = feedsUrl + FeedServer.PROGRAMS_PATH;
        Configuration.host = feedsUrl + FeedServer.NEWS_FOLDER;
    }

    @After
    public void resetProcessState() {
        ParseReset.destroy();
        ReflectionHelpers.setStaticField(GigyaProvider.class, "regToken", null);
        ReflectionHelpers.setStaticField(DataAccess.class, "dataAccess", null);
        ReflectionHelpers.setStaticField(ProgramProvider.class, "arrayWatchlist", new ArrayList<WatchListProgram>());
    }
}
