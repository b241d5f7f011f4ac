/*
 * Collects a new account's details and submits them either as a fresh registration or, when a
 * social profile comes in with the intent, as account info for that social account. onCreate reads
 * an optional "UserProfile" parcelable; when one is present, socialPending is set and
 * LoadSocialData prefills name, email, gender and country and hides both password fields. Register
 * copies every control into fields, Validate checks them in a fixed order and stops at the first
 * failure, and a NetworkThread is started with callback. Its callService picks registerNewUser or
 * setAccountInfo by socialPending. The birth date lives in birthDateCalendar and three int fields,
 * which only the date picker listener sets.
 */
package com.nordatec.apps.android.mbcguide;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnonix.mbcmovieguide.data.AGTUserProfile;
import com.ixnonix.mbcmovieguide.helpers.Configuration;
import com.ixnonix.mbcmovieguide.helpers.Constants;
import com.ixnonix.mbcmovieguide.helpers.GigyaProvider;
import com.ixnonix.mbcmovieguide.helpers.NetworkThread;
import com.ixnonix.mbcmovieguide.helpers.Utilities;
import com.ixnonix.mbcmovieguide.helpers.WebDataCallBack;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class ActivityRegistration extends Activity implements View.OnClickListener {
    EditText etFirstName;
    EditText etLastName;
    EditText etPassword;
    EditText etConfirmPassword;
    EditText etEmail;
    Button btnRegister;
    TextView tvBirthday;
    RadioButton rbMale;
    RadioButton rbFemale;
    Spinner spnSelectCountry;
    /**
     * Null until the user picks a date; while it is null, Validate skips the future-date check and
     * openDatePickerDialog opens at today.
     */
    Calendar birthDateCalendar;
    CheckBox checkBoxAcceptTerms;
    CheckBox checkBoxReceiveAds;
    CheckBox checkBoxJoinTheSearch;
    TextView tvAcceptTerms;
    boolean search;
    boolean adds;
    String firstName;
    String lastName;
    String password;
    String email;
    String confirmPassword;
    /**
     * Day, 1-based month and year of the picked date. They stay 0 when no date is picked, and
     * callService then sends "0" for each.
     */
    int birthDay;
    int birthMonth;
    int birthYear;
    String birthday;
    String country;
    Configuration.GENDER gender;
    AGTUserProfile userProfile;
    GigyaProvider provider;
    /**
     * True only when onCreate received a profile. It turns off the password checks in Validate and
     * switches callService to the setAccountInfo path.
     */
    boolean socialPending = false;
    private Toolbar mToolbar;
    //region Google Analytics
    private Tracker mTracker;
    private String screenName = "Registration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        //region Google Analytics
        // Obtain the shared Tracker instance.
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Send the screen name to Google Analytics
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //endregion
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userProfile = bundle.getParcelable("UserProfile");
        }
        if (Build.VERSION.SDK_INT >= 21) {

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        }
        // initViews must run before LoadCountries and LoadSocialData, which use the spinner and
        // text fields it looks up. LoadCountries must also come before LoadSocialData, because
        // selecting a country needs the adapter in place.
        initViews();
        provider = new GigyaProvider(this);
        LoadCountries();
        if (userProfile != null) {
            socialPending = true;
            LoadSocialData();
        }
    }

    private void initViews() {
        Utilities.hideKeypad(this);
        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etLastName = (EditText) findViewById(R.id.etLastName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);
        spnSelectCountry = (Spinner) findViewById(R.id.spinnerCountries);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        rbMale = (RadioButton) findViewById(R.id.rbMale);
        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        tvAcceptTerms = (TextView) findViewById(R.id.tvAcceptTerms);
        checkBoxAcceptTerms = (CheckBox) findViewById(R.id.cbAcceptTerms);
        checkBoxReceiveAds = (CheckBox) findViewById(R.id.cbReceiveAds);
        checkBoxJoinTheSearch = (CheckBox) findViewById(R.id.cbJoinTheSearch);
        // The activity itself handles clicks for these three views; onClick dispatches on the view
        // id.
        tvBirthday.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvAcceptTerms.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                Register();
                break;
            case R.id.tvBirthday:
                openDatePickerDialog();
                break;
            case R.id.tvAcceptTerms:
                // Opens the terms page in whichever app handles a VIEW intent for that address.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.tv-network.example/en/termsandconditionsmobile"));
                startActivity(intent);
                break;
        }
    }

    private void openDatePickerDialog() {
        // The picker's start date is kept apart from the stored birth date, which only a pick sets.
        int year, month, day;
        if (birthDateCalendar == null) {
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            year = birthDateCalendar.get(Calendar.YEAR);
            month = birthDateCalendar.get(Calendar.MONTH);
            day = birthDateCalendar.get(Calendar.DAY_OF_MONTH);
        }
        new DatePickerDialog(ActivityRegistration.this, dateListener, year, month, day).show();
    }

    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int year, int month, int day) {
            // A fresh Calendar set to midnight with zero milliseconds, so the future-date check in
            // Validate compares days, not times of day.
            birthDateCalendar = Calendar.getInstance();
            birthDateCalendar.set(year, month, day, 0, 0, 0);
            birthDateCalendar.set(Calendar.MILLISECOND, 0);
            birthDay = day;
            // The picker passes a zero-based month, so a month argument of 2 is stored as
            // birthMonth 3.
            birthMonth = month + 1;
            birthYear = year;
            // Shown as dd/MM/yyyy through FormatDate; day 4 with month index 2 reads "04/03/"
            // followed by the year.
            tvBirthday.setText(FormatDate(birthDateCalendar.getTime()));
        }
    };

    void LoadCountries() {
        // Spinner positions equal indexes into Constants.listCountryNamesEn. Register and
        // LoadSocialData both rely on this when mapping between a position and a country name.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_listitem, Constants.listCountryNamesEn);
        spnSelectCountry.setAdapter(dataAdapter);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
    }

    /**
     * Checks run in this order and only the first failure is shown. The name and email checks
     * trim, but the match check compares the raw text. The password checks apply only when
     * socialPending is false; in the social path the hidden fields, left empty, compare equal and
     * pass. Example: "abc12" typed in both fields passes the match check but fails the length
     * rule, because its trimmed length of 5 is below 6.
     */
    Boolean Validate() {
        Boolean valid;
        if (firstName.trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.missingFirstName), Toast.LENGTH_LONG).show();
            valid = false;
        } else if (lastName.trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.missingLastName), Toast.LENGTH_LONG).show();
            valid = false;
        } else if (email.trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.missingEmail), Toast.LENGTH_LONG).show();
            valid = false;
        } else if (!confirmPassword.equals(password)) {
            Toast.makeText(this, getResources().getString(R.string.confirmPassValidationStr), Toast.LENGTH_LONG).show();
            valid = false;
        } else if (!socialPending && password.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.missingPassword), Toast.LENGTH_LONG).show();
            valid = false;
        } else if (!socialPending && password.trim().length() < 6) {
            Toast.makeText(this, getResources().getString(R.string.passwordLessThan6), Toast.LENGTH_LONG).show();
            valid = false;
        } else if (!socialPending && confirmPassword.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.missingConfirmPassword), Toast.LENGTH_LONG).show();
            valid = false;
        } else if (!Utilities.isEmailValid(email)) {
            Toast.makeText(this, getResources().getString(R.string.emailValidationStr), Toast.LENGTH_LONG).show();
            valid = false;
        } else if (!checkBoxAcceptTerms.isChecked()) {
            Toast.makeText(this, getResources().getString(R.string.termsValidationStr), Toast.LENGTH_LONG).show();
            valid = false;
        } else if (birthDateCalendar != null && birthDateCalendar.getTimeInMillis() >= Calendar.getInstance().getTimeInMillis()) {
            Toast.makeText(this, getResources().getString(R.string.birthDateValidation), Toast.LENGTH_LONG).show();
            valid = false;
        } else
            valid = true;
        return valid;
    }

    String FormatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String strDate = sdf.format(date);
        return strDate;
    }

    void Register() {
        firstName = etFirstName.getText().toString();
        lastName = etLastName.getText().toString();
        email = etEmail.getText().toString();
        password = etPassword.getText().toString();
        confirmPassword = etConfirmPassword.getText().toString();
        // If neither button is checked, gender keeps its earlier value, which is null on the first
        // attempt.
        if (rbMale.isChecked())
            gender = Configuration.GENDER.MALE;
        else if (rbFemale.isChecked()) gender = Configuration.GENDER.FEMALE;
        // Position 0 sends country as null; any other position sends the English name at that
        // index.
        int index = spnSelectCountry.getSelectedItemPosition();
        if(index==0) country = null;
        else country = Constants.listCountryNamesEn[index];
        adds = checkBoxReceiveAds.isChecked();
        search = checkBoxJoinTheSearch.isChecked();
        // Validate reads the fields set above, so they are copied before it runs and before
        // callService reads them on the network thread.
        if (Validate()) {
            if (Utilities.AppIsConnected(this)) {
                Utilities.showProgressDialog(this, "", getResources().getString(R.string.please_wait));
                NetworkThread thread = new NetworkThread(callback);
                thread.start();
            } else Utilities.ShowNoConnMsg(this);
        }
    }

    void LoadSocialData() {
        if (userProfile.getFirstName() != null) etFirstName.setText(userProfile.getFirstName());
        if (userProfile.getLastName() != null) etLastName.setText(userProfile.getLastName());
        if (userProfile.getEmail() != null) etEmail.setText(userProfile.getEmail());
        // Hiding the password fields goes with socialPending, under which Validate no longer asks
        // for a password.
        etPassword.setVisibility(View.GONE);
        etConfirmPassword.setVisibility(View.GONE);
        // Any gender other than MALE checks the female button.
        if (userProfile.getGender() != null) {
            if (userProfile.getGender() == Configuration.GENDER.MALE) {
                rbMale.setChecked(true);
                rbFemale.setChecked(false);
            } else {
                rbFemale.setChecked(true);
                rbMale.setChecked(false);
            }
        }
        if (userProfile.getCountry() != null) {
            Boolean found = false;
            // Names are compared case-insensitively under the default locale; if none matches, the
            // spinner keeps its current selection.
            for (int i = 0; i < Constants.listCountryNamesEn.length; i++) {
                if (Constants.listCountryNamesEn[i].toLowerCase(Locale.getDefault()).equals(userProfile.getCountry().toLowerCase(Locale.getDefault()))) {
                    this.spnSelectCountry.setSelection(i);
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (int i = 0; i < Constants.listCountryNamesEn.length; i++) {
                    if (Constants.listCountryNamesEn[i].toLowerCase(Locale.getDefault()).equals(userProfile.getCountry().toLowerCase(Locale.getDefault()))) {
                        this.spnSelectCountry.setSelection(i);
                        found = true;
                        break;
                    }
                }
            }
        }
    }


    WebDataCallBack callback = new WebDataCallBack() {
        @Override
        public Object callService() throws IOException, JSONException, URISyntaxException {
            // Reads the fields captured in Register(). The birth values are sent as strings, so
            // birthMonth 3 becomes "3".
            if (!socialPending)
                provider.registerNewUser(firstName, lastName, email, password, gender, String.valueOf(birthDay), String.valueOf(birthMonth), String.valueOf(birthYear), country, adds, search);
            else {
                // Social path: puts the edited name and email into the stored social account data,
                // saves it as the main account data, sends the form through setAccountInfo and
                // then clears the after-social record, which a retry still needs if the send fails.
                AGTUserProfile data = MyApplication.GetUserAccountDataAfterSocial(ActivityRegistration.this);
                data.setFirstName(firstName);
                data.setLastName(lastName);
                data.setEmail(email);
                MyApplication.SetUserAccountData(ActivityRegistration.this, data);
                provider.setAccountInfo(firstName, lastName, email, gender, String.valueOf(birthDay), String.valueOf(birthMonth), String.valueOf(birthYear), country, adds, search);
                MyApplication.SetUserAccountDataAfterSocial(ActivityRegistration.this, null);
            }


            return null;
        }

        @Override
        public void resumeUi(Object Result) {


        }

        @Override
        public void handleException(Exception ex) {
            // Any exception from callService ends here, including one from setAccountInfo after
            // the main account data was already saved at the step before it.
            ex.printStackTrace();
            Utilities.dismissProgressDialog();
            Toast.makeText(ActivityRegistration.this, getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
        }
    };

}
