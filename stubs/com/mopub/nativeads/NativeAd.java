// Stand-in for MoPub's NativeAd: draws a placeholder headline, text line, call to action and solid-colour images into the renderer's layout.
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final ViewBinder binder;
    private final String adUnitId;
    private final StaticNativeAd staticAd = new StaticNativeAd();
    private MoPubNativeEventListener listener;

    public NativeAd(MoPubStaticNativeAdRenderer renderer) {
        this(renderer, null);
    }

    NativeAd(MoPubStaticNativeAdRenderer renderer, String adUnitId) {
        binder = renderer.viewBinder;
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public StaticNativeAd getBaseNativeAd() {
        return staticAd;
    }

    public void recordImpression(View view) {
        if (listener != null) {
            listener.onImpression(view);
        }
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(binder.layoutId, parent, false);
    }

    public void renderAdView(View view) {
        setText(view, binder.titleId, staticAd.getTitle());
        setText(view, binder.textId, staticAd.getText());
        setText(view, binder.callToActionId, staticAd.getCallToAction());
        // Solid-colour bitmaps stand in for the images MoPub downloads.
        setImage(view, binder.mainImageId, 0xFF90A4AE, 382, 200);
        setImage(view, binder.iconImageId, 0xFF607D8B, 100, 100);
    }

    public void prepare(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // Reports an impression on the next main-loop turn; MoPub waits until the view has been on
        // screen long enough.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onImpression(view);
                }
            }
        });
    }

    private static void setText(View root, int id, String text) {
        View v = root.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    private static void setImage(View root, int id, int color, int width, int height) {
        View v = root.findViewById(id);
        if (v instanceof ImageView) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            ((ImageView) v).setImageBitmap(bitmap);
        }
    }
}
