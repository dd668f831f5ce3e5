package unnamed;

import android.content.Context;

/** Request for a model of type T (a String path, URI or URL) built by a RequestManager. */
public class RequestBuilder<T> extends DrawableRequestBuilder<T> {

    RequestBuilder(Class<T> modelClass, ModelLoader<T, ?> streamLoader, ModelLoader<T, ?> fallbackLoader,
            Context context, Registry registry, NetworkMonitor networkMonitor, RequestFactory requestFactory,
            RequestManager.TargetTracker tracker) {
        super(registry, streamLoader, fallbackLoader, networkMonitor);
    }

    /**
     * Sets the model and returns this builder so into() can be chained; a second call replaces the
     * model.
     */
    public RequestBuilder<T> load(T model) {
        setModel(model);
        return this;
    }
}
