/*
 * Signs a user in with email and password, starts a social login, or lets the user skip straight
 * to ActivityBase. onCreate binds the views, reports the screen view to Google Analytics, colours
 * the status bar and wires one click listener per control before creating the GigyaProvider. Email
 * login copies both text fields into the email and password fields, checks them, then hands
 * loginCallback to a NetworkThread; its callService passes the stored values to
 * provider.loginUser. The two social buttons call the provider directly after a connectivity
 * check, and every login path shows a progress dialog first.
 */
package com.nordatec.apps.android.mbcguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnonix.mbcmovieguide.helpers.GigyaProvider;
import com.ixnonix.mbcmovieguide.helpers.NetworkThread;
import com.ixnonix.mbcmovieguide.helpers.Utilities;
import com.ixnonix.mbcmovieguide.helpers.WebDataCallBack;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class ActivityLogin extends Activity {
    Button btnLogin;
    Button btnRegister;
    Button btnFacebookLogin;
    Button btnTwitterLogin;
    EditText etEmail;
    EditText etPassword;
    /**
     * Created at the end of onCreate, after the listeners are set; clicks can only arrive once
     * onCreate has returned, so the provider exists by the time any listener uses it.
     */
    GigyaProvider provider;
    /**
     * Written by Login() on the UI thread and read later by loginCallback.callService, so both
     * must be assigned before the thread is started.
     */
    String email;
    String password;
    TextView tvSkip;
    private Tracker mTracker;
    private String screenName = "Login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Utilities.hideKeypad(this);
        initView();

        //region Google Analytics
        // Obtain the shared Tracker instance.
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Send the screen name to Google Analytics
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //endregion

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        }

        btnLogin.setOnClickListener(btnLoginOnClickListener);
        btnRegister.setOnClickListener(btnRegisterOnClickListener);
        btnFacebookLogin.setOnClickListener(btnFacebookOnClickListener);
        btnTwitterLogin.setOnClickListener(btnTwitterOnClickListener);
        tvSkip.setOnClickListener(tvSkipOnClickListener);

        provider = new GigyaProvider(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Send the screen name again to Google Analytics
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void initView() {
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnFacebookLogin = (Button) findViewById(R.id.btnFacebookLogin);
        btnTwitterLogin = (Button) findViewById(R.id.btnTwitterLogin);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tvSkip = (TextView) findViewById(R.id.tvSkip);
    }

    // region Events ################################################
    View.OnClickListener btnLoginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Login();
        }
    };

    View.OnClickListener tvSkipOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Finishing this activity first removes the login screen from the back stack, so Back
            // from ActivityBase does not return here.
            finish();
            Intent intent = new Intent(ActivityLogin.this, ActivityBase.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityLogin.this.startActivity(intent);
        }
    };

    View.OnClickListener btnRegisterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No extras are added, so ActivityRegistration gets no UserProfile and takes its
            // password-based registration path.
            Intent intent = new Intent(ActivityLogin.this, ActivityRegistration.class);
            ActivityLogin.this.startActivity(intent);
        }
    };

    View.OnClickListener btnFacebookOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Connectivity is checked before the dialog is shown, so an offline tap only gets the
            // no-connection message and no dialog is left open.
            if (Utilities.AppIsConnected(ActivityLogin.this)) {
                Utilities.showProgressDialog(ActivityLogin.this, "", getResources().getString(R.string.please_wait));
                provider.loginViaFacebook();
            } else Utilities.ShowNoConnMsg(ActivityLogin.this);
        }
    };
    View.OnClickListener btnTwitterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Utilities.AppIsConnected(ActivityLogin.this)) {
                Utilities.showProgressDialog(ActivityLogin.this, "", getResources().getString(R.string.please_wait));
                provider.loginViaTwitter();
            } else Utilities.ShowNoConnMsg(ActivityLogin.this);
        }
    };

    //endregion

    //region Helper Methods
    void Login() {
        // The text is copied here on the UI thread because callService later reads only these
        // fields, not the views.
        email = etEmail.getText().toString();
        password = etPassword.getText().toString();
        if (Validate()) {
            if (Utilities.AppIsConnected(this)) {
                Utilities.showProgressDialog(this, "", getResources().getString(R.string.please_wait));
                NetworkThread thread = new NetworkThread(loginCallback);
                thread.start();
            } else Utilities.ShowNoConnMsg(this);
        }
    }

    /**
     * Only exact empty strings fail, since nothing is trimmed; a password of three spaces passes.
     * On failure it shows missingDataStr and returns false.
     */
    Boolean Validate() {
        Boolean valid;
        if(email.equals("") || password.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.missingDataStr), Toast.LENGTH_LONG).show();
            valid = false;
        }else valid = true;

        return valid;
    }
    //endregion

    //region Webservice callbacks
    WebDataCallBack loginCallback = new WebDataCallBack() {
        @Override
        public Object callService() throws IOException, JSONException, URISyntaxException {
            // Uses the email and password captured in Login() and returns null, so resumeUi is
            // given nothing to act on.
            provider.loginUser(email, password);
            return null;
        }

        @Override
        public void resumeUi(Object Result) {

        }

        @Override
        public void handleException(Exception ex) {
            // Any failure in callService closes the progress dialog opened in Login() and replaces
            // it with the generic errorMsg toast.
            Utilities.dismissProgressDialog();
            Toast.makeText(ActivityLogin.this, getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
        }
    };
    //endregion
}
