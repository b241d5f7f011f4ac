// Stand-in for TedPermission 2.x's listener (TedPermission is not served in a support-based build).
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
