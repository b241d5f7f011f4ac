// Stand-in for the Facebook SDK's login button (see com.facebook.StandInFacebook): a tap signs the
// stand-in's user in and hands the registered callback the result, on the main thread.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInFacebook;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final LoginResult result = new LoginResult(StandInFacebook.signIn());
                if (callback != null) post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    /**
     * Ignored here, as are the read permissions below.
     */
    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * The manager is not used, so the result goes straight to the callback rather than through
     * onActivityResult as in the SDK.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
