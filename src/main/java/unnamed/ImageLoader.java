package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.jb.networkprotector.TheApplication;

/** Loads a path, URI or URL into a target or view, caching the result under the given key. */
public class ImageLoader {
    private static ImageLoader instance;
    private final RequestManager requestManager;

    private ImageLoader(Context context) {
        requestManager = ImageLoaders.with(context);
    }

    public static ImageLoader getInstance() {
        return getInstance(TheApplication.getAppContext());
    }

    /**
     * The context of the first call builds the instance, and contexts passed later are ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void load(String uri, String key, ImageTarget target) {
        load(uri, key, target, 0);
    }

    public void load(String uri, String key, ImageTarget target, int placeholderId) {
        RequestBuilder<String> request = requestManager.load(uri);
        // The key is set before into, so the request is cached under it.
        request.key = key;
        request.placeholder(placeholderId).into(target);
    }

    /**
     * No cache key and no placeholder are set on this path.
     */
    public void display(String url, ImageView view) {
        requestManager.load(url).into(view);
    }
}
