package com.jb.networkprotector.function.permissionalarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jb.networkprotector.function.permissionalarm.view.PermissionAlarmPopActivity;

import java.util.List;

import unnamed.PermissionManager;
import unnamed.SpeedManager;

/**
 * Pops the permission alarm when a newly installed app asks for permissions that the alarm lists,
 * while the alarm is on (the user's switch, else the remote authority_switch).
 */
public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An update of an installed app sends the same action with EXTRA_REPLACING set.
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                || !SpeedManager.getInstance().isPermissionAlarmOn()) {
            return;
        }
        // The data is a package: URI, whose scheme-specific part is the package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        PermissionManager permissions = new PermissionManager();
        String[] requested = permissions.getRequestedPermissions(packageName);
        // Only permissions the alarm knows are shown; an app asking for none of them gets no
        // alert.
        List<String> listed = permissions.filterAndSortKnown(requested);
        // hasNewKnown also holds the alarm back from users whose ads are blocked.
        if (!listed.isEmpty() && permissions.hasNewKnown(null, requested)) {
            // A second app while an alarm shows joins it in the merged alert.
            PermissionAlarmPopActivity.launch(packageName, listed, false, PermissionAlarmPopActivity.active ? 2 : 1);
        }
    }
}
