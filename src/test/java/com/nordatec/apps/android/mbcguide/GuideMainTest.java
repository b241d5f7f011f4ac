/*
 * Exercises the main screen's drawer and its sections, the login prompts shown to a logged-out
 * user, logout, the settings screen and the quiz. Tests that need a user call
 * LandingTest.logInThroughTheSheet before main() builds the activity. A logged-in start, and also
 * a logged-out one as the tests use it, shows a quiz prompt that answerQuizPrompt dismisses or
 * accepts. The helpers shownList, settings and settle poll or step the looper, because section
 * lists fill from the backend and the drawer only moves when its scroll is computed.
 */
package com.nordatec.apps.android.mbcguide;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarex.mbcmovieguide.activities.LandingActivity;
import com.belvarex.mbcmovieguide.activities.MainActivity;
import com.belvarex.mbcmovieguide.activities.WebViewActivity;
import com.belvarex.mbcmovieguide.fragments.settings.SettingsFragment;
import com.belvarex.mbcmovieguide.utils.LocalFunctions;
import com.belvarex.mbcmovieguide.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;

import favorites.FavoritesFragment;
import home.HomeFragment;
import profile.ProfileFragment;
import quiz.QuizFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The newer version's main screen: drawer sections, login prompts, logout, settings and the quiz. */
public class GuideMainTest extends AppTestCase {

    static MainActivity main() {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The list a movie section shows, once the backend has answered. */
    static RecyclerView shownList(final MainActivity main) throws Exception {
        // Looks the list up again on each poll, because every movie section brings its own
        // fragment and view.
        Wait.until(() -> {
            RecyclerView list = main.findViewById(resources.R.id.movies_list);
            return list != null && list.getAdapter() != null;
        });
        // Fetched once more after the wait, returning the list that the wait saw.
        return main.findViewById(resources.R.id.movies_list);
    }

    /** Answers the quiz prompt a logged-in start shows, by its button. */
    static void answerQuizPrompt(int button) throws Exception {
        // The prompt shows after startup work, so it is awaited before its button, given as a
        // DialogInterface constant, is pressed.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /** Plays the drawer's slide to its end: the host draws no frames, which is what moves it. */
    static void settle(MainActivity main) {
        // 40 frames of 20 ms each advance the clock 800 ms. Calling computeScroll on every frame
        // moves the drawer's slide, and Wait.step runs any work it posts.
        for (int frame = 0; frame < 40; frame++) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(20));
            main.drawerLayout.computeScroll();
            Wait.step();
        }
    }

    @Test
    public void theDrawerOpensEachSection() throws Exception {
        // Logged in first, so the drawer shows the user's name and all sections open without a
        // prompt.
        LandingTest.logInThroughTheSheet("rana@example.com");
        MainActivity main = main();
        answerQuizPrompt(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        // The home list holds the backend's three movies, while favorites start empty for this
        // user.
        assertEquals(3, shownList(main).getAdapter().getItemCount());
        assertEquals("Rana Haddad", main.userNameText.getText().toString());
        main.favoritesButton.performClick();
        Wait.step();
        assertTrue(main.getCurrentFragment() instanceof FavoritesFragment);
        assertEquals(0, shownList(main).getAdapter().getItemCount());
        main.profileButton.performClick();
        Wait.step();
        assertTrue(main.getCurrentFragment() instanceof ProfileFragment);
        assertEquals("rana@example.com", ((TextView) main.findViewById(resources.R.id.profile_email)).getText().toString());
        main.quizButton.performClick();
        Wait.step();
        assertTrue(main.getCurrentFragment() instanceof QuizFragment);
        main.settingsButton.performClick();
        Wait.step();
        assertTrue(main.getCurrentFragment() instanceof SettingsFragment);
        main.homeButton.performClick();
        Wait.step();
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        // After the section switches, the drawer is open once its slide has been played through.
        settle(main);
        assertTrue(main.drawerLayout.isDrawerOpen(android.view.Gravity.START));
        main.menuButton.performClick();
        // The menu button closes it again, and settle plays that slide too.
        settle(main);
        assertFalse(main.drawerLayout.isDrawerOpen(android.view.Gravity.START));

        // Back from a section goes home; back at home asks for a second press to exit.
        main.settingsButton.performClick();
        Wait.step();
        // The first back from a section returns to home. The second, at home, only shows the exit
        // toast and leaves the activity running.
        main.onBackPressed();
        Wait.step();
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        main.onBackPressed();
        assertEquals(main.getString(resources.R.string.exit_toast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void profileQuizAndFavoritesAskToLogInWhenLoggedOut() throws Exception {
        MainActivity main = main();
        // Logged out, the prompt still appears, and the quiz button is hidden.
        answerQuizPrompt(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, main.quizButton.getVisibility());
        main.favoritesButton.performClick();
        // The first prompt can arrive after the click's work is done, so it is polled; the next
        // prompts are checked right away.
        Wait.until(() -> main.getString(resources.R.string.login_required).equals(shownDialogMessage()));
        main.profileButton.performClick();
        assertEquals(main.getString(resources.R.string.login_required), shownDialogMessage());
        main.quizButton.performClick();
        assertEquals(main.getString(resources.R.string.login_required), shownDialogMessage());
        // The login prompts leave favorites as the current section.
        assertTrue(main.getCurrentFragment() instanceof FavoritesFragment);
        // With no user, logout goes straight to the landing screen without asking first.
        main.logoutButton.performClick();
        assertEquals(LandingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggingOutAsksFirstThenForgetsTheUser() throws Exception {
        LandingTest.logInThroughTheSheet("rana@example.com");
        MainActivity main = main();
        answerQuizPrompt(DialogInterface.BUTTON_NEGATIVE);
        main.logoutButton.performClick();
        // The confirmation shows first, and the user is still logged in until its positive button
        // is pressed.
        assertEquals(main.getString(resources.R.string.logout_dialog_message), shownDialogMessage());
        assertTrue(Prefs.getInstance(app).getIsLoggedIn());
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.step();
        assertFalse(Prefs.getInstance(app).getIsLoggedIn());
        assertEquals(LandingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens settings through the drawer and returns it. It assumes settings is then the current
     * fragment, or the cast fails.
     */
    static SettingsFragment settings(MainActivity main) {
        main.settingsButton.performClick();
        Wait.step();
        return (SettingsFragment) main.getCurrentFragment();
    }

    @Test
    public void switchingTheLanguageRestartsInIt() throws Exception {
        MainActivity main = main();
        SettingsFragment settings = settings(main);
        // English is selected when no language has been stored.
        assertTrue(settings.englishRadio.isChecked());
        settings.privacyLayout.performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(main.getString(resources.R.string.privacy_policy), privacy.getStringExtra("titleBundle"));
        // Choosing Arabic stores "ar", finishes this activity and starts MainActivity again.
        settings.arabicRadio.performClick();
        assertEquals("ar", Prefs.getInstance(app).getAppLang());
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is built into a new activity, which must come up in the stored locale
        // with Arabic selected.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("ar", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(settings(again).arabicRadio.isChecked());
    }

    @Test
    public void turningNotificationsOnSubscribesOnTheBackend() throws Exception {
        LandingTest.logInThroughTheSheet("rana@example.com");
        MainActivity main = main();
        answerQuizPrompt(DialogInterface.BUTTON_NEGATIVE);
        SettingsFragment settings = settings(main);
        // Subscriptions on the test backend are keyed by user id and then by this device identity.
        String device = LocalFunctions.getUniquePhoneIdentity(app);
        final String uid = Prefs.getInstance(app).getUID();
        // After login notifications start enabled, so the first click turns them off and the
        // second turns them on.
        settings.notificationsLayout.performClick();
        assertFalse(Prefs.getInstance(app).getEnableNotifications());
        settings.notificationsLayout.performClick();
        assertTrue(Prefs.getInstance(app).getEnableNotifications());
        // getOrDefault supplies an empty map until the user's first subscription exists, so the
        // poll never dereferences null.
        Wait.until(() -> movies.subscriptions.getOrDefault(uid, Collections.<String, String>emptyMap()).containsKey(device));
        assertFalse(movies.subscriptions.get(uid).get(device).isEmpty());
        // Turned off, then the screen is left before the backend answers.
        settings.notificationsLayout.performClick();
        main.homeButton.performClick();
        // Runs the switch to home right away, so the fragment leaves before the backend has
        // answered the unsubscribe.
        main.getSupportFragmentManager().executePendingTransactions();
        // The unsubscribe still completes and its toast still shows after the settings screen is
        // gone.
        Wait.until(() -> !movies.subscriptions.get(uid).containsKey(device));
        Wait.until(() -> main.getString(resources.R.string.notifications_disabled).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSocialLoginAloneOpensTheQuiz() throws Exception {
        // Only the social login flag is set; no sheet login happened, yet the quiz button opens
        // the quiz.
        Prefs.getInstance(app).setIsFbLoggedIn(true);
        MainActivity main = main();
        answerQuizPrompt(DialogInterface.BUTTON_NEGATIVE);
        main.quizButton.performClick();
        Wait.step();
        assertTrue(main.getCurrentFragment() instanceof QuizFragment);
        final LinearLayout answers = main.findViewById(resources.R.id.quiz_answers);
        // Answers are added as views once the question has loaded.
        Wait.until(() -> answers.getChildCount() > 0);
    }

    @Test
    public void aQuizAnsweredToTheEndClearsTheBadge() throws Exception {
        LandingTest.logInThroughTheSheet("rana@example.com");
        MainActivity main = main();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The badge shows while a quiz is pending.
        assertEquals(View.VISIBLE, main.quizBadge.getVisibility());
        answerQuizPrompt(DialogInterface.BUTTON_POSITIVE);
        Wait.step();
        assertTrue(main.getCurrentFragment() instanceof QuizFragment);
        final LinearLayout answers = main.findViewById(resources.R.id.quiz_answers);
        Wait.until(() -> answers.getChildCount() == 3);
        // Each tap on an answer moves to the next question; the second question has two answers.
        // Together the two taps score 1 of 2.
        answers.getChildAt(1).performClick();
        assertEquals(2, answers.getChildCount());
        answers.getChildAt(1).performClick();
        assertEquals(main.getString(resources.R.string.quiz_score, 1, 2),
                ((TextView) main.findViewById(resources.R.id.quiz_question)).getText().toString());
        // Finishing the quiz hides the badge and clears the stored running flag.
        assertEquals(View.GONE, main.quizBadge.getVisibility());
        assertFalse(Prefs.getInstance(app).getQuizRunning());
    }
}
