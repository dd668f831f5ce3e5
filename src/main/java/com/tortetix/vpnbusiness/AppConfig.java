package com.tortetix.vpnbusiness;

import android.content.Context;

/** Screen helpers of the check-in views. */
public class AppConfig {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel. At density 1.5, 3 dp is 4.5 and
        // becomes 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
