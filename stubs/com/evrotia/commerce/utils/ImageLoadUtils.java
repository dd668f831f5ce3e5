// Stand-in for the maker's utility kit: loads a bitmap from the image cache, or downloads it from its URL into the cache first.
package com.evrotia.commerce.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.jb.ga0.commerce.util.imagemanager.AsyncImageManager;

import java.io.File;

public class ImageLoadUtils {

    /** Returns null when the image can be neither read from the cache nor downloaded. */
    public static Bitmap loadBitmap(Context context, String url, String cacheKey) {
        return AsyncImageManager.load(url, new File(context.getCacheDir(), "images"));
    }
}
