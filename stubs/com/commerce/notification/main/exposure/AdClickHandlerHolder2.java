// Stand-in for the maker's notification-ad SDK exposure recorder: keeps each exposure in the statistics stand-in's local store.
package com.commerce.notification.main.exposure;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.gau.go.gostaticsdk.StatisticsManager;

public class AdClickHandlerHolder2 {

    private static AdClickHandlerHolder2 sInstance;

    public static synchronized AdClickHandlerHolder2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdClickHandlerHolder2();
        }
        return sInstance;
    }

    public void recordExposure(Context context, NativeAd ad) {
        StatisticsManager.getInstance(context).upLoadStaticData("notification||exposure||" + ad.getId());
    }
}
