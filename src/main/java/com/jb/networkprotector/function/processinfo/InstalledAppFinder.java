/*
 * Looks up an installed application by its process name, checking a package list read once when
 * the finder is built.
 */
package com.jb.networkprotector.function.processinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Finds an installed {@link ApplicationInfo} by process name.
 */
public class InstalledAppFinder {
    private List<ApplicationInfo> installedApps;

    public InstalledAppFinder(Context context) {
        // The list is a snapshot taken here, so apps installed afterwards are not seen by later
        // lookups.
        installedApps = context.getApplicationContext()
                .getPackageManager()
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    /**
     * Returns the first entry whose process name matches, or null for a null name or no match.
     */
    public ApplicationInfo findByProcessName(String name) {
        if (name != null) {
            for (ApplicationInfo info : installedApps) {
                if (name.equals(info.processName)) {
                    return info;
                }
            }
        }
        return null;
    }
}
