/*
 * Drives the entry screens under Robolectric: the splash clip's end or error, login, registration,
 * skip and logout, checking which activity each step starts and which toast it leaves. Helpers
 * type into fields, submit the registration form and submit the login form. Results that come from
 * background work are polled with Wait.until, which fails after 20 seconds. The login flag and the
 * account live on the inherited app object, so tests set the flag or reset toasts before acting.
 */
package com.nordatec.apps.android.mbcguide;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    /**
     * Sets the stored flag, ends the clip by firing its completion listener, requires the splash
     * to finish and returns the intent it started.
     */
    private Intent afterSplash(boolean loggedIn) {
        app.SetIsLoggedIn(loggedIn, app);
        ActivityVideoSplash splash = Robolectric.setupActivity(ActivityVideoSplash.class);
        VideoView video = (VideoView) splash.findViewById(R.id.vvSplash);
        // The player argument is null, so this works only while the listener does not read it.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensLoginOrMainScreenByStoredFlag() {
        assertEquals(ActivityLogin.class.getName(), afterSplash(false).getComponent().getClassName());
        // Each call builds a fresh splash, so false must lead to login and true to the main
        // screen.
        assertEquals(ActivityBase.class.getName(), afterSplash(true).getComponent().getClassName());
    }

    @Test
    public void splashGoesOnWhenTheClipCannotPlay() throws Exception {
        final ActivityVideoSplash splash = Robolectric.setupActivity(ActivityVideoSplash.class);
        // A playback error must also move on. That happens asynchronously, hence the wait. The
        // flag is left unset here, so login is the expected target.
        shadowOf((VideoView) splash.findViewById(R.id.vvSplash)).getOnErrorListener().onError(null, 1, 0);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void register(String email, String password) throws Exception {
        // Cleared so the wait below cannot match the success toast of an earlier registration in
        // the same test.
        ShadowToast.reset();
        final ActivityRegistration form = Robolectric.setupActivity(ActivityRegistration.class);
        type(form, R.id.etFirstName, "Rana");
        type(form, R.id.etLastName, "Haddad");
        type(form, R.id.etEmail, email);
        type(form, R.id.etPassword, password);
        type(form, R.id.etConfirmPassword, password);
        ((CheckBox) form.findViewById(R.id.cbAcceptTerms)).setChecked(true);
        // The birth date picker opened and closed without a pick.
        form.findViewById(R.id.tvBirthday).performClick();
        // Cancelling leaves the birth date unset, and a later check expects no birthMonth in the
        // stored profile.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        form.findViewById(R.id.btnRegister).performClick();
        // Success is recognised only by the latest toast equalling registerSuccess.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.registerSuccess).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Returns right after the click without waiting, since the outcome may be a delayed toast, an
     * immediate toast or the screen finishing, and each caller checks its own.
     */
    private ActivityLogin login(String email, String password) {
        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
        return login;
    }

    @Test
    public void aRegisteredUserLogsInAndReachesTheMainScreen() throws Exception {
        register("lina@example.com", "secret2");
        // Two accounts are stored, so the login must match this pair.
        register("rana@example.com", "secret1");
        final ActivityLogin login = login("rana@example.com", "secret1");
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(ActivityBase.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.GetIsLoggedIn(app));
        assertEquals("Rana", MyApplication.GetUserAccountData(app).getFirstName());
        assertFalse(gigya("accounts.getAccountInfo", null).getObject("profile", null).containsKey("birthMonth"));
    }

    @Test
    public void loginRefusesAWrongPasswordAndEmptyFields() throws Exception {
        register("omar@example.com", "secret1");
        final ActivityLogin login = login("omar@example.com", "wrong-one");
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.invalidParameterValidation).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(login.isFinishing());
        assertFalse(app.GetIsLoggedIn(app));

        login("omar@example.com", "");
        // Empty fields are refused on the click itself, so no wait is needed.
        assertEquals(app.getString(R.string.missingDataStr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipOpensTheMainScreenAndRegisterTheForm() {
        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        login.findViewById(R.id.btnRegister).performClick();
        assertEquals(ActivityRegistration.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes what it returns, so this call sees the skip's intent, not
        // the registration one.
        login.findViewById(R.id.tvSkip).performClick();
        assertEquals(ActivityBase.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registrationChecksTheFormInOrder() {
        ActivityRegistration form = Robolectric.setupActivity(ActivityRegistration.class);
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals(app.getString(R.string.missingFirstName), ShadowToast.getTextOfLatestToast());
        type(form, R.id.etFirstName, "Rana");
        type(form, R.id.etLastName, "Haddad");
        type(form, R.id.etEmail, "rana@example.com");
        type(form, R.id.etPassword, "abc");
        type(form, R.id.etConfirmPassword, "abd");
        // With all fields filled, a mismatched confirmation, "abc" against "abd", is reported
        // before the three-letter password's length, so confirmation is checked first.
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals(app.getString(R.string.confirmPassValidationStr), ShadowToast.getTextOfLatestToast());
        type(form, R.id.etConfirmPassword, "abc");
        form.findViewById(R.id.btnRegister).performClick();
        // Once they match, "abc" has three characters, which is under six.
        assertEquals(app.getString(R.string.passwordLessThan6), ShadowToast.getTextOfLatestToast());
        type(form, R.id.etPassword, "abcdef");
        type(form, R.id.etConfirmPassword, "abcdef");
        type(form, R.id.etEmail, "rana-at-example");
        form.findViewById(R.id.btnRegister).performClick();
        // The password now passes, so the check reaches the email, which lacks an @.
        assertEquals(app.getString(R.string.emailValidationStr), ShadowToast.getTextOfLatestToast());
        type(form, R.id.etEmail, "rana@example.com");
        form.findViewById(R.id.btnRegister).performClick();
        // With a valid email, only the unticked terms box is left.
        assertEquals(app.getString(R.string.termsValidationStr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutFromTheMainScreenClearsTheSession() throws Exception {
        signIn("Rana", "rana@example.com");
        app.SetIsLoggedIn(true, app);
        ActivityBase base = Robolectric.setupActivity(ActivityBase.class);
        ((NavigationView) base.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Logout must clear the flag, the stored account and the Gigya session, then start the
        // login screen.
        assertFalse(app.GetIsLoggedIn(app));
        assertNull(MyApplication.GetUserAccountData(app));
        assertNull(com.gigya.socialize.android.GSAPI.getInstance().getSession());
        assertEquals(ActivityLogin.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
    }
}
