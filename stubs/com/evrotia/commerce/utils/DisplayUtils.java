// Stand-in for the maker's utility kit: screen metrics.
package com.evrotia.commerce.utils;

import android.content.Context;

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
