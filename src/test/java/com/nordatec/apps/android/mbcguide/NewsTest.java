/*
 * Robolectric tests of the news screen and its paging. openNews starts the base activity, picks
 * the news item from its navigation, runs the main looper so the fragment lands in the container,
 * and polls until the list has an adapter. Paging is driven by calling the fragment's scroll
 * listener by hand and then waiting for its update flag to drop. openNews keeps the controller and
 * activity in fields, so it must run before a test recreates the activity or reads its fragment
 * manager.
 */
package com.nordatec.apps.android.mbcguide;

import android.widget.ListView;
import android.widget.TextView;

import com.ixnonix.mbcmovieguide.data.Entry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTestCase {
    /**
     * Set by openNews; the rotation test recreates the activity through this controller.
     */
    ActivityController<ActivityBase> controller;
    ActivityBase base;

    FragmentNews openNews() throws Exception {
        controller = Robolectric.buildActivity(ActivityBase.class).setup();
        base = controller.get();
        base.onNavigationItemSelected(new RoboMenuItem(R.id.nav_news));
        // Runs the fragment transaction the navigation call posted, so the news fragment is in the
        // container before it is looked up.
        shadowOf(base.getMainLooper()).idle();
        final FragmentNews news = (FragmentNews) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // The first page arrives after the fragment is shown, so the test polls for the adapter
        // instead of reading it at once.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return news.lvNews.getAdapter() != null;
            }
        });
        return news;
    }

    static String title(ListView list, int position) {
        return ((Entry) list.getAdapter().getItem(position)).title;
    }

    @Test
    public void newsComeInPagesOf25AndEachStoryOnce() throws Exception {
        final FragmentNews news = openNews();
        final ListView list = news.lvNews;
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("News story 1", title(list, 0));

        // The list reports its last rows visible: the next page is asked for.
        news.listViewScrollListener.onScroll(list, 20, 5, 25);
        // The fragment's update flag is expected to be false again once the page request has
        // finished, whether it loaded or failed.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return !news.update;
            }
        });
        // The 25 rows of the first page plus 5 more make 30, with stories 26 to 30 at positions 25
        // to 29.
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("News story 26", title(list, 25));
        assertEquals("News story 30", title(list, 29));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndEveryPageOutlivesARotation() throws Exception {
        final FragmentNews news = openNews();
        // Keeps the shared host so it can be put back, then points it at a local port so that the
        // next page request fails.
        String host = com.ixnonix.mbcmovieguide.helpers.Configuration.host;
        com.ixnonix.mbcmovieguide.helpers.Configuration.host = "http://127.0.0.1:9/";
        news.listViewScrollListener.onScroll(news.lvNews, 20, 5, 25);
        Wait.until(() -> !news.update);
        com.ixnonix.mbcmovieguide.helpers.Configuration.host = host;
        // The same scroll, with the host restored, asks again for the page that failed; story 26
        // at position 25 shows it came this time.
        news.listViewScrollListener.onScroll(news.lvNews, 20, 5, 25);
        Wait.until(() -> !news.update);
        assertEquals("News story 26", title(news.lvNews, 25));
        // Recreating the activity, as a rotation does, must leave all 30 rows in the new fragment,
        // not just the first page.
        controller.recreate();
        shadowOf(base.getMainLooper()).idle();
        FragmentNews again = (FragmentNews) controller.get().getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertEquals(30, again.lvNews.getAdapter().getCount());
    }

    @Test
    public void aStoryOpensWithItsTextAndPhotos() throws Exception {
        FragmentNews news = openNews();
        // Position 2 is the third row, so the details must show story 3.
        news.lvNews.performItemClick(null, 2, 0);
        shadowOf(base.getMainLooper()).idle();
        FragmentNewsDetails details = (FragmentNewsDetails) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertEquals("News story 3", ((TextView) details.getView().findViewById(R.id.tvNewsTitle)).getText().toString());
        assertEquals("The text of news story 3.", ((TextView) details.getView().findViewById(R.id.tvNewsContent)).getText().toString().trim());
        // The two gallery pages are the story's two photos.
        assertEquals(2, ((android.support.v4.view.ViewPager) details.getView().findViewById(R.id.vpGallery)).getAdapter().getCount());
    }
}
