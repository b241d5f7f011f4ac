// Stand-in for Huawei's push message service (HMS push is not served, and its servers are a push
// service that is not rebuilt): a plain Service whose callbacks a subclass overrides.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
