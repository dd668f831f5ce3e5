package unnamed;

import android.graphics.Bitmap;

/** A loaded value that can be given back once no longer used. */
public class Resource<T> {
    private final T value;

    public Resource(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /**
     * Only Bitmap values are freed; for other types this does nothing.
     */
    public void recycle() {
        if (value instanceof Bitmap) {
            ((Bitmap) value).recycle();
        }
    }
}
