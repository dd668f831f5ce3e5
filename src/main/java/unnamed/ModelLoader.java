package unnamed;

import java.io.IOException;

/** Opens the data (a stream) of a model such as a path, a URI or a URL. */
public interface ModelLoader<A, T> {

    /**
     * Throws IOException when the model cannot be opened.
     */
    T load(A model) throws IOException;
}
