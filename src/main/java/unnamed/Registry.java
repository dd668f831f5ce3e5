package unnamed;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Memory cache of decoded bitmaps and the model loaders of the image loader. */
public class Registry {
    private static Registry instance;
    private final LruCache<String, Bitmap> memoryCache;

    private Registry() {
        // Sized in bytes via getByteCount: one eighth of the max heap, so a 256 MB heap gives a 32
        // MB cache.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized Registry getInstance(Context context) {
        if (instance == null) {
            instance = new Registry();
        }
        return instance;
    }

    Bitmap get(String key) {
        return memoryCache.get(key);
    }

    void put(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    public void trimMemory(int level) {
        // At MODERATE and above the whole cache is dropped. From BACKGROUND up to MODERATE it is
        // cut to half its maximum size.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            memoryCache.evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            memoryCache.trimToSize(memoryCache.maxSize() / 2);
        }
    }

    public void clearMemory() {
        memoryCache.evictAll();
    }

    /** String models: http(s) URLs, content/file/android.resource URIs or file paths. */
    @SuppressWarnings("unchecked")
    public static <T> ModelLoader<T, ?> getModelLoader(Class<T> modelClass, Context context) {
        if (modelClass != String.class) {
            // Only String models are supported; for any other class null is returned.
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return (ModelLoader<T, ?>) new ModelLoader<String, InputStream>() {
            @Override
            public InputStream load(String model) throws IOException {
                if (model.startsWith("http://") || model.startsWith("https://")) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(model).openConnection();
                    // Connect and read each give up after 15 seconds.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // Any status other than 2xx, for example 404 or 301, throws IOException
                    // instead of returning an error body.
                    if (connection.getResponseCode() / 100 != 2) {
                        connection.disconnect();
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + model);
                    }
                    return connection.getInputStream();
                }
                // Any other scheme, such as content, file or android.resource, is opened through
                // the ContentResolver.
                if (model.contains("://")) {
                    return appContext.getContentResolver().openInputStream(Uri.parse(model));
                }
                // A string with no scheme is taken as a file path.
                return new FileInputStream(model);
            }
        };
    }

    /** String models holding a resource id, tried when the stream loader fails. */
    @SuppressWarnings("unchecked")
    public static <T> ModelLoader<T, ?> getFallbackModelLoader(Class<T> modelClass, Context context) {
        if (modelClass != String.class) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return (ModelLoader<T, ?>) new ModelLoader<String, InputStream>() {
            @Override
            public InputStream load(String model) throws IOException {
                int id;
                try {
                    id = Integer.parseInt(model);
                } catch (NumberFormatException e) {
                    // A non-numeric model fails as a missing file, the same as an unknown
                    // resource.
                    throw new FileNotFoundException(model);
                }
                // The string must be a resource id in decimal.
                return appContext.getResources().openRawResource(id);
            }
        };
    }
}
