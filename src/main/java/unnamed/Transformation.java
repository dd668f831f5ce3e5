package unnamed;

/** Changes a loaded resource for a target of the given size. */
public interface Transformation<T> {

    String getKey();

    /**
     * outWidth and outHeight are the target's size, which may differ from the resource's.
     */
    Resource<T> transform(Resource<T> resource, int outWidth, int outHeight);
}
