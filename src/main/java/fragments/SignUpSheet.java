package fragments;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;

import resources.R;

/**
 * Bottom sheet that registers a site account through Gigya (name, e-mail, password), then logs
 * in on the backend as LoginSheet does.
 */
public class SignUpSheet extends BottomSheetDialogFragment {
    public EditText firstNameInput, lastNameInput, emailInput, passwordInput;
    public TextView errorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_account, container, false);
        firstNameInput = view.findViewById(R.id.sheet_first_name);
        lastNameInput = view.findViewById(R.id.sheet_last_name);
        emailInput = view.findViewById(R.id.sheet_email);
        passwordInput = view.findViewById(R.id.sheet_password);
        errorText = view.findViewById(R.id.sheet_error);
        ((TextView) view.findViewById(R.id.sheet_title)).setText(R.string.sign_up);
        view.findViewById(R.id.sheet_twitter).setVisibility(View.GONE);
        view.findViewById(R.id.sheet_submit).setOnClickListener(v -> signUp());
        return view;
    }

    public final void signUp() {
        errorText.setText("");
        send("accounts.initRegistration", new GSObject(), init -> {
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
                if (registered.getErrorCode() != 206001 && registered.getErrorCode() != 0) {
                    errorText.setText(getString(R.string.sign_up_failed, registered.getErrorMessage()));
                    return;
                }
                GSObject finalize = new GSObject();
                finalize.put("regToken", regToken);
                send("accounts.finalizeRegistration", finalize, response -> {
                    if (response.getErrorCode() == 0) LoginSheet.signedIn(this, response, "site");
                    else errorText.setText(getString(R.string.sign_up_failed, response.getErrorMessage()));
                });
            });
        });
    }

    private void send(String method, GSObject params, final LoginSheet.Answer answer) {
        GSAPI.getInstance().sendRequest(method, params, true, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {
                if (isAdded()) answer.on(response);
            }
        }, null);
    }
}
