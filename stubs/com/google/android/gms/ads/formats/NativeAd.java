// Stand-in for Google Mobile Ads' native ad formats: a placeholder headline, text line, call to action and solid-colour image.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    public static class Image {
        private final Drawable drawable;

        Image(int color, int width, int height) {
            GradientDrawable d = new GradientDrawable();
            d.setColor(color);
            d.setSize(width, height);
            drawable = d;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public CharSequence getHeadline() {
        return "Placeholder ad";
    }

    public CharSequence getBody() {
        return "This space shows an ad.";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public List<Image> getImages() {
        return Collections.singletonList(new Image(0xFF90A4AE, 382, 200));
    }
}
