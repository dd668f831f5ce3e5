package unnamed;

/** An image request that can be delivered as a Bitmap to a custom target. */
public class DrawableRequestBuilder<A> extends ImageRequestBuilder<A> {

    DrawableRequestBuilder(Registry registry, ModelLoader<A, ?> loader, ModelLoader<A, ?> fallbackLoader,
            NetworkMonitor networkMonitor) {
        super(registry, loader, fallbackLoader, networkMonitor);
    }

    /** Requests already decode to a Bitmap, so this is the same request. */
    public ImageRequestBuilder<A> asBitmap() {
        // Returns this same builder, so settings made after asBitmap apply to the same request.
        return this;
    }
}
