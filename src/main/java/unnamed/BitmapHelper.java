package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Bitmap conversions of the image loader. */
public final class BitmapHelper {

    /** Scales a bitmap down, keeping its aspect ratio, until it fits the target size. */
    static final Transformation<Bitmap> FIT_INSIDE = new Transformation<Bitmap>() {
        @Override
        public String getKey() {
            return "fit_inside";
        }

        @Override
        public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
            Bitmap bitmap = resource.get();
            // Zero or negative targets, and bitmaps that already fit, come back unchanged; this
            // never scales up.
            if (outWidth <= 0 || outHeight <= 0 || (bitmap.getWidth() <= outWidth && bitmap.getHeight() <= outHeight)) {
                return resource;
            }
            // The smaller ratio makes both sides fit: 400x200 into 100x100 gives 0.25, so 100x50.
            float scale = Math.min(outWidth / (float) bitmap.getWidth(), outHeight / (float) bitmap.getHeight());
            // Each side is at least 1, because createScaledBitmap rejects a width or height of 0.
            return new Resource<Bitmap>(Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true));
        }
    };

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so each side is clamped to 1 to give
        // createBitmap a valid size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
