package unnamed;

import android.graphics.Bitmap;

import java.io.InputStream;

/** A request for a model's image that can show a placeholder while it loads. */
public class ImageRequestBuilder<A> extends Request<A, InputStream, Bitmap, Bitmap> {

    ImageRequestBuilder(Registry registry, ModelLoader<A, ?> loader, ModelLoader<A, ?> fallbackLoader,
            NetworkMonitor networkMonitor) {
        super(registry, loader, fallbackLoader, networkMonitor);
    }

    public ImageRequestBuilder<A> placeholder(int resourceId) {
        // placeholderId is inherited from Request. Returning this lets the call chain on to into.
        placeholderId = resourceId;
        return this;
    }
}
