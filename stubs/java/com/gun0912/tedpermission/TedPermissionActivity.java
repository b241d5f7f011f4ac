// Stand-in for TedPermission's asking screen (see TedPermission): asks for the permissions, then
// reports the answer to the listener and closes.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++)
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        PermissionListener listener = TedPermission.pendingListener;
        TedPermission.pendingListener = null;
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            String message = getIntent().getStringExtra("deniedMessage");
            if (message != null) Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            listener.onPermissionDenied(denied);
        }
        finish();
    }
}
