/*
 * Exercises the landing screen: login and sign-up bottom sheets backed by a test backend, social
 * and token logins, skip, and the stored app language. Shared helpers serve the other test classes
 * as well. logInThroughTheSheet leaves the app logged in and checks that the main screen was
 * started. sheet finds the current login sheet by tag. nextScreen polls for the next started
 * activity, because the screen moves on only after the backend answers.
 */
package com.nordatec.apps.android.mbcguide;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialogFragment;
import android.widget.EditText;

import com.belvarex.mbcmovieguide.activities.LandingActivity;
import com.belvarex.mbcmovieguide.activities.MainActivity;
import com.belvarex.mbcmovieguide.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The newer version's landing screen: sheets, backend login, skip, and the stored language. */
public class LandingTest extends AppTestCase {

    static Intent nextScreen(final Activity activity) throws Exception {
        // A one-slot array lets the lambda keep the intent it found. getNextStartedActivity hands
        // each intent out once, so it must not be called again.
        final Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static BottomSheetDialogFragment sheet(LandingActivity landing) throws Exception {
        // Runs the pending transaction that adds the sheet; the lookup returns null if no sheet is
        // showing.
        Wait.step();
        return (BottomSheetDialogFragment) landing.getSupportFragmentManager().findFragmentByTag(LandingActivity.TAG_LOGIN_SHEET);
    }

    /** A site account logged in through the login sheet: the backend's tokens and the flags are kept. */
    static void logInThroughTheSheet(String email) throws Exception {
        // Prepares the backend account with the same email that is typed into the sheet below.
        signIn("Rana", email);
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        landing.loginButton.performClick();
        android.app.Dialog form = sheet(landing).getDialog();
        ((EditText) form.findViewById(resources.R.id.sheet_email)).setText(email);
        ((EditText) form.findViewById(resources.R.id.sheet_password)).setText("secret1");
        form.findViewById(resources.R.id.sheet_submit).performClick();
        // Fails if the login did not end by starting MainActivity.
        assertEquals(MainActivity.class.getName(), nextScreen(landing).getComponent().getClassName());
    }

    @Test
    public void theLoginSheetLogsInOnTheBackend() throws Exception {
        logInThroughTheSheet("rana@example.com");
        Prefs prefs = Prefs.getInstance(app);
        assertNotNull(prefs.getPrefAccessToken());
        assertNotNull(prefs.getPrefRefreshToken());
        assertTrue(prefs.getIsLoggedIn());
        // The stored display name is the account's full name, not only the first name passed to
        // signIn.
        assertEquals("Rana Haddad", prefs.getPrefUser());
    }

    @Test
    public void aLoginTheBackendRefusesShowsLoginFailed() throws Exception {
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        // Replays a login result whose signature the backend cannot verify, so it is refused and
        // nothing is stored.
        LandingActivity.retryLogin(landing, "some-uid", "", "forged-signature", "1700000000", "site");
        Wait.until(() -> landing.getString(resources.R.string.login_failed).equals(shownDialogMessage()));
        assertFalse(Prefs.getInstance(app).getIsLoggedIn());
    }

    @Test
    public void aWrongPasswordStaysOnTheSheet() throws Exception {
        signIn("Rana", "rana@example.com");
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        landing.loginButton.performClick();
        android.app.Dialog form = sheet(landing).getDialog();
        ((EditText) form.findViewById(resources.R.id.sheet_email)).setText("rana@example.com");
        ((EditText) form.findViewById(resources.R.id.sheet_password)).setText("wrong1");
        form.findViewById(resources.R.id.sheet_submit).performClick();
        final android.widget.TextView error = form.findViewById(resources.R.id.sheet_error);
        // The error text fills in only after the backend refuses, so the test waits for any text
        // before comparing it.
        Wait.until(() -> error.length() > 0);
        assertEquals(landing.getString(resources.R.string.invalid_login), error.getText().toString());
        assertFalse(Prefs.getInstance(app).getIsLoggedIn());
    }

    @Test
    public void signingUpRegistersAndLogsIn() throws Exception {
        // No account is prepared first; the sign-up sheet registers the email typed in and then
        // logs in with it.
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        landing.signInLink.performClick();
        android.app.Dialog form = sheet(landing).getDialog();
        ((EditText) form.findViewById(resources.R.id.sheet_first_name)).setText("Omar");
        ((EditText) form.findViewById(resources.R.id.sheet_last_name)).setText("Nasser");
        ((EditText) form.findViewById(resources.R.id.sheet_email)).setText("omar@example.com");
        ((EditText) form.findViewById(resources.R.id.sheet_password)).setText("secret1");
        form.findViewById(resources.R.id.sheet_submit).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(landing).getComponent().getClassName());
        assertEquals("omar@example.com", Prefs.getInstance(app).getUserEmail());
        assertTrue(Prefs.getInstance(app).getIsLoggedIn());
    }

    /** A first social login asks for the missing registration, then logs in on the backend. */
    @Test
    public void aSocialLoginCompletesItsRegistration() throws Exception {
        // A first name is stored beforehand, so the form's values can only come from the provider.
        Prefs.getInstance(app).setFirstName("Rana");
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        landing.loginButton.performClick();
        sheet(landing).getDialog().findViewById(resources.R.id.sheet_twitter).performClick();
        // The sheet is looked up afresh on each poll, because the registration form may come up in
        // a new sheet after the provider answers.
        Wait.until(() -> {
            BottomSheetDialogFragment open = sheet(landing);
            return open != null && open.getDialog() != null && open.getDialog().findViewById(resources.R.id.sheet_first_name).isShown();
        });
        android.app.Dialog form = sheet(landing).getDialog();
        // The sheet shows the provider's person, not the one who used the app before.
        assertEquals("Twitter", ((EditText) form.findViewById(resources.R.id.sheet_first_name)).getText().toString());
        assertEquals("twitter.user@example.com", ((EditText) form.findViewById(resources.R.id.sheet_email)).getText().toString());
        form.findViewById(resources.R.id.sheet_submit).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(landing).getComponent().getClassName());
        assertTrue(Prefs.getInstance(app).getIsLoggedIn());
    }

    /** The Facebook login ends on the main screen with the Facebook user; a token Facebook did not issue is refused. */
    @Test
    public void facebookLoginOpensTheMainScreenAndAForgedTokenIsRefused() throws Exception {
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        // The Facebook login runs without a form and moves straight on to the main screen.
        landing.facebookButtonContainer.performClick();
        Intent main = nextScreen(landing);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(Prefs.getInstance(app).getIsFbLoggedIn());
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("Facebook User", shown.userNameText.getText().toString());

        LandingActivity again = Robolectric.setupActivity(LandingActivity.class);
        // A token that Facebook did not issue is refused, and the flag set by the earlier login is
        // cleared.
        LandingActivity.retryTokenLogin(again, "facebook-user.0.forged-signature");
        Wait.until(() -> again.getString(resources.R.string.token_login_failed).equals(shownDialogMessage()));
        assertFalse(Prefs.getInstance(app).getIsFbLoggedIn());
    }

    @Test
    public void skipOpensTheMainScreen() throws Exception {
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        // Skip finishes the landing screen and opens main with no user stored.
        landing.skipButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(landing.isFinishing());
        assertFalse(Prefs.getInstance(app).getIsLoggedIn());
    }

    /** The language is kept across starts of the process, and screens come up in it. */
    @Test
    public void theStoredLanguageOutlivesTheProcess() throws Exception {
        Prefs.getInstance(app).setAppLang("ar");
        // resetProcessState drops in-memory state, so the value read afterwards must come from
        // storage.
        resetProcessState();
        assertEquals("ar", Prefs.getInstance(app).getAppLang());
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        // The landing screen's resources take the stored language when they are first set up.
        assertEquals("ar", landing.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
