/*
 * Builds the settings screen: onCreateView inflates the layout, findViews binds the controls, and
 * setupUi fills them from Prefs and attaches the listeners. Changing the language saves the new
 * code and restarts MainActivity. The 24-hour and notification switches save their state, and the
 * notification switch also asks the backend to subscribe or unsubscribe this device, sending the
 * OneSignal player ID from fetchPlayerId. Responses that are not HTTP 200 go to
 * GlobalFunctions.handleApiErrors with a Runnable that repeats the same request.
 */
package com.belvarex.mbcmovieguide.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.SwitchCompat;
import android.support.v4.app.Fragment;

import com.belvarex.mbcmovieguide.activities.MainActivity;
import com.belvarex.mbcmovieguide.activities.WebViewActivity;
import com.belvarex.mbcmovieguide.application.MBCMovieGuideApp;
import com.belvarex.mbcmovieguide.utils.GlobalFunctions;
import com.belvarex.mbcmovieguide.utils.LocalFunctions;
import com.belvarex.mbcmovieguide.utils.Prefs;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionState;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import api.ApiClient;
import api.MovieApi;

import resources.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment {

    /**
     * Inflated layout; findViews searches only inside it, so it must be assigned before findViews
     * runs.
     */
    public View rootView;
    /**
     * Kept so listeners and network callbacks can use the host activity after onCreateView
     * returns.
     */
    public Activity activity;
    public Prefs prefs;

    // UI elements.
    public TextView titleText;
    public LinearLayout toggleHoursLayout;
    public SwitchCompat is24HoursSwitch;
    public LinearLayout notificationsLayout;
    public SwitchCompat notificationsSwitch;
    public RadioGroup languageGroup;
    public RadioButton arabicRadio, englishRadio;
    public ImageView arrowImage;
    public LinearLayout privacyLayout;
    public RelativeLayout hiddenSection;

    /**
     * Rebuilt from a new ApiClient on each enable or disable call.
     */
    public MovieApi apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment, container, false);

        activity = getActivity();
        LocalFunctions.setScreenName(activity, "Settings View");

        prefs = Prefs.getInstance(activity);

        // findViews must run before setupUi, which dereferences every view field it fills.
        findViews();

        setupUi();

        return rootView;
    }

    private void setupUi()
    {
        titleText.setText(getString(R.string.settings_title));

        hiddenSection.setVisibility(View.GONE);

        // Language settings.
        String lang = prefs.getAppLang();
        // Any stored code other than "ar" shows English. These radio and switch states are set
        // before the listeners below are attached, so restoring them fires no handler and writes
        // nothing.
        if (lang.equals("ar"))
        {
            // Arabic is selected.
            arabicRadio.setChecked(true);
        }
        else
        {
            // English is selected; flip the arrow.
            arrowImage.setRotation(180);
            englishRadio.setChecked(true);
        }

        // Set the 24 Hours format switch.
        is24HoursSwitch.setChecked(prefs.getIs24Hours(DateFormat.is24HourFormat(activity)));

        // Set the notifications switch.
        notificationsSwitch.setChecked(prefs.getEnableNotifications());

        // Set the language and privacy click listeners.
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The new language comes from flipping the stored one rather than from checkedId,
                // so any change of selection moves to the other language.
                if (prefs.getAppLang().equals("ar"))
                {
                    // Switch the app to English.
                    arrowImage.setRotation(0);
                    englishRadio.setBackground(getResources().getDrawable(R.drawable.radio_toggle_checked_bg));
                    prefs.setAppLang("en");
                    // Both the stored preference and the activity's language are updated before
                    // the restart below.
                    GlobalFunctions.changeLanguage(activity, "en");
                }
                else
                {
                    // Switch the app to Arabic.
                    arrowImage.setRotation(180);
                    arabicRadio.setBackground(getResources().getDrawable(R.drawable.radio_toggle_checked_bg));
                    prefs.setAppLang("ar");
                    GlobalFunctions.changeLanguage(activity, "ar");
                }

                // Start a new instance with the new language.
                Intent starter = new Intent(activity, MainActivity.class);
                startActivity(starter);
                // overridePendingTransition(0, 0) turns off the animation so the restart looks
                // like an in-place refresh, and finish() removes the old-language activity from
                // the back stack.
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // WebViewActivity receives the screen title and page address through the
                // "titleBundle" and "urlBundle" extras.
                Intent privacyIntent = new Intent(activity, WebViewActivity.class);
                privacyIntent.putExtra("titleBundle", getString(R.string.privacy_policy));
                privacyIntent.putExtra("urlBundle", "https://www.broadcaster.example/pages/-\u0633\u064a\u0627\u0633\u0640\u0629-\u0627\u0644\u062e\u0635\u0648\u0635\u064a\u0640\u0629");
                startActivity(privacyIntent);
            }
        });

        toggleHoursLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the row only flips the switch; the switch's own listener then saves the
                // value, so the row never writes Prefs directly.
                is24HoursSwitch.setChecked(!is24HoursSwitch.isChecked());
            }
        });

        // Set the 24 Hours switch listener.
        is24HoursSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                prefs.setIs24Hours(checked);
            }
        });

        notificationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Goes through the same switch listener, so a row tap also sends the subscribe or
                // unsubscribe request.
                notificationsSwitch.setChecked(!notificationsSwitch.isChecked());
            }
        });

        // Set the notifications switch listener.
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                prefs.setEnableNotifications(checked);
                // Prefs is updated before the request is sent, whether or not the server call
                // later succeeds.
                if (checked) { enableNotificationsAction(SettingsFragment.this); }
                else { disableNotificationsAction(SettingsFragment.this); }
            }
        });
    }

    private void findViews()
    {
        toggleHoursLayout = rootView.findViewById(R.id.container_layout);
        is24HoursSwitch = rootView.findViewById(R.id.switch_scheduler_crons);
        notificationsLayout = rootView.findViewById(R.id.container_layout_1);
        notificationsSwitch = rootView.findViewById(R.id.switch_scheduler_crons_1);
        languageGroup = rootView.findViewById(R.id.setting_language_toggle);
        arabicRadio = rootView.findViewById(R.id.setting_language_toggle_left);
        englishRadio = rootView.findViewById(R.id.setting_language_toggle_right);
        arrowImage = rootView.findViewById(R.id.dynamic_icon);
        privacyLayout = rootView.findViewById(R.id.setting_privacy_layout);
        titleText = rootView.findViewById(R.id.titleText);
        hiddenSection = rootView.findViewById(R.id.hidden_section);
    }

    /**
     * Static entry point for the switch listener and the retry Runnable; it only forwards to the
     * instance method.
     */
    public static void enableNotificationsAction(SettingsFragment settingsFragment) { settingsFragment.enableNotifications(); }

    /**
     * Calls loadAppConfig with a null first argument, then sends the access token, the OneSignal
     * player ID and the device identity to subscribeNotifications. The request runs
     * asynchronously, and the callbacks report the outcome.
     */
    public final void enableNotifications() {

        ((MBCMovieGuideApp) activity.getApplication()).loadAppConfig(null, activity);
        String uniquePhoneId = LocalFunctions.getUniquePhoneIdentity(activity);

        apiService = ApiClient.getClient("https://movieguidecms.broadcaster.example/backend/").create(MovieApi.class);
        Call<Void> enableNotificationsCall = apiService.subscribeNotifications(Prefs.getInstance(activity).getPrefAccessToken(), fetchPlayerId(), uniquePhoneId);

        enableNotificationsCall.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                // Only HTTP 200 counts as success; another 2xx such as 204 is passed to
                // handleApiErrors along with the failures.
                if (response.isSuccessful() && response.code() == 200)
                {
                    // The fragment's getString throws when the fragment is no longer attached,
                    // which can be the case by the time the response arrives; the catch only logs
                    // it.
                    try {
                        Toast.makeText(activity, getString(R.string.notifications_enabled), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e)
                    {
                        GlobalFunctions.printException(e);
                    }
                }
                else GlobalFunctions.handleApiErrors(response.code(), activity, new Runnable() {
                    @Override
                    public void run() {
                        // The retry re-runs the whole enable flow, including a fresh player ID
                        // lookup and a new client.
                        enableNotificationsAction(SettingsFragment.this);
                    }
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                // A cancelled call ends silently; any other failure shows the general-issue toast
                // and logs the throwable.
                if (!call.isCanceled())
                {
                    GlobalFunctions.showToast(activity, activity.getString(R.string.general_issue));
                    GlobalFunctions.printThrowable(t);
                }
            }
        });
    }

    public static void disableNotificationsAction(SettingsFragment settingsFragment) { settingsFragment.disableNotifications(); }

    /**
     * Local notifications are cancelled before the request is sent, so they are gone even if
     * unsubscribing fails. Otherwise this mirrors enableNotifications, using
     * unsubscribeNotifications.
     */
    public final void disableNotifications() {

        // Cancel all local notifications.
        LocalFunctions.cancelAllNotifications(activity);

        String uniquePhoneId = LocalFunctions.getUniquePhoneIdentity(activity);

        apiService = ApiClient.getClient("https://movieguidecms.broadcaster.example/backend/").create(MovieApi.class);
        Call<Void> unsubscribeCall = apiService.unsubscribeNotifications(Prefs.getInstance(activity).getPrefAccessToken(), fetchPlayerId(), uniquePhoneId);

        unsubscribeCall.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (response.isSuccessful() && response.code() == 200)
                {
                    Toast.makeText(activity, activity.getString(R.string.notifications_disabled), Toast.LENGTH_LONG).show();
                }
                else GlobalFunctions.handleApiErrors(response.code(), activity, new Runnable() {
                    @Override
                    public void run() {
                        disableNotificationsAction(SettingsFragment.this);
                    }
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                if (!call.isCanceled())
                {
                    GlobalFunctions.showToast(activity, activity.getString(R.string.general_issue));
                    GlobalFunctions.printThrowable(t);
                }
            }
        });
    }

    public final String fetchPlayerId()
    {
        // A one-element array lets the anonymous observer write the ID. It starts as the ID of the
        // device's current subscription, or an empty string.
        final String[] playerId = {""};
        OSSubscriptionState current = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus();
        // A null user ID or a logged-out user leaves the result as the empty string, and that is
        // what is then sent to the server.
        if (current.getUserId() != null && Prefs.getInstance(activity).getIsLoggedIn())
            playerId[0] = current.getUserId();

        // Retrieve the OneSignal players ID.
        OSSubscriptionObserver observer = new OSSubscriptionObserver() {

            @Override
            public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {

                // Only a change from unsubscribed to subscribed is taken, and only with a
                // non-empty ID while the user is logged in.
                if (!stateChanges.getFrom().isSubscribed() && stateChanges.getTo().isSubscribed())
                {
                    String newPlayerId = stateChanges.getTo().getUserId();
                    if (newPlayerId != null && !newPlayerId.isEmpty() && Prefs.getInstance(activity).getIsLoggedIn())
                    {
                        playerId[0] = newPlayerId;
                    }
                }
            }
        };

        // Add the observer.
        OneSignal.addSubscriptionObserver(observer);

        // Returns what the array holds now. An observer call made after this return does not
        // change the value already returned; the current subscription's ID is already in it.
        return playerId[0];
    }
}
