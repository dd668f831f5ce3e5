package unnamed;

import android.content.Context;

/** Entry point of the image loader: one RequestManager for the application. */
public final class ImageLoaders {
    private static RequestManager requestManager;

    public static synchronized RequestManager with(Context context) {
        if (requestManager == null) {
            // The application context is kept, so the shared manager holds no activity alive.
            requestManager = new RequestManager(context.getApplicationContext(), new RequestFactory(), new HttpFactory());
        }
        return requestManager;
    }
}
