/*
 * Builds one bottom sheet in one of two modes chosen at construction: a login form, or a
 * registration form filled in from Prefs after a social login. Submit runs login or
 * completeRegistration, and both go through send, which clears the error line and drops answers
 * that arrive after the sheet is detached. Success in either mode ends in signedIn, which starts
 * the backend login through LandingActivity. The sheet must be shown from a LandingActivity, whose
 * loginHelper supplies the registration token and the provider.
 */
package fragments;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvarex.mbcmovieguide.activities.LandingActivity;
import com.belvarex.mbcmovieguide.utils.Prefs;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;

import api.SocialLoginHelper;
import resources.R;

/**
 * Bottom sheet of the landing screen. Plain: e-mail and password log in through Gigya, or a social
 * provider's login starts. Missing registration: after a social login with no account, the user's
 * name and e-mail finish the Gigya registration. Either way the backend login follows.
 */
public class LoginSheet extends BottomSheetDialogFragment {
    public boolean missingRegistration;
    public EditText firstNameInput, lastNameInput, emailInput, passwordInput;
    public TextView errorText;

    /**
     * The no-argument constructor gives plain login mode.
     */
    public LoginSheet() {
        this(false);
    }

    public LoginSheet(boolean missingRegistration) {
        this.missingRegistration = missingRegistration;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_account, container, false);
        firstNameInput = view.findViewById(R.id.sheet_first_name);
        lastNameInput = view.findViewById(R.id.sheet_last_name);
        emailInput = view.findViewById(R.id.sheet_email);
        passwordInput = view.findViewById(R.id.sheet_password);
        errorText = view.findViewById(R.id.sheet_error);
        TextView title = view.findViewById(R.id.sheet_title);
        View social = view.findViewById(R.id.sheet_twitter);
        Prefs prefs = Prefs.getInstance(getActivity());
        // Registration mode hides the password field and the social button because the account
        // already comes from a provider; only the name and e-mail are edited.
        if (missingRegistration) {
            title.setText(R.string.complete_registration);
            firstNameInput.setText(prefs.getFirstName());
            lastNameInput.setText(prefs.getLastName());
            emailInput.setText(prefs.getUserEmail());
            passwordInput.setVisibility(View.GONE);
            social.setVisibility(View.GONE);
        } else {
            title.setText(R.string.login_label);
            firstNameInput.setVisibility(View.GONE);
            lastNameInput.setVisibility(View.GONE);
        }
        // The mode is read when the button is clicked, so a change to the public
        // missingRegistration field after the view exists changes what submit does.
        view.findViewById(R.id.sheet_submit).setOnClickListener(v -> {
            if (missingRegistration) completeRegistration();
            else login();
        });
        social.setOnClickListener(v -> {
            LandingActivity landing = (LandingActivity) getActivity();
            // The activity is read before dismiss, and the Twitter login then starts from
            // LandingActivity's helper instead of from the closing sheet.
            dismiss();
            landing.loginHelper.login("twitter");
        });
        return view;
    }

    public final void login() {
        GSObject params = new GSObject();
        params.put("loginID", emailInput.getText().toString().trim());
        // The e-mail is trimmed but the password is sent exactly as typed.
        params.put("password", passwordInput.getText().toString());
        send("accounts.login", params, response -> {
            // Error code 0 means success; any other code shows the general invalid-login text, not
            // Gigya's message.
            if (response.getErrorCode() == 0) signedIn(this, response, "site");
            else errorText.setText(R.string.invalid_login);
        });
    }

    public final void completeRegistration() {
        // The regToken from the earlier social login ties both requests below to the same pending
        // registration.
        final String regToken = ((LandingActivity) getActivity()).loginHelper.regToken;
        GSObject profile = new GSObject();
        profile.put("firstName", firstNameInput.getText().toString().trim());
        profile.put("lastName", lastNameInput.getText().toString().trim());
        profile.put("email", emailInput.getText().toString().trim());
        GSObject params = new GSObject();
        params.put("regToken", regToken);
        params.put("profile", profile);
        // setAccountInfo and finalizeRegistration run one after the other. The finalize request is
        // sent whatever the first answer was, success needs both error codes to be 0, and on
        // failure the finalize message fills the sign-up error text.
        send("accounts.setAccountInfo", params, info -> {
            GSObject finalize = new GSObject();
            finalize.put("regToken", regToken);
            send("accounts.finalizeRegistration", finalize, response -> {
                if (info.getErrorCode() == 0 && response.getErrorCode() == 0)
                    signedIn(this, response, ((LandingActivity) getActivity()).loginHelper.provider);
                else errorText.setText(getString(R.string.sign_up_failed, response.getErrorMessage()));
            });
        });
    }

    /** Sends a Gigya request; the answer is dropped once the sheet is gone. */
    public final void send(String method, GSObject params, final Answer answer) {
        // Clears the previous error as each request starts.
        errorText.setText("");
        GSAPI.getInstance().sendRequest(method, params, true, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {
                // isAdded guards every callback, so an answer for a dismissed sheet never touches
                // its views or activity.
                if (isAdded()) answer.on(response);
            }
        }, null);
    }

    public interface Answer {
        void on(GSResponse response);
    }

    /** Keeps the Gigya user in Prefs, closes the sheet and logs in on the backend. */
    public static void signedIn(BottomSheetDialogFragment sheet, GSResponse response, String provider) {
        LandingActivity landing = (LandingActivity) sheet.getActivity();
        // The uid returned by keepUser goes to the backend login together with the response's
        // UIDSignature and signatureTimestamp; missing values become empty strings.
        String uid = SocialLoginHelper.keepUser(landing, response);
        sheet.dismiss();
        LandingActivity.retryLogin(landing, uid, "", response.getString("UIDSignature", ""),
                response.getString("signatureTimestamp", ""), provider);
    }
}
