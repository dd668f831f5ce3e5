package unnamed;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.storage.StorageManager;

import java.io.File;

/**
 * Measures how much storage an installed app takes, on a background thread. The callback runs on
 * that thread.
 */
public class AppSizeLoader {

    public interface SizeCallback {
        void onSizeLoaded(long size);
    }

    private final SizeCallback callback;

    public AppSizeLoader(SizeCallback callback) {
        this.callback = callback;
    }

    public void loadSize(final Context context, final String packageName) {
        // Each call starts a new thread, so results from overlapping calls can arrive in any
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onSizeLoaded(measure(context, packageName));
            }
        }, "AppSizeLoader").start();
    }

    /**
     * Code, data and cache from the storage statistics (Android 8.0+, needs usage access for other
     * apps); otherwise the size of the installed APK files. 0 when the package is unknown.
     */
    private static long measure(Context context, String packageName) {
        ApplicationInfo info;
        try {
            // An unknown package gives 0 before the storage statistics are tried.
            info = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageStats stats = manager.queryStatsForUid(StorageManager.UUID_DEFAULT, info.uid);
                // For example, 40 MB of code, 10 MB of data and 5 MB of cache give 55 MB.
                return stats.getAppBytes() + stats.getDataBytes() + stats.getCacheBytes();
            } catch (Exception e) {
                // no usage access: fall back to the APK size
            }
        }
        // Counts the APK files alone, without data or cache, so this reads lower than the
        // statistics path.
        long size = new File(info.sourceDir).length();
        // Split APKs add to the base size; the array is null for single-APK apps.
        if (info.splitSourceDirs != null) {
            for (String split : info.splitSourceDirs) {
                size += new File(split).length();
            }
        }
        return size;
    }
}
