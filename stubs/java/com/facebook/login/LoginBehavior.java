// Stand-in for the Facebook SDK's login behaviour (see com.facebook.StandInFacebook): the stand-in
// logs in the same way whatever is asked.
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}
