// Stand-in for the Facebook SDK's access token (see StandInFacebook): the signed-in session.
package com.facebook;

import java.util.Set;

public class AccessToken {
    /**
     * Held only in memory here, while the SDK also stores the current token on the device.
     */
    private static AccessToken current;
    private final String token;
    private final Set<String> permissions;

    AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
