/*
 * Abstract parent of ActorDetails, ChatActivity and the other screens that extend it. It wraps
 * each activity's context in the language stored in Prefs and hides the soft keyboard when a touch
 * lands outside a focused EditText. It also watches OneSignal subscription changes and clears the
 * app's notifications whenever an activity resumes.
 */
package com.belvarex.mbcmovieguide.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.belvarex.mbcmovieguide.utils.GlobalFunctions;
import com.belvarex.mbcmovieguide.utils.LocalFunctions;
import com.belvarex.mbcmovieguide.utils.Prefs;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

/**
 * Base Activity class for centralization of code.
 */

public abstract class BaseActivity extends AppCompatActivity {


    /**
     * This runs before onCreate, so the language from Prefs is already in effect when the layout
     * and strings are loaded.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(GlobalFunctions.changeLanguage(newBase
                 ,Prefs.getInstance(newBase).getAppLang()));
    }

    /**
     * Override the touch screen and mouse click events for a Activity. MotionEvent parameter holds
     * all the information for the event. If a user's touch event is outside the bounds of the focused
     * EditText then the keyboard is hidden.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        // Only UP and MOVE events on a focused EditText are checked, and views whose class name
        // starts with android.webkit. are skipped.
        if (view != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE)
                && view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Raw screen position minus the view's screen origin gives an offset inside the view,
            // and adding getLeft/getTop moves it into the frame the bounds use; e.g. left 20,
            // screen x 20, raw x 500 gives 500, beyond a right edge of 300, so the keyboard hides.
            float x = event.getRawX() + view.getLeft() - location[0];
            float y = event.getRawY() + view.getTop() - location[1];

            if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom())
                GlobalFunctions.hideKeyboard(this);
        }
        // The event always continues to normal dispatch; hiding the keyboard does not consume it.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every activity registers its own observer in onCreate, and each observer acts only on a
        // change from unsubscribed to subscribed.
        OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
            @Override
            public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                if (!stateChanges.getFrom().isSubscribed() &&
                        stateChanges.getTo().isSubscribed()) {
                    // get player ID
                    String userId = stateChanges.getTo().getUserId();
                    if (userId != null && !userId.isEmpty()) {
                        // Registration needs a non-empty player ID, a logged-in user, the observer
                        // belonging to a MainActivity and notifications enabled in Prefs.
                        if (Prefs.getInstance(BaseActivity.this).getIsLoggedIn()) {
                            if (BaseActivity.this instanceof MainActivity) {
                                if (Prefs.getInstance(BaseActivity.this).getEnableNotifications()) {
                                    LocalFunctions.registerUserNotifications(BaseActivity.this, userId);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume clears all notifications this app has posted.
        try{
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }catch (Exception e){

        }
    }
}
