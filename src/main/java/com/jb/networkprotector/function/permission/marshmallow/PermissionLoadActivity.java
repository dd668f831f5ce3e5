/*
 * Requests the runtime permissions named in the "permission" string-list extra as soon as the
 * activity is created, then counts the results in the callback. When every returned result is
 * granted, it posts a PermissionGrantedTask on the application event bus and finishes. When a
 * denied permission still warrants a rationale, it opens the system details-settings page for the
 * package instead. In any other case the activity stays open and does nothing further.
 */
package com.jb.networkprotector.function.permission.marshmallow;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.TheApplication;

import java.util.List;

public class PermissionLoadActivity extends BaseActivity {

    /**
     * Tags the single request so the callback can ignore results from other requests.
     */
    private final int requestCode = 1;
    private List<String> permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras or without this key the field stays null, and
            // requestMissingPermissions then makes no request.
            permissions = bundle.getStringArrayList("permission");
        }

        requestMissingPermissions();

    }

    private void requestMissingPermissions() {
        if (permissions != null) {
            String[] reqPermissions = new String[permissions.size()];
            permissions.toArray(reqPermissions);
            // The outcome arrives asynchronously in onRequestPermissionsResult with code 1.
            ActivityCompat.requestPermissions(PermissionLoadActivity.this, reqPermissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {

        int grantedPers = 0;
        int shouldShowPers = 0;

        // An empty result array, as when the request is interrupted, leaves both counters at zero,
        // so neither branch below runs.
        if (code == requestCode && grantResults != null && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (permissions != null && permissions.length > 0) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            shouldShowPers++;
                        }
                    }
                } else {
                    grantedPers++;
                }
            }
        }

        // Here permissions is the callback's array, which shadows the field. Example: two
        // requested, one granted and one denied with rationale gives grantedPers 1 ≠ 2 and
        // shouldShowPers 1, so settings open and the activity stays.
        if (grantedPers > 0 && grantedPers == permissions.length) {
            TheApplication.getEventBus().post(new PermissionGrantedTask());
            finish();
        }

        // Denied permissions that may still be explained: send the user to the app's settings page
        if (shouldShowPers > 0) {
            Uri packageURI = Uri.parse("package:com.jb.networkprotector");
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(intent);
        }
    }

}
