// Stand-in for Facebook Audience Network's NativeAd: a placeholder headline, text line, call to action and solid-colour images.
package com.facebook.ads;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.UUID;

public class NativeAd implements Ad {
    public static class Image {
        private final Bitmap bitmap;

        Image(int color, int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
        }

        public String getUrl() {
            return null;
        }
    }

    private final String id = UUID.randomUUID().toString();

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        view.setImageBitmap(image.bitmap);
    }

    public String getId() {
        return id;
    }

    public String getAdTitle() {
        return "Placeholder ad";
    }

    public String getAdBody() {
        return "This space shows an ad.";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return new Image(0xFF607D8B, 100, 100);
    }

    public Image getAdCoverImage() {
        return new Image(0xFF90A4AE, 382, 200);
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }

    /**
     * Does nothing here; the real one makes the views clickable and logs impressions.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
