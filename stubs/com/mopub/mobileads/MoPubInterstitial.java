// Stand-in for MoPub's MoPubInterstitial: show() puts the placeholder headline in a toast.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MoPubInterstitial {
    private final Context context;
    private DefaultInterstitialAdListener listener;

    public MoPubInterstitial(Context context) {
        this.context = context;
    }

    public void setInterstitialAdListener(DefaultInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Toasts without loading, unlike MoPub, which needs load() first.
     */
    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Placeholder ad", Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onInterstitialShown(MoPubInterstitial.this);
                }
            }
        });
    }
}
