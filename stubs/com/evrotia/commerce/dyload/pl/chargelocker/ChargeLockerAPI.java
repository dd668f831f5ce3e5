// Stand-in for the maker's charge-locker plug-in API: the plug-in is not installed, so nothing locks; the locker switch the user sets is kept in the app's preferences.
package com.evrotia.commerce.dyload.pl.chargelocker;

import android.content.Context;
import android.content.SharedPreferences;

public class ChargeLockerAPI {

    private static boolean sShowLog;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("charge_locker", Context.MODE_PRIVATE);
    }

    public static void applicationOnCreate(Context context) {
    }

    public static void setShowLog(Context context, boolean showLog) {
        sShowLog = showLog;
    }

    public static void initAPI(Context context, String googleAdId, long firstInstallTime, int userType,
            String buyChannel, String channel) {
    }

    public static boolean getLockerSwitch(Context context, CLProductType product, String entrance) {
        return prefs(context).getBoolean("switch_" + product.getValue() + "_" + entrance, false);
    }

    public static void setLockerSwitch(Context context, CLProductType product, String entrance, boolean on) {
        prefs(context).edit().putBoolean("switch_" + product.getValue() + "_" + entrance, on).apply();
    }
}
