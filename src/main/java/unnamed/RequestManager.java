/*
 * Lifecycle-bound entry point that creates request builders over a shared Registry and
 * NetworkMonitor. Construction registers the manager and a connectivity monitor with the
 * RequestFactory as listeners, so start and stop resume and pause the monitor's requests, and
 * regaining connectivity restarts them. load, asString and fromModelLoader produce builders, and
 * each builder or request they create passes through TargetTracker, which notifies the optional
 * RequestAddedListener.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RequestManager implements Lifecycle {
    /**
     * Holds the application context, which is what builders and requests receive.
     */
    private final Context context;
    private final RequestFactory requestFactory;
    private final Registry registry;
    private final NetworkMonitor networkMonitor;
    private final HttpFactory httpFactory ;
    private final TargetTracker tracker;
    /**
     * Read by TargetTracker on each tracked request; while null, nothing is notified.
     */
    private RequestAddedListener requestListener;

    public interface RequestAddedListener {
        <T> void onRequestCreated(Request<T, ?, ?, ?> request);
    }

    /**
     * Supplies a fresh NetworkMonitor and the default ConnectivityMonitorFactory; the
     * package-private constructor lets other code in the package inject its own.
     */
    public RequestManager(Context context, RequestFactory requestFactory, HttpFactory httpFactory) {
        this(context, requestFactory, httpFactory, new NetworkMonitor(), new ConnectivityMonitorFactory());
    }

    RequestManager(Context context, final RequestFactory factory,HttpFactory httpFactory, NetworkMonitor monitor, 
            ConnectivityMonitorFactory connectivityMonitorFactory) {
        this.context = context.getApplicationContext();
        this.requestFactory = factory;
        this.httpFactory = httpFactory ;
        this.networkMonitor = monitor;
        this.registry = Registry.getInstance(context);
        tracker = new TargetTracker();

        // The listener gets the same monitor that pauseRequests and resumeRequests use, so all
        // three act on one set of requests.
        ConnectivityMonitor connectivityMonitor = connectivityMonitorFactory.build(context,
                new ConnectivityListener(monitor));

        // On the main thread this manager's registration is posted to a later main-looper turn,
        // after the constructor returns, while the connectivity monitor below registers at once;
        // off the main thread both register immediately, this manager first.
        if (Util.isMainThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    factory.addListener(RequestManager.this);
                }
            });
        } else {
            factory.addListener(RequestManager.this);
        }
        factory.addListener(connectivityMonitor);
    }

    public void trimMemory(int level) {
        registry.trimMemory(level);
    }

    public void clearCache() {
        registry.clearMemory();
    }

    public void pauseRequests() {
        // pauseRequests and resumeRequests must run on the main thread; they pause and resume the
        // network monitor's requests.
        Util.assertMainThread();
        networkMonitor.pauseRequests();
    }

    public void resumeRequests() {
        Util.assertMainThread();
        networkMonitor.resumeRequests();
    }

    /**
     * Lifecycle callbacks go through the main-thread assertions, so the factory must deliver
     * onStart and onStop on the main thread.
     */
    @Override
    public void onStart() {
        resumeRequests();
    }

    @Override
    public void onStop() {
        pauseRequests();
    }

    @Override
    public void onDestroy() {
        networkMonitor.destroy();
    }

    public <A, T> ModelRequestBuilder<A, T> fromModelLoader(ModelLoader<A, T> modelLoader, Class<T> resourceClass) {
        return new ModelRequestBuilder<A, T>(modelLoader, resourceClass);
    }

    /**
     * Returns the model's runtime class, or null for a null model.
     */
    private static <T> Class<T> classOf(T model) {
        return model != null ? (Class<T>) model.getClass() : null;
    }

    public RequestBuilder<String> load(String string) {
        return asString().load(string);
    }

    public RequestBuilder<String> asString() {
        return buildRequest(String.class);
    }

    /**
     * Looks up a primary and a fallback ModelLoader and throws only when both are missing for a
     * non-null class; a null class passes through unchecked.
     */
    private <T> RequestBuilder<T> buildRequest(Class<T> resourceClass) {
        ModelLoader<T, ?> streamModelLoader = Registry.getModelLoader(resourceClass, context);
        ModelLoader<T, ?> fileDescriptorModelLoader = Registry.getFallbackModelLoader(resourceClass, context);
        // e.g. calling asString with no loader registered for String throws
        // IllegalArgumentException here.
        if (resourceClass != null && streamModelLoader == null && fileDescriptorModelLoader == null) {
            throw new IllegalArgumentException("Unknown type " + resourceClass + ". You must provide a Model of a"
                    + " type for which there is a registered ModelLoader, if you are using a custom model, you must"
                    + " first call Glide#register with a ModelLoaderFactory for your custom model class");
        }

        // The builder shares this manager's registry, monitor, factory and tracker, so requests it
        // creates are tracked the same way.
        return tracker.track(new RequestBuilder<T>(resourceClass, streamModelLoader, fileDescriptorModelLoader, context,
                registry, networkMonitor, requestFactory, tracker));
    }

    /**
     * Creates requests for models loaded by the given loader.
     *
     * @param <A> The model type.
     * @param <T> The loaded type.
     */
    public final class ModelRequestBuilder<A, T> {
        private final ModelLoader<A, T> loader;
        /**
         * Despite its name this holds the loaded type T, from fromModelLoader's resourceClass
         * argument.
         */
        private final Class<T> modelClass;

        ModelRequestBuilder(ModelLoader<A, T> loader, Class<T> modelClass) {
            this.loader = loader;
            this.modelClass = modelClass;
        }

        public ModelRequest  with(A model ) {
	    return new ModelRequest( model) ;
	}

        public final class ModelRequest {
            private final A model;
            /**
             * The model's own runtime class (A), unlike the outer modelClass, which is the loaded
             * type; both go to DrawableRequest.
             */
            private final Class<A> modelClass;
            /**
             * The only constructor sets this to true, so setModel is always called, even for a
             * null model.
             */
            private final boolean hasModel;

            ModelRequest(A model) {
                hasModel = true;
                this.model = model;
                modelClass = classOf(model);
            }

            public <Z> DrawableRequest<A, T, Z> buildRequest(Class<Z> resourceClass) {
                // Argument order is context, registry, model class, loader, loaded class, resource
                // class.
                DrawableRequest<A, T, Z> genericRequest = tracker.track(new DrawableRequest<A, T, Z>(
                    context, registry, modelClass, loader, ModelRequestBuilder.this.modelClass, resourceClass,
                    networkMonitor, requestFactory, tracker));

                if (hasModel) {
                    genericRequest.setModel(model);
                }

                return genericRequest;
            }
        }

    } // ModelRequestBuilder 
 
    private static class ConnectivityListener implements ConnectivityMonitor.Listener {
        private final NetworkMonitor networkMonitor ; 

        public ConnectivityListener(NetworkMonitor networkMonitor ) {
            this.networkMonitor = networkMonitor ; 
        }

        @Override
        public void onConnectivityChanged(boolean isConnected) {
            // Only regaining connectivity acts; losing it changes nothing here.
            if (isConnected) {
              networkMonitor.restartRequests(); 
            }
        }
    }

    /**
     * Non-static so it reads the enclosing manager's requestListener on each call; a listener set
     * later sees only requests tracked after that.
     */
    class TargetTracker {
        /**
         * Returns its argument unchanged so construction can be wrapped inline.
         */
        public <A, X extends Request<A, ?, ?, ?>> X track(X request) {
            if (requestListener != null) {
                requestListener.onRequestCreated(request);
            }
            return request;
        }

    }

}
