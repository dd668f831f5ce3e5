package com.go.news.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

/** Network type and SIM region for the news requests. */
public class DeviceUtils {

    /** "WIFI", "MOBILE", "OTHER", or "NONE". */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as NONE.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
    }

    /** The SIM's country code in upper case, else the locale's country. */
    public static String getSimRegion(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String region = tm == null ? null : tm.getSimCountryIso();
        if (region == null || region.isEmpty()) {
            // Can still be empty when the locale has no country, giving "".
            region = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing from depending on the device's language.
        return region.toUpperCase(Locale.US);
    }
}
