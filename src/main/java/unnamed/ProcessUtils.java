/*
 * Provides small process and storage helpers: finding the current process's name, checking for a
 * file on external storage, and listing app processes through ProcessEnumerator.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.jb.networkprotector.util.processes.models.AndroidAppProcess;

import java.io.File;
import java.util.List;

public class ProcessUtils {

    /**
     * Matches this process's pid against the running processes that the ActivityManager reports.
     * Returns an empty string when that list is null or contains no match.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return "";
    }

    public static boolean isExternalFileExists(String path) {
        // The path is checked only while external storage is mounted; otherwise the result is
        // false and the path is never touched.
        boolean isDiskReady = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isDiskReady) {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    /**
     * Delegates entirely to ProcessEnumerator.
     */
    public static List<AndroidAppProcess> listAppProcesses() {
        return ProcessEnumerator.listAppProcesses();
    }
}
