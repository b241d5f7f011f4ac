// Stand-in for the Facebook SDK's sharer (see com.facebook.StandInFacebook).
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
