// Stand-in for the maker's utility kit: package helpers over the PackageManager.
package com.evrotia.commerce.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static boolean isAppExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The version code of the installed package, or -1 when it is not installed. */
    public static int getAppVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
