// Stand-in for the maker's utility kit: network state over the ConnectivityManager.
package com.evrotia.commerce.utils;

import android.content.Context;

public class NetworkStateHelper {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
