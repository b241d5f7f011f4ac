// Stand-in for the Gigya socialize SDK (not served by any registry): the signed-in session.
package com.gigya.socialize.android;

public class GSSession {
    final String uid;

    GSSession(String uid) {
        this.uid = uid;
    }

    public boolean isValid() {
        return uid != null;
    }
}
