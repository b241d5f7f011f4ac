// Stand-in for the Facebook SDK's login manager (see com.facebook.StandInFacebook).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
