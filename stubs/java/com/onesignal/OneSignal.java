// Stand-in for the OneSignal push SDK (its API here exists only in androidx builds, and its
// servers are a push service that is not rebuilt). The device starts unsubscribed; disablePush
// (false) subscribes it with a player id made on the device, disablePush(true) ends that, the
// observers hear each change and getPermissionSubscriptionState tells the current state.
package com.onesignal;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OneSignal {
    private static final List<OSSubscriptionObserver> observers = new ArrayList<>();
    private static OSSubscriptionState state = new OSSubscriptionState(false, null);

    public static synchronized void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.add(observer);
    }

    public static synchronized OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(state);
    }

    public static synchronized void disablePush(boolean disable) {
        OSSubscriptionState from = state;
        if (disable == !from.isSubscribed()) return;
        state = new OSSubscriptionState(!disable, disable ? null : UUID.randomUUID().toString());
        for (OSSubscriptionObserver observer : new ArrayList<>(observers))
            observer.onOSSubscriptionChanged(new OSSubscriptionStateChanges(from, state));
    }
}
