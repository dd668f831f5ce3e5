package com.go.news.utils;

import android.content.Context;

/** dp to pixels. */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Rounds to nearest: 10 dp at density 1.5 is 15 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }
}
