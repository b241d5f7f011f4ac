// Stand-in for TedPermission 2.x's builder (not served in a support-based build): check() reports
// granted at once when every permission is held, else TedPermissionActivity asks for the missing
// ones and reports the answer, showing the denied message on a refusal.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {
    static PermissionListener pendingListener;
    private final Context context;
    private PermissionListener listener;
    private String deniedMessage;
    private String[] permissions = new String[0];

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        pendingListener = listener;
        context.startActivity(new Intent(context, TedPermissionActivity.class)
                .putExtra("permissions", missing.toArray(new String[0]))
                .putExtra("deniedMessage", deniedMessage)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
