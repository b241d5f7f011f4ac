/*
 * Robolectric tests of social login and of the Facebook-backed actions on the program details
 * screen. facebookLogin taps the login button and returns the first activity the login screen
 * starts, and registerWithFacebook carries on through the registration form.
 * detailsAfterFacebookLogin builds on it and opens a program's details through
 * DetailsWatchlistTest. The watch tests seed and read rows on the local parse-server through
 * ParseData, and the sharing tests check the content recorded by StandInFacebook.
 */
package com.nordatec.apps.android.mbcguide;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.StandInFacebook;
import com.facebook.share.model.ShareOpenGraphContent;
import com.ixnonix.mbcmovieguide.data.Friend;

import com.ixnonix.mbcmovieguide.data.AGTUserProfile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialTest extends AppTestCase {

    /** Taps "Log in with Facebook" and answers the screen that the app opens next. */
    Intent facebookLogin() throws Exception {
        final ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        login.findViewById(R.id.btnFacebookLogin).performClick();
        // The anonymous Callable cannot assign a local variable, so a one-slot array carries the
        // intent out of it.
        final Intent[] next = new Intent[1];
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so it is kept on the same
                // poll that finds it.
                return (next[0] = shadowOf(login).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }

    /** A first Facebook login: the registration form, filled from the provider's profile, is sent. */
    void registerWithFacebook() throws Exception {
        Intent next = facebookLogin();
        assertEquals(ActivityRegistration.class.getName(), next.getComponent().getClassName());
        final ActivityRegistration form = Robolectric.buildActivity(ActivityRegistration.class, next).setup().get();
        // First name and email come from the Facebook profile, and the password field is hidden
        // because the account signs in through Facebook.
        assertEquals("Facebook", ((EditText) form.findViewById(R.id.etFirstName)).getText().toString());
        assertEquals("facebook.user@example.com", ((EditText) form.findViewById(R.id.etEmail)).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.etPassword).getVisibility());
        ((CheckBox) form.findViewById(R.id.cbAcceptTerms)).setChecked(true);
        form.findViewById(R.id.btnRegister).performClick();
        // The form finishes once registration is answered; only then is the next started activity
        // the main screen.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertEquals(ActivityBase.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFirstSocialLoginRegistersThenOpensTheMainScreen() throws Exception {
        registerWithFacebook();
        assertTrue(app.GetIsLoggedIn(app));
        AGTUserProfile user = MyApplication.GetUserAccountData(app);
        assertEquals("Facebook", user.getFirstName());
        assertTrue(user.isFacebook());
    }

    @Test
    public void aSecondSocialLoginLogsInAtOnce() throws Exception {
        registerWithFacebook();
        // Only the login flag is cleared, and the account registered above still exists, so this
        // second login skips the form.
        app.SetIsLoggedIn(false, app);
        assertEquals(ActivityBase.class.getName(), facebookLogin().getComponent().getClassName());
        assertTrue(app.GetIsLoggedIn(app));
        assertTrue(MyApplication.GetUserAccountData(app).isFacebook());
    }

    @Test
    public void aSocialLoginWithASiteAccountsEmailLinksThemByItsPassword() throws Exception {
        // A site account with the same email as the Facebook profile exists before the social
        // login.
        signIn("Rana", "facebook.user@example.com");
        final ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        login.findViewById(R.id.btnFacebookLogin).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                android.app.AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                // Waits until the latest alert is the one titled with the password prompt.
                return latest != null && app.getString(R.string.enterPasswordStr).equals(String.valueOf(shadowOf(latest).getTitle()));
            }
        });
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        StartScreen.find(shadowOf(ask).getView(), EditText.class).setText("secret1");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(ActivityBase.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The first name is the site account's, not the Facebook one, which shows the two accounts
        // were linked.
        assertEquals("Rana", MyApplication.GetUserAccountData(app).getFirstName());
    }

    FragmentProgramDetails detailsAfterFacebookLogin() throws Exception {
        registerWithFacebook();
        // A new DetailsWatchlistTest is used only for its openDetails helper, which runs against
        // this test's app state.
        return new DetailsWatchlistTest().openDetails();
    }

    @Test
    public void watchingNowSharesTheStoryAndRecordsTheWatchOnParse() throws Exception {
        ParseData.ensureServer();
        // Emptying WatchedMovie first means the rows counted below come only from this test.
        ParseData.purge("WatchedMovie");
        FragmentProgramDetails details = detailsAfterFacebookLogin();
        details.tvWatchingNow.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A Parse where clause for rows whose MovieId is d1, URL-encoded for the query string; the
        // opened program is expected to have that id.
        final String where = URLEncoder.encode("{\"MovieId\":\"d1\"}", "UTF-8");
        Wait.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The watch is recorded some time after the click, so the test polls until a row
                // exists and then checks there is exactly one.
                return new JSONObject(ParseData.call("GET", "classes/WatchedMovie?where=" + where, null, false)).getJSONArray("results").length() > 0;
            }
        });
        JSONArray rows = new JSONObject(ParseData.call("GET", "classes/WatchedMovie?where=" + where, null, false)).getJSONArray("results");
        assertEquals(1, rows.length());
        // The row is stored under the Facebook user's id.
        assertEquals("facebook-user", rows.getJSONObject(0).getString("UserId"));
        assertEquals(app.getString(R.string.you_watched_this_movie), ShadowToast.getTextOfLatestToast());
        assertEquals("video.watches", ((ShareOpenGraphContent) StandInFacebook.stories.get(0)).getAction().getActionType());
    }

    @Test
    public void whoIsWatchingListsTheFriendsWhoWatchedThisProgram() throws Exception {
        ParseData.ensureServer();
        ParseData.purge("WatchedMovie");
        final FragmentProgramDetails details = detailsAfterFacebookLogin();
        details.tvWhoIsWatching.performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // With the class just emptied, the first tap must report that no one watched.
                return app.getString(R.string.no_one_watched).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Of these three rows only the first is both for program d1 and by a friend: the second is
        // by a non-friend, the third is for d2, so one friend is listed.
        ParseData.create("WatchedMovie", new JSONObject().put("UserId", "facebook-friend-2").put("MovieId", "d1"));
        ParseData.create("WatchedMovie", new JSONObject().put("UserId", "not-a-friend").put("MovieId", "d1"));
        ParseData.create("WatchedMovie", new JSONObject().put("UserId", "facebook-friend-1").put("MovieId", "d2"));
        details.tvWhoIsWatching.performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lvWhoIsWatching) != null;
            }
        });
        ListView watching = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvWhoIsWatching);
        assertEquals(1, watching.getAdapter().getCount());
        assertEquals("Omar Saleh", ((Friend) watching.getAdapter().getItem(0)).name);
        // The progress bar is hidden again once the list is shown.
        assertEquals(View.GONE, details.progressBar.getVisibility());
    }

    @Test
    public void theFacebookActionsNeedAFacebookLogin() throws Exception {
        // Details opened with no Facebook login, so the chat room is refused with a toast.
        FragmentProgramDetails details = new DetailsWatchlistTest().openDetails();
        details.tvChatRoom.performClick();
        assertEquals(app.getString(R.string.please_login_with_facebook_to_access_this_feature), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringABellPostsTheMessageToTheChosenFriendAndChatOpens() throws Exception {
        FragmentProgramDetails details = detailsAfterFacebookLogin();
        ActivityBase base = (ActivityBase) details.getActivity();
        details.tvRingABell.performClick();
        shadowOf(base.getMainLooper()).idle();
        final FragmentRingABell ring = (FragmentRingABell) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return ring.lvFriends.getAdapter() != null;
            }
        });
        // Three friends are listed; the row at position 1 is built through the adapter and
        // clicked, which chooses the second friend.
        assertEquals(3, ring.lvFriends.getAdapter().getCount());
        ring.lvFriends.getAdapter().getView(1, null, ring.lvFriends).performClick();
        android.app.Dialog post = ShadowDialog.getLatestDialog();
        ((EditText) post.findViewById(R.id.etMessageToShare)).setText("Watch it tonight!");
        post.findViewById(R.id.tvPost).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.post_shared_successfully).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("Watch it tonight!", StandInFacebook.posts.get(0).getString("message"));
        // The tags value is the chosen friend's id.
        assertEquals("facebook-friend-2", StandInFacebook.posts.get(0).getString("tags"));
        // Popping back returns to the details fragment, whose chat room opens because the user
        // logged in with Facebook.
        base.getSupportFragmentManager().popBackStackImmediate();
        ((FragmentProgramDetails) base.getSupportFragmentManager().findFragmentById(R.id.container_body)).tvChatRoom.performClick();
        shadowOf(base.getMainLooper()).idle();
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FragmentChatComments);
    }
}
