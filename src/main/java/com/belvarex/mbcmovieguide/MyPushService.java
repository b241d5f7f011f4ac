/*
 * Receives push-service callbacks: each new registration token is passed on as a local broadcast
 * carrying the token under the "token" extra. Incoming messages are handed only to the superclass
 * handler.
 */
package com.belvarex.mbcmovieguide;

import android.content.Intent;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class MyPushService extends HmsMessageService {

    public static final String TAG="PushDemoLog";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        broadcastToken(token);
    }
    // Broadcasts the new push token to receivers inside the app.
    public final void broadcastToken(String token){
        Intent intent = new Intent("com.huawei.push.codelab.ON_NEW_TOKEN");
        intent.putExtra("token", token);
        sendBroadcast(intent);
    }
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
    }

}
