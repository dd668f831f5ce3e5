// Stand-in for the maker's commerce utility kit image loader: loads an image from a file: or http(s) URL off the main thread (keeping downloads in a cache folder per group) and shows it in the view.
package com.jb.ga0.commerce.util.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageManager {

    private static AsyncImageManager sInstance;

    private final Context mContext;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AsyncImageManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AsyncImageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncImageManager(context);
        }
        return sInstance;
    }

    /**
     * Shows the image of the URL in the view; the default drawable is shown until then, the fail
     * drawable when it cannot be loaded (either may be null).
     */
    public void setImageView(final ImageView imageView, String group, final String url, Drawable defaultDrawable,
            final Drawable failDrawable) {
        imageView.setTag(url);
        if (defaultDrawable != null) {
            imageView.setImageDrawable(defaultDrawable);
        }
        if (url == null) {
            return;
        }
        final File cacheDir = new File(mContext.getCacheDir(), group == null ? "images" : group);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, cacheDir);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(imageView.getTag())) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (failDrawable != null) {
                            imageView.setImageDrawable(failDrawable);
                        }
                    }
                });
            }
        });
    }

    /** The bitmap of a file URL, or of a URL downloaded once into cacheDir; null when neither works. */
    public static Bitmap load(String url, File cacheDir) {
        Uri uri = Uri.parse(url);
        if ("file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (!file.exists()) {
            cacheDir.mkdirs();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                    connection.disconnect();
                }
            } catch (Exception e) {
                file.delete();
                return null;
            }
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
