// Stand-in for Facebook Audience Network's InterstitialAd: show() puts the placeholder headline in a toast.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class InterstitialAd implements Ad {
    private final Context context;
    private AbstractAdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Shows with no load step, unlike the real ad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Placeholder ad", Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                }
            }
        });
    }
}
