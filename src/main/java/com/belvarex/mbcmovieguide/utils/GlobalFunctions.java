/*
 * Static helpers the screens call directly. They keep no state of their own besides the
 * ImageLoader singleton they initialise on first use. The dialog helpers build AlertDialogs on the
 * given Activity, so they need a live Activity and the main thread. handleApiErrors routes a 401
 * to showLoginDialog and any other code to a retry dialog. logout clears Prefs and the Gigya and
 * Facebook sessions before restarting at LandingActivity.
 */
package com.belvarex.mbcmovieguide.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belvarex.mbcmovieguide.activities.LandingActivity;
import com.facebook.login.LoginManager;
import com.gigya.socialize.android.GSAPI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import resources.AppResources.IdResources;
import resources.R;

/**
 * Helpers the screens share: dialogs, toasts, fragments, language, images, network and logout.
 */
public class GlobalFunctions {

    /** Reads a UTC time in one pattern and writes it in the device's time zone in another. */
    public static String DateTimeConverter(String value, String fromPattern, String toPattern, Locale locale) {
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, locale);
            // Only the input side is pinned to UTC. The output formatter keeps the device's
            // default zone, so 18:30 UTC shows as 21:30 on a UTC+3 device.
            from.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new SimpleDateFormat(toPattern, locale).format(from.parse(value));
        } catch (Exception e) {
            printException(e);
            return "";
        }
    }

    public static void changeFragment(FragmentActivity activity, Fragment fragment, String tag) {
        // commitAllowingStateLoss lets the swap happen even after the activity saved its state, at
        // the cost that the change may be lost if the activity is later restored.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(IdResources.fragment_container, fragment, tag)
                .commitAllowingStateLoss();
    }

    /** Sets the language for the process and answers a context whose resources use it. */
    public static Context changeLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        // Setting the default locale changes formatting for the whole process, such as text
        // formatted without an explicit locale.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Taken from the locale, so "ar" yields a right-to-left layout.
        configuration.setLayoutDirection(locale);
        // The given context is left as it was. Only the returned context resolves resources in the
        // new language, so callers have to use it in place of the old one.
        return context.createConfigurationContext(configuration);
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The singleton is configured once with the application context, so it holds no Activity.
        // Later calls return the same instance.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        return imageLoader;
    }

    /** Placeholder shown while loading and on failure; corners rounded by cornerRadius pixels. */
    public static DisplayImageOptions getImageOptions(int placeholder, int cornerRadius) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true);
        // A radius of zero or less keeps square corners: MovieAdapter passes 0 and CastAdapter
        // passes 40.
        if (cornerRadius > 0) builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
        return builder.build();
    }

    /** A call the backend answered with an error: a user it doesn't know is asked to log in, else may repeat it. */
    public static void handleApiErrors(int code, Activity activity, Runnable retry) {
        Log.w("MovieApi", "answer " + code);
        // A 401 sends the user to log in and skips the retry dialog; every other code gets the
        // general retry prompt.
        if (code == 401) {
            showLoginDialog(activity, false);
            return;
        }
        // retry runs on the positive button and Cancel does nothing. With a null retry, both
        // buttons just close the dialog.
        showDialogActions(activity, activity.getString(R.string.general_issue), activity.getString(R.string.retry),
                activity.getString(R.string.cancel), retry, null);
    }

    /** Analytics is a service that is not rebuilt: the event is logged. */
    public static void handlingFireBaseEventsTrackingEvent(String category, String action) {
        Log.i("Tracking", category + ": " + action);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a focused view for its window token; with nothing focused it does nothing.
        if (manager != null && activity.getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /** Forgets the user and the sessions, turns push off and opens the landing screen. */
    public static void logout(Activity activity) {
        Prefs prefs = Prefs.getInstance(activity);
        // Setting a null token removes that key, so the token getters fall back to their null
        // default.
        prefs.setIsLoggedIn(false);
        prefs.setIsFbLoggedIn(false);
        prefs.setPrefAccessToken(null);
        prefs.setPrefRefreshToken(null);
        prefs.setPrefRefreshTokenHeader(null);
        prefs.setUID("");
        prefs.setPrefUser("");
        prefs.setUserEmail("");
        prefs.setUserProfilePic("");
        // Prefs is cleared first, then the Gigya and Facebook sessions end and OneSignal push is
        // turned off.
        GSAPI.getInstance().logout();
        LoginManager.getInstance().logOut();
        OneSignal.disablePush(true);
        Intent intent = new Intent(activity, LandingActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so back cannot return to a
        // signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void printException(Exception e) {
        Log.e("MBCMovieGuide", "exception", e);
    }

    public static void printThrowable(Throwable t) {
        Log.e("MBCMovieGuide", "failure", t);
    }

    public static void setstatusbar(Window window, Activity activity) {
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.guide_status_bar));
    }

    public static void shareLink(Activity activity, String text, String chooserTitle) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(share, chooserTitle));
    }

    /** A message with two buttons; either action may be null. */
    public static void showDialogActions(Activity activity, String message, String positive, String negative,
                                         final Runnable positiveAction, final Runnable negativeAction) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> {
                    if (positiveAction != null) positiveAction.run();
                })
                .setNegativeButton(negative, (dialog, which) -> {
                    if (negativeAction != null) negativeAction.run();
                })
                .show();
    }

    /**
     * Unlike showDialogActions, this runs action without a null check, so action must not be null.
     */
    public static void showDialogOneAction(Activity activity, String message, String button, final Runnable action) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(button, (dialog, which) -> action.run())
                .show();
    }

    /** Asks the user to log in, with Facebook when the screen needs it, and opens the landing screen. */
    public static void showLoginDialog(final Activity activity, boolean facebook) {
        // The landing screen opens on top of the current one, without clearing the task as logout
        // does.
        showDialogActions(activity, activity.getString(facebook ? R.string.facebook_login_required : R.string.login_required),
                activity.getString(R.string.login_label), activity.getString(R.string.cancel),
                () -> activity.startActivity(new Intent(activity, LandingActivity.class)), null);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
