// Stand-in for the Gigya socialize SDK's entry point (the SDK and Gigya's servers are not served
// here). Requests are answered by StandInBackend in this process, each answer delivered on the
// main thread as the real SDK does. Social sign-in has no provider to reach: the provider's user
// is made up by StandInBackend.
package com.gigya.socialize.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;

import java.util.Collections;
import java.util.List;

public class GSAPI {
    private static final GSAPI instance = new GSAPI();
    StandInBackend backend = new StandInBackend();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static GSAPI getInstance() {
        return instance;
    }

    public void initialize(Context context, String apiKey) {
    }

    public void sendRequest(String method, GSObject params, boolean useHTTPS, GSResponseListener listener, Object context) {
        answer(method, backend.handle(method, params == null ? new GSObject() : params), listener, context);
    }

    /** A login through Facebook leaves a Facebook session, as it does on a device. */
    public void login(Activity activity, GSObject params, GSResponseListener listener, Object context) {
        if (params.getString("provider", "").equals("facebook")) com.facebook.StandInFacebook.signIn();
        answer("login", backend.socialLogin(params.getString("provider", "")), listener, context);
    }

    public GSSession getSession() {
        return backend.sessionUid == null ? null : new GSSession(backend.sessionUid);
    }

    public void logout() {
        backend.sessionUid = null;
    }

    /** There is no provider to ask: nothing is granted. */
    public void requestNewFacebookPublishPermissions(List<String> permissions, final GSPermissionResultHandler handler) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(false, null, Collections.<String>emptyList());
            }
        });
    }

    private void answer(final String method, final GSResponse response, final GSResponseListener listener, final Object context) {
        if (listener == null) return;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onGSResponse(method, response, context);
            }
        });
    }
}
