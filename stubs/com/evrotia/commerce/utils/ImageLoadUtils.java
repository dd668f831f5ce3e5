// Stand-in for the maker's utility kit: loads a bitmap from its cache file, or downloads it from its URL into that file first.
package com.evrotia.commerce.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoadUtils {

    /** Returns null when the image can be neither read from the cache nor downloaded. */
    public static Bitmap loadBitmap(Context context, String url, String cacheKey) {
        File file = new File(new File(context.getCacheDir(), "images"), cacheKey);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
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
