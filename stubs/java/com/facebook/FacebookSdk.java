// Stand-in for the Facebook SDK's set-up (the SDK is replaced by the stand-in in this folder): there is nothing to set up.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
