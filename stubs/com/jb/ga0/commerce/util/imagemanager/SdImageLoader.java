// Stand-in for the maker's commerce utility kit loader of images stored on the device.
package com.jb.ga0.commerce.util.imagemanager;

import android.net.Uri;

import java.io.File;

public class SdImageLoader {

    /** The file: URL of an image file path, which AsyncImageManager loads from the file. */
    public static String buildUrl(String path) {
        return Uri.fromFile(new File(path)).toString();
    }
}
