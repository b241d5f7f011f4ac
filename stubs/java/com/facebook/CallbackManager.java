// Stand-in for the Facebook SDK's callback manager (see StandInFacebook). The stand-in's login and
// share steps open no screen, so no activity result is ever Facebook's.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
