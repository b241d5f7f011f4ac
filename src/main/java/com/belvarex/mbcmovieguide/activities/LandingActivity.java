/*
 * Entry screen that offers skipping, an email login sheet, a sign-up sheet and Facebook login, and
 * opens MainActivity once a login succeeds. Facebook login goes from the hidden LoginButton to a
 * Graph "me" request, saves the profile to Prefs, then calls loginWithToken, whose
 * TokenLoginCallback stores the backend tokens. The SocialLoginHelper rebuilt in onResume reports
 * through loginListener, which can lead to loginWithAccount (answered by LoginCallback), the
 * password dialog or the login sheet. Both login methods show loadingOverlay and leave hiding it
 * to their callbacks, and offline attempts offer a retry dialog that re-enters the same method.
 * The callback and retry classes reach back in through the public fields and static helpers.
 */
package com.belvarex.mbcmovieguide.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.belvarex.mbcmovieguide.application.MBCMovieGuideApp;
import com.belvarex.mbcmovieguide.utils.GlobalFunctions;
import com.belvarex.mbcmovieguide.utils.LocalFunctions;
import com.belvarex.mbcmovieguide.utils.Prefs;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import resources.AppResources;
import resources.AppResources.IdResources;
import resources.AppResources.StringResources;

import models.LoginResponse;

import fragments.LoginSheet;
import fragments.SignUpSheet;

import api.ApiClient;
import api.LoginListener;
import api.MovieApi;
import api.SocialLoginHelper;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class LandingActivity  extends BaseActivity{
    public MovieApi apiService;
    /**
     * Holds only the most recent backend login call; each loginWithAccount or loginWithToken
     * overwrites it.
     */
    public Call<LoginResponse> callGet;
    public TextView skipButton, signInLink;
    public Prefs prefs;
    public RelativeLayout loadingOverlay;
    public LinearLayout facebookButtonContainer;
    public Activity hostActivity;
    /**
     * Set on the first skip tap so a second tap before finish cannot start MainActivity again.
     */
    public boolean skipped=false;
    public Button loginButton;
    /**
     * Created in initFacebookLogin during onCreate; onActivityResult forwards to it, so it must
     * exist before any result arrives.
     */
    public CallbackManager callbackManager;
    /**
     * Replaced on every onResume; showPasswordDialog submits to whichever helper was built last.
     */
    public SocialLoginHelper loginHelper;
    public LoginListener loginListener ;
    public LoginButton facebookLoginButton;
    /**
     * Shared by the login sheet and the sign-up sheet, so both are shown under the same fragment
     * tag.
     */
    public static final String TAG_LOGIN_SHEET = "login_bottom_sheet";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.activity_landing);
        hostActivity = LandingActivity.this;
        LocalFunctions.setScreenName(LandingActivity.this,
                "Landing View");
        prefs = Prefs.getInstance(this);
        GlobalFunctions.setstatusbar(getWindow(), hostActivity);

        // Receives results from SocialLoginHelper; only the "SUCCESS" and "MISSING_REG" messages
        // lead anywhere, and any other message is ignored.
        loginListener=new LoginListener() {
            @Override
            public void onSuccessApi(String responseMessage, String uid, String uidSignature, String timestamp, String provider)
            {
                if (responseMessage.equals("SUCCESS"))
                {
                    GlobalFunctions.handlingFireBaseEventsTrackingEvent("button_click", "Android - Login via facebook clicked");
                    openMain(LandingActivity.this); }
                else if (responseMessage.equals("MISSING_REG"))
                {
                    // The account still needs registration, so the logged-in flag is cleared
                    // before the login sheet opens in its true-argument mode.
                    prefs.setIsLoggedIn(false);
                    LoginSheet sheet = new LoginSheet(true);
                    sheet.show(getSupportFragmentManager(), TAG_LOGIN_SHEET);
                }
            }



            @Override
            public void onFailureApi(String type) {

            }
            @Override
            public void onRequestPass()
            {
                // The helper needs a password to continue; the dialog's submit hands it back
                // through loginHelper.submitPassword.
                promptPassword(LandingActivity.this);
            }

            @Override
            public void onStartLoad() {
                // onStartLoad and onFinishLoad let the helper drive the same overlay the backend
                // calls use.
                loadingOverlay.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFinishLoad() {
                loadingOverlay.setVisibility(View.GONE);

            }
            @Override
            public void onFBSuccessApi(String responseMessage, String uid, String uidSignature, String timestamp, String provider)
            {
                if (responseMessage.equals("SUCCESS")){
                    // The uid goes into the responseMessage slot and an empty string into the uid
                    // slot; loginWithAccount sends that first slot to socialLogin as its first
                    // argument.
                    retryLogin(LandingActivity.this,uid,"", uidSignature, timestamp, provider);
                }
            }

            @Override
            public void onAccountsLinkedSuccessfully(String responseMessage,String uid, String uidSignature, String timestamp, String provider) {
                // Unlike onFBSuccessApi, this passes the helper's responseMessage and uid through
                // in their own slots.
                retryLogin(LandingActivity.this,responseMessage,uid, uidSignature, timestamp, provider);
            }
        };



        // Views must be bound before setupListeners, which sets their text and click handlers.
        bindViews();
        setupListeners();




    }

    @Override
    public void onResume() {
        super.onResume();

        try
        {
            // Any exception during construction is swallowed, leaving the previous helper, or null
            // before the first successful build, in place.
            loginHelper=new SocialLoginHelper(hostActivity,loginListener);

        }
        catch (Exception E){}
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the back stack, so Back from MainActivity does not
     * return here.
     */
    public final void openMainActivity(){
        Intent mainActivityIntent= new Intent(hostActivity, MainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        hostActivity.startActivity(mainActivityIntent);
    }

    public void initFacebookLogin() {
        // Logging out first clears any cached Facebook session, so the button always runs a fresh
        // login and yields a new token.
        LoginManager.getInstance().logOut();

        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = findViewById(IdResources.facebook_login_button);
        // WEB_ONLY keeps the login in a web dialog instead of the installed Facebook app.
        facebookLoginButton.setLoginBehavior(LoginBehavior.WEB_ONLY);
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        // The result only arrives here if onActivityResult forwards to callbackManager.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                final AccessToken token = loginResult.getAccessToken();
                // The access token alone does not carry the profile, so a Graph "me" request
                // fetches it before the backend login.
                GraphRequest request = GraphRequest.newMeRequest(token,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                // A null object, which means the Graph request failed, ends the
                                // flow silently with no dialog and no backend call.
                                if (object != null) {
                                    try {
                                        // getString throws JSONException when a field is absent,
                                        // for example email when that permission was declined; the
                                        // catch below then stops the login without telling the
                                        // user.
                                        String facebookUserId = object
                                                .getString("id");
                                        String userEmail = object
                                                .getString("email");
                                        String userFirstName = object
                                                .getString("first_name");
                                        String userLastName = object
                                                .getString("last_name");
                                        // The picture URL sits under picture.data.url, which is
                                        // why the fields parameter asks for picture.type(large).
                                        String profilePictureUrl = object
                                                .getJSONObject("picture")
                                                .getJSONObject("data")
                                                .getString("url");


                                        prefs.setUID(facebookUserId);
                                        prefs.setUserEmail(userEmail);
                                        prefs.setPrefUser(userFirstName + " " + userLastName);
                                        prefs.setFirstName(userFirstName);
                                        prefs.setLastName(userLastName);
                                        // An empty URL leaves any earlier stored picture
                                        // unchanged.
                                        if (!profilePictureUrl.equals("")) {
                                            prefs.setUserProfilePic(profilePictureUrl);
                                        }

                                        // Profile data is saved before the backend call, so it is
                                        // already stored in Prefs even if the token login is later
                                        // rejected.
                                        retryTokenLogin(LandingActivity.this,token.getToken());


                                    } catch (JSONException event) {
                                        event.printStackTrace();
                                    }
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Without an explicit fields list, the Graph API returns only a default subset, so
                // email, names and picture must be requested.
                parameters.putString("fields", "id,email,first_name, last_name,picture.type(large)");
                request.setParameters(parameters);
                // Asynchronous, so onSuccess returns at once and the loading overlay is not shown
                // until loginWithToken runs.
                request.executeAsync();

            }

            @Override
            public void onCancel() {

                // Cancelling shows a one-button notice whose action does nothing beyond closing
                // it.
                GlobalFunctions.showDialogOneAction(LandingActivity.this,hostActivity.getString(StringResources.facebook_login_cancelled),hostActivity.getString(StringResources.ok),new Runnable()
                {
                    @Override
                    public void run()
                    {

                    }
                });
            }

            @Override
            public void onError(FacebookException error) {

                GlobalFunctions.showDialogOneAction(hostActivity,hostActivity.getString(StringResources.facebook_login_error),hostActivity.getString(StringResources.ok),new Runnable()
                {
                    @Override
                    public void run()
                    {

                    }
                });


            }



    });

    }

    /**
     * Looks up the views that setupListeners and the login methods use; the Facebook button itself
     * is looked up in initFacebookLogin.
     */
    private void bindViews(){
        skipButton = findViewById(IdResources.skip_button);
        signInLink = findViewById(IdResources.sign_in_link);
        facebookButtonContainer = findViewById(IdResources.facebook_button_container);
        loginButton = findViewById(IdResources.login_button);
        loadingOverlay = findViewById(IdResources.loading_overlay);
    }

    public final void setupListeners(){
        SpannableString signInContent = new SpannableString( getResources().getString(StringResources.sign_in_link_text));
        // The span covers index 0 to the full length, so the whole link text is underlined.
        signInContent.setSpan(new UnderlineSpan(), 0, signInContent.length(), 0);
        signInLink.setText(signInContent);
        // Must run before the container listener below can use facebookLoginButton, and before any
        // onActivityResult.
        initFacebookLogin();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The no-argument sheet is the plain login form, unlike the registration mode used
                // for "MISSING_REG".
                LoginSheet sheet = new LoginSheet();
                sheet.show(getSupportFragmentManager(), TAG_LOGIN_SHEET);
            }
        });
        signInLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SignUpSheet sheet = new SignUpSheet();
                sheet.show(getSupportFragmentManager(), TAG_LOGIN_SHEET);
            }
        });


        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!skipped) {
                    skipped=true;
                    ((MBCMovieGuideApp) getApplication()).setLastUpdate(new Date());
                    GlobalFunctions.handlingFireBaseEventsTrackingEvent("button_click", "Android - Skip clicked");
                    // Unlike openMainActivity, this starts MainActivity normally and then finishes
                    // this screen so Back cannot return to it.
                    Intent i = new Intent(LandingActivity.this, MainActivity.class);
                    startActivity(i);
                    LandingActivity.this.finish();
                }

            }
        });

        facebookButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible container forwards taps to the SDK's LoginButton, so the custom
                // layout triggers the SDK login flow.
                facebookLoginButton.performClick();


            }
        });

        // An empty listener makes the overlay consume taps, so buttons beneath it cannot start a
        // second login while one is running.
        loadingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
    }


    /**
     * Sends a social login to the backend; LoginCallback hides the overlay and stores tokens, or
     * shows a failure dialog.
     */
    public final void loginWithAccount(final String responseMessage, final String uid, final String uidSignature, final String timestamp, final String provider)
    {

        loadingOverlay.setVisibility(View.VISIBLE);

        // Offline, no request is made and the overlay is hidden again here, since no callback will
        // run to hide it.
        if (GlobalFunctions.checkNetwork(hostActivity)){


            // A client is built on every call, and its result replaces apiService.
            apiService =
                    ApiClient.getClient("https://cms.example/backend/").create(MovieApi.class);
            // responseMessage is sent as the first parameter, with names read from Prefs, which
            // the Facebook flow fills but this path does not.
            callGet = apiService.socialLogin(responseMessage, uidSignature, timestamp, provider,"gigya", prefs.getFirstName(), prefs.getLastName());
            // The constructor's second and third parameters are uidToken and uid, so here uidToken
            // holds uid and uid holds responseMessage; RetryLogin swaps them back when retrying.
            callGet.enqueue(new LoginCallback(LandingActivity.this, uid, responseMessage, uidSignature, timestamp, provider));

        }
        else{
            loadingOverlay.setVisibility(View.GONE);
            // Retry re-enters this method with the same five values; Cancel has no action, so the
            // dialog just closes.
            GlobalFunctions.showDialogActions(hostActivity, getString(StringResources.connection_error),
                    getString(StringResources.retry),
                    getString(StringResources.cancel), new Runnable() {
                        @Override
                        public void run() {
                            retryLogin(LandingActivity.this,responseMessage,uid,uidSignature,timestamp,provider);
                        }
                    }, null);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Forwarding lets the Facebook SDK deliver the login result to the callback registered in
        // initFacebookLogin.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static entry point used by the listener, the offline dialog and RetryLogin to reissue a
     * social login on a given activity.
     */
    public static void retryLogin(LandingActivity landingActivity,String responseMessage, String uid, String uidSignature, String timestamp, String provider) {

        landingActivity.loginWithAccount(responseMessage,uid, uidSignature, timestamp, provider);

    }

    /**
     * Static entry point used by loginListener and both login callbacks to leave this screen for
     * MainActivity.
     */
    public static void openMain(LandingActivity landingActivity) {

        landingActivity.openMainActivity();

    }

    /**
     * Exchanges a Facebook access token for backend tokens; TokenLoginCallback handles the answer,
     * and its Retry button calls back here through retryTokenLogin.
     */
    public final void loginWithToken(String token) {

        loadingOverlay.setVisibility(View.VISIBLE);
        if (GlobalFunctions.checkNetwork(hostActivity)) {
            apiService = ApiClient.getClient("https://cms.example/backend/").create(MovieApi.class);
            callGet = apiService.facebookTokenLogin(token);
            // The token is kept in the callback so RetryTokenLogin can resend the same value.
            callGet.enqueue(new TokenLoginCallback(this, token));
        } else {
            // The overlay must be hidden here because no callback will run when offline.
            loadingOverlay.setVisibility(View.GONE);
            GlobalFunctions.showDialogActions(hostActivity, getString(StringResources.connection_error),
                    getString(StringResources.retry),
                    getString(StringResources.cancel), new Runnable() {
                        @Override
                        public void run() {
                            retryTokenLogin(LandingActivity.this, token);
                        }
                    }, null);
        }
    }

    /**
     * Static bridge so the helper's onRequestPass can open the dialog on a given activity.
     */
    public static void promptPassword(LandingActivity landingActivity) {
        landingActivity.showPasswordDialog();
    }

    public final void showPasswordDialog() {
        // The message is formatted with the email stored in Prefs, so the user can see which
        // account is asking for a password.
        final String message = getString(StringResources.enter_password_message, prefs.getUserEmail());
        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        // Masks the typed characters like a password field.
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The positive button gets a null listener here and a real one in onShow, because a
        // builder listener would always close the dialog, even on empty input.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(StringResources.enter_password_title))
                .setMessage(message)
                .setView(input)
                .setPositiveButton(getString(StringResources.submit), null)
                .setNegativeButton(getString(StringResources.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling only closes the dialog and hides the overlay; the helper is
                        // never told, so that login attempt goes no further.
                        dialogInterface.cancel();
                        loadingOverlay.setVisibility(View.GONE);
                    }
                })
                .setCancelable(false)
                .create();

        // Buttons exist only once the dialog is shown, so the positive button's listener is
        // replaced here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Input that is blank after trimming shows a toast and keeps the dialog
                        // open.
                        if (input.getText().toString().trim().equals("")) {
                            GlobalFunctions.showToast(hostActivity, getString(StringResources.empty_password_error));
                        } else {
                            // The password is sent untrimmed; trimming is used only for the
                            // emptiness check.
                            String password = input.getText().toString();
                            // Uses the helper built in the latest onResume, which carries on with
                            // the login and reports back through loginListener.
                            loginHelper.submitPassword(password);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Static entry point used by the Facebook Graph callback, the offline dialog and
     * RetryTokenLogin.
     */
    public static void retryTokenLogin(LandingActivity landingActivity, String token) {
        landingActivity.loginWithToken(token);
    }
}
