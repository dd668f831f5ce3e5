/*
 * Computes fixed external-storage paths once at class load: a networkspeed folder, its log
 * subfolder ending in a slash, and a separate wallpaper folder.
 */
package com.jb.networkprotector;

import android.os.Environment;

import java.io.File;

public class AppPaths {
    public static final String externalDir = Environment.getExternalStorageDirectory().getPath();
    public static final String networkSpeedDir = externalDir + File.separator + "networkspeed";
    public static final String logDir = networkSpeedDir + "/log/";
    public static final String wallpaperDir = Environment.getExternalStorageDirectory() + "/com.jb.networkprotector/wallpaper";
}
