package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds running user apps (through ProcessStore) and stops them in the background.
 */
public class RunningAppManager {
    private static RunningAppManager instance;
    private final Context context;

    private RunningAppManager(Context context) {
        // The application context is kept so the singleton does not hold an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The context of the first call is used; later arguments are ignored.
     */
    public static synchronized RunningAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new RunningAppManager(context);
        }
        return instance;
    }

    /** Adds the running apps that are not system apps. */
    public void loadRunningApps(List<RunningAppInfo> out) {
        // Apps are appended to out; it is not cleared first.
        List<ProcessRecord> records = new ArrayList<>();
        ProcessStore.getInstance(context).loadInto(records);
        for (ProcessRecord record : records) {
            if (!record.isSystem) {
                RunningAppInfo info = new RunningAppInfo();
                info.packageName = record.packageName;
                out.add(info);
            }
        }
    }

    public void killApp(String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only background processes are killed; this needs the KILL_BACKGROUND_PROCESSES
        // permission.
        am.killBackgroundProcesses(packageName);
    }
}
