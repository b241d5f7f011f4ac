// Stand-in for the Gigya socialize SDK (not served by any registry): answer to a permission request.
package com.gigya.socialize.android;

import java.util.List;

public interface GSPermissionResultHandler {
    void onResult(boolean success, Exception error, List<String> grantedPermissions);
}
