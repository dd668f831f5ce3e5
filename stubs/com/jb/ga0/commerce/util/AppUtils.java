// Stand-in for the maker's commerce utility kit: package helpers over the PackageManager.
package com.jb.ga0.commerce.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    /** True when the package is installed and in the stopped state (force-stopped or never launched). */
    public static boolean isAppStop(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_STOPPED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
