package com.go.news.utils;

import android.app.Activity;
import android.content.Intent;

/** Shares text through the system chooser. */
public class ShareUtils {

    public static void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title gives the chooser its default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
