package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Loads app icons by package name off the main thread into image views and keeps them in a
 * memory cache while at least one registered screen uses it; the cache is dropped when the last
 * one unregisters. A view gets only the icon it last asked for.
 */
public class EventBus2 {

    private static EventBus2 instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts entries, not bytes: at most 64 icons.
     */
    private final LruCache<String, Drawable> cache = new LruCache<String, Drawable>(64);
    /**
     * Weak keys let dropped views be collected; each value is the package the view last asked for.
     */
    private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();
    private final Set<Object> owners = new HashSet<Object>();

    private EventBus2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new EventBus2(context);
        }
    }

    /**
     * Null until init has run.
     */
    public static synchronized EventBus2 getInstance() {
        return instance;
    }

    public static EventBus2 instance() {
        return getInstance();
    }

    public static EventBus2 getDefault() {
        return getInstance();
    }

    public synchronized void register(Object owner) {
        owners.add(owner);
    }

    public synchronized void unregister(Object owner) {
        owners.remove(owner);
        // The cache is kept while any owner is registered and dropped only when the last one
        // leaves.
        if (owners.isEmpty()) {
            cache.evictAll();
        }
    }

    public void loadIcon(final String packageName, final ImageView view) {
        Drawable cached = cache.get(packageName);
        if (cached != null) {
            // A cache hit cancels any pending load for this view, so a late result cannot
            // overwrite this icon.
            requested.remove(view);
            view.setImageDrawable(cached);
            return;
        }
        // requested is unsynchronized and also read on the main thread, so loadIcon must run
        // there.
        requested.put(view, packageName);
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Drawable icon;
                try {
                    icon = context.getPackageManager().getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    // For an uninstalled package the view keeps its old image and its request
                    // stays pending.
                    return;
                }
                // Cached before the view check, so a stale request still fills the cache.
                cache.put(packageName, icon);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips views that were reused for another package in the meantime.
                        if (packageName.equals(requested.get(view))) {
                            requested.remove(view);
                            view.setImageDrawable(icon);
                        }
                    }
                });
            }
        });
    }

    public void loadImage(String packageName, ImageView view) {
        loadIcon(packageName, view);
    }

    public void display(String packageName, ImageView view) {
        loadIcon(packageName, view);
    }
}
