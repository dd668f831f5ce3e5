package com.go.news.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Sends the user to the store page of the companion news app. */
public class AppInstallHelper {

    private static final String NEWS_APP = "com.g3.news";

    public static void promptInstall(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + NEWS_APP)));
        } catch (ActivityNotFoundException e) {
            // No app handles market links, so the store's web page opens instead.
            AppUtils.openBrowser(activity, "https://play.google.com/store/apps/details?id=" + NEWS_APP);
        }
    }
}
