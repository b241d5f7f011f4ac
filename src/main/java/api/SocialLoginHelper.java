/*
 * Drives Gigya sign-in for the landing screen and turns each Gigya answer into a LoginListener
 * call, writing profile data to Prefs along the way. login starts the flow and stores regToken and
 * provider on the instance. keepPendingProfile and submitPassword reuse that regToken, and
 * submitPassword also reads the e-mail that login's answer put in Prefs, so it depends on login
 * having reached onRequestPass first. report and keepUser finish a successful sign-in by writing
 * the user to Prefs before the listener hears of it.
 */
package api;

import android.app.Activity;
import android.content.Context;

import com.belvarex.mbcmovieguide.utils.Prefs;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;

/**
 * Social login through Gigya. A signed-in user is reported with onFBSuccessApi; a user with no
 * account yet as "MISSING_REG" through onSuccessApi, with regToken kept for the registration form;
 * a user whose e-mail has a site account is asked for its password (onRequestPass), and
 * submitPassword links the two accounts.
 */
public class SocialLoginHelper {
    public final Activity activity;
    public final LoginListener listener;
    /**
     * Set by login and read by later requests on the same instance. regToken is null when the last
     * login answer carried none.
     */
    public String regToken, provider;

    public SocialLoginHelper(Activity activity, LoginListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void login(String provider) {
        this.provider = provider;
        listener.onStartLoad();
        GSObject params = new GSObject();
        params.put("provider", provider);
        GSAPI.getInstance().login(activity, params, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {
                listener.onFinishLoad();
                // Read from every answer, success included, so later keepPendingProfile or
                // submitPassword requests use the token of the most recent login.
                regToken = response.getString("regToken", null);
                if (response.getErrorCode() == 0) {
                    report(response, false);
                } else if (response.getErrorCode() == 206001) {
                    keepPendingProfile();
                } else if (response.getErrorCode() == 403043) {
                    // Stored as the user e-mail because submitPassword later sends it as loginID.
                    Prefs.getInstance(activity).setUserEmail(response.getString("existingLoginID", ""));
                    listener.onRequestPass();
                } else {
                    // Passes the provider name; a failed submitPassword passes "link" instead.
                    listener.onFailureApi(SocialLoginHelper.this.provider);
                }
            }
        }, null);
    }

    /** Keeps the provider's person in Prefs for the registration sheet, then reports MISSING_REG. */
    private void keepPendingProfile() {
        GSObject params = new GSObject();
        params.put("regToken", regToken);
        GSAPI.getInstance().sendRequest("accounts.getAccountInfo", params, true, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {
                // A missing profile yields an empty object, so the three Prefs fields become empty
                // strings instead of failing.
                GSObject profile = response.getObject("profile", new GSObject());
                Prefs prefs = Prefs.getInstance(activity);
                prefs.setFirstName(profile.getString("firstName", ""));
                prefs.setLastName(profile.getString("lastName", ""));
                prefs.setUserEmail(profile.getString("email", ""));
                listener.onSuccessApi("MISSING_REG", "", "", "", provider);
            }
        }, null);
    }

    /** Links the social account to the site account whose e-mail Prefs holds. */
    public void submitPassword(String password) {
        listener.onStartLoad();
        GSObject params = new GSObject();
        params.put("regToken", regToken);
        // This e-mail is the existingLoginID that login stored in its 403043 branch.
        params.put("loginID", Prefs.getInstance(activity).getUserEmail());
        params.put("password", password);
        GSAPI.getInstance().sendRequest("accounts.linkAccounts", params, true, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {
                listener.onFinishLoad();
                if (response.getErrorCode() == 0) report(response, true);
                else listener.onFailureApi("link");
            }
        }, null);
    }

    /**
     * Writes the user to Prefs first, then picks the listener method by linked: true after
     * submitPassword, false after a direct login.
     */
    private void report(GSResponse response, boolean linked) {
        String uid = keepUser(activity, response);
        String signature = response.getString("UIDSignature", ""), timestamp = response.getString("signatureTimestamp", "");
        if (linked) listener.onAccountsLinkedSuccessfully(uid, "", signature, timestamp, provider);
        else listener.onFBSuccessApi("SUCCESS", uid, signature, timestamp, provider);
    }

    /** Keeps a signed-in Gigya user's UID, name, e-mail and picture in Prefs; answers the UID. */
    public static String keepUser(Context context, GSResponse response) {
        Prefs prefs = Prefs.getInstance(context);
        // When the answer has no profile object, the whole data object is read as the profile, so
        // its top-level firstName, email and photoURL are used.
        GSObject profile = response.getObject("profile", response.getData());
        prefs.setFirstName(profile.getString("firstName", ""));
        prefs.setLastName(profile.getString("lastName", ""));
        // trim drops the joining space when a name part is missing: first "Sam" and last "" give
        // "Sam " and then "Sam".
        prefs.setPrefUser((profile.getString("firstName", "") + " " + profile.getString("lastName", "")).trim());
        // An answer without an email keeps the e-mail already stored, such as the one login kept
        // for linking.
        prefs.setUserEmail(profile.getString("email", prefs.getUserEmail()));
        prefs.setUserProfilePic(profile.getString("photoURL", ""));
        String uid = response.getString("UID", "");
        prefs.setUID(uid);
        return uid;
    }
}
