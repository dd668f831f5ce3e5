package com.go.news.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.go.news.NewsSDK;

import java.util.TimeZone;

/** Facts about the host app and device that the news requests send. */
public class AppUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package cannot be found.
            return 0;
        }
    }

    public static int getAppVersion(Context context) {
        // The same value as getVersionCode.
        return getVersionCode(context);
    }

    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }

    public static String getAid() {
        return Settings.Secure.getString(NewsSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The device's offset from UTC in hours. */
    public static int getZoneOffset() {
        // The offset now, so daylight saving counts; integer division drops part hours: +5:30
        // gives 5, -3:30 gives -3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open the link; it is only logged.
            AppLog.error("no browser for " + url);
        }
    }
}
