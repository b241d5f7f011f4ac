// Stand-in for OneSignal's subscription state (see OneSignal).
package com.onesignal;

public class OSSubscriptionState {
    private final boolean subscribed;
    private final String userId;

    OSSubscriptionState(boolean subscribed, String userId) {
        this.subscribed = subscribed;
        this.userId = userId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getUserId() {
        return userId;
    }
}
