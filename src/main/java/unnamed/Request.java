package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One image load: the model's bytes are fetched and decoded on a worker thread, transformed to
 * the target size, cached and handed to the target on the main thread.
 * A = model, T = data, Z = resource, R = delivered type.
 */
public class Request<A, T, Z, R> implements Runnable {
    /**
     * Results are posted through this handler so targets are only touched on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The request each view last asked for, so a recycled view ignores older results. */
    private static final Map<ImageView, Request<?, ?, ?, ?>> VIEW_REQUESTS = new WeakHashMap<ImageView, Request<?, ?, ?, ?>>();
    private final Registry registry;
    private final NetworkMonitor networkMonitor;
    private final ModelLoader<A, ?> loader;
    private final ModelLoader<A, ?> fallbackLoader;
    private final Transformation<Bitmap> transformation = BitmapHelper.FIT_INSIDE;
    private A model;
    /**
     * When set, this is used as the cache key as is, ignoring the model and the size.
     */
    String key;
    int placeholderId;
    private ImageTarget target;
    private int width;
    private int height;

    Request(Registry registry, ModelLoader<A, ?> loader, ModelLoader<A, ?> fallbackLoader, NetworkMonitor networkMonitor) {
        this.registry = registry;
        this.loader = loader;
        this.fallbackLoader = fallbackLoader;
        this.networkMonitor = networkMonitor;
    }

    void setModel(A model) {
        this.model = model;
    }

    public void into(ImageView view) {
        into(new ImageTarget(view, null));
    }

    /**
     * The size comes from the target if given, else from the view's current size, which is 0
     * before layout; 0 turns off downsampling in decode.
     */
    public void into(ImageTarget target) {
        this.target = target;
        ImageView view = target.view;
        if (target.size != null) {
            width = target.size[0];
            height = target.size[1];
        } else if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
        }
        if (view != null) {
            // Registered before the cache lookup, so a newer request on the same view wins over
            // one still running.
            VIEW_REQUESTS.put(view, this);
        }
        Bitmap cached = registry.get(cacheKey());
        if (cached != null) {
            // A cache hit is delivered at once on the calling thread, with no animation and no
            // placeholder.
            deliver(cached, null);
            return;
        }
        if (placeholderId != 0 && view != null) {
            view.setImageResource(placeholderId);
        }
        networkMonitor.runRequest(this);
    }

    private String cacheKey() {
        // With no key, model "a.png", transformation key K and 100x200 give "a.png#K100x200".
        return key != null ? key : model + "#" + transformation.getKey() + width + "x" + height;
    }

    @Override
    public void run() {
        final Bitmap bitmap;
        try {
            bitmap = decode(fetch());
        } catch (Exception e) {
            // Failures go to the monitor only; the target is not told.
            networkMonitor.onFailed(this);
            return;
        }
        // Cached on the worker thread before delivery, so a later request with the same key hits.
        registry.put(cacheKey(), bitmap);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                deliver(bitmap, ImageAnimation.FADE_IN);
            }
        });
    }

    private void deliver(Bitmap bitmap, ImageAnimation animation) {
        // A view's result is dropped unless this is still that view's latest request; a target
        // without a view always receives it.
        if (target.view == null || VIEW_REQUESTS.get(target.view) == this) {
            target.onResourceReady(bitmap, animation);
        }
    }

    private byte[] fetch() throws IOException {
        InputStream in;
        try {
            in = (InputStream) loader.load(model);
        } catch (IOException e) {
            // The fallback is tried only when the primary loader throws IOException; other
            // exceptions propagate.
            if (fallbackLoader == null) {
                throw e;
            }
            in = (InputStream) fallbackLoader.load(model);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private Bitmap decode(byte[] data) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixels are allocated yet.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Doubles the sample while the halved image still covers the target in both sides:
        // 1000x800 into 200x200 gives 4 (250x200). An unknown size keeps 1.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        // RGB_565 is used only for JPEGs, which have no alpha, and only when the default format
        // prefers it.
        options.inPreferredConfig = DecodeFormat.DEFAULT == DecodeFormat.PREFER_RGB_565
                && "image/jpeg".equals(options.outMimeType) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + model);
        }
        Resource<Bitmap> decoded = new Resource<Bitmap>(bitmap);
        Resource<Bitmap> result = transformation.transform(decoded, width, height);
        // The decoded bitmap is recycled only when the transformation made a new one; otherwise it
        // is the result.
        if (result != decoded) {
            decoded.recycle();
        }
        return result.get();
    }
}
