/*
 * Registers a site account in three Gigya calls, each started from the previous call's callback.
 * First initRegistration returns a registration token. Then register sends that token with the
 * form's e-mail, password and trimmed names. Last, finalizeRegistration completes the registration
 * and its response goes to LoginSheet.signedIn. The sheet reuses the login sheet's layout and
 * fields; it only retitles the sheet, shows the name inputs, hides the Twitter button and points
 * submit at this flow.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gigya.socialize.GSObject;

import resources.R;

/**
 * Bottom sheet that registers a site account through Gigya (name, e-mail, password), then logs
 * in on the backend as LoginSheet does.
 */
public class SignUpSheet extends LoginSheet {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent call inflates the layout and sets the input fields read below, so it must run
        // first.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.sheet_title)).setText(R.string.sign_up);
        firstNameInput.setVisibility(View.VISIBLE);
        lastNameInput.setVisibility(View.VISIBLE);
        view.findViewById(R.id.sheet_twitter).setVisibility(View.GONE);
        view.findViewById(R.id.sheet_submit).setOnClickListener(v -> signUp());
        return view;
    }

    public final void signUp() {
        send("accounts.initRegistration", new GSObject(), init -> {
            // A missing token becomes an empty string and is still sent on to the next two calls.
            final String regToken = init.getString("regToken", "");
            GSObject profile = new GSObject();
            profile.put("firstName", firstNameInput.getText().toString().trim());
            profile.put("lastName", lastNameInput.getText().toString().trim());
            GSObject params = new GSObject();
            params.put("regToken", regToken);
            params.put("email", emailInput.getText().toString().trim());
            params.put("password", passwordInput.getText().toString());
            params.put("profile", profile);
            send("accounts.register", params, registered -> {
                // Besides 0, error code 206001 also lets the flow go on to finalization; any other
                // code stops it and shows the message.
                if (registered.getErrorCode() != 206001 && registered.getErrorCode() != 0) {
                    errorText.setText(getString(R.string.sign_up_failed, registered.getErrorMessage()));
                    return;
                }
                GSObject finalize = new GSObject();
                finalize.put("regToken", regToken);
                send("accounts.finalizeRegistration", finalize, response -> {
                    // A successful finalize response goes to the login sheet's handler with "site"
                    // as the provider.
                    if (response.getErrorCode() == 0) LoginSheet.signedIn(this, response, "site");
                    else errorText.setText(getString(R.string.sign_up_failed, response.getErrorMessage()));
                });
            });
        });
    }
}
