// Stand-in for the maker's statistics SDK device facts, answered from the device.
package com.gau.go.gostaticsdk.utiltool;

import android.content.Context;
import android.provider.Settings;

public class Machine {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
