package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Receives a loaded image; by default shows it in its view. size is {width, height} in px, or null for the view's size. */
public class ImageTarget {
    final ImageView view;
    final int[] size;

    public ImageTarget(ImageView view, int[] size) {
        this.view = view;
        this.size = size;
    }

    /**
     * Touches the view, so call it on the main thread. A null animation shows the image without
     * one.
     */
    public void onResourceReady(Bitmap resource, ImageAnimation animation) {
        view.setImageBitmap(resource);
        if (animation != null) {
            animation.animate(view);
        }
    }
}
