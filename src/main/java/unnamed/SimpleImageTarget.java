package unnamed;

/** A target with no view: the image is decoded at full size and handed to onResourceReady. */
public abstract class SimpleImageTarget<Z> extends ImageTarget {

    public SimpleImageTarget() {
        // No view and no size, so Request skips downsampling and the latest-request check.
        super(null, null);
    }
}
