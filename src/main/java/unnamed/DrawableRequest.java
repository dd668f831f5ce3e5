package unnamed;

import android.content.Context;

/** Request for a model opened by a caller-given ModelLoader. */
public class DrawableRequest<A, T, Z> extends Request<A, T, Z, Z> {

    DrawableRequest(Context context, Registry registry, Class<A> modelClass, ModelLoader<A, T> loader,
            Class<T> dataClass, Class<Z> resourceClass, NetworkMonitor networkMonitor,
            RequestFactory requestFactory, RequestManager.TargetTracker tracker) {
        // No fallback loader is passed, so only the given loader opens the model.
        super(registry, loader, null, networkMonitor);
    }
}
