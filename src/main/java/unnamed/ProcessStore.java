package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Running apps as the system reports them through their running services (the way that still
 * works on Android 7.0 and later, where /proc and running app processes show only this app).
 */
public class ProcessStore {
    private static ProcessStore instance;
    private final Context context;

    private ProcessStore(Context context) {
        // The application context is kept, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ProcessStore getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessStore(context);
        }
        return instance;
    }

    /** Adds one record per package with a running service, except this app. */
    public void loadInto(List<ProcessRecord> out) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        Set<String> seen = new HashSet<>();
        // Seeded with this app's package, so the app never lists itself.
        seen.add(context.getPackageName());
        // At most 1000 services are returned.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(1000);
        if (services == null) {
            return;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            String pkg = service.service.getPackageName();
            // add returns false for a package already seen, so a package with several services
            // gives one record.
            if (!seen.add(pkg)) {
                continue;
            }
            ProcessRecord record = new ProcessRecord();
            record.packageName = pkg;
            try {
                record.isSystem = (pm.getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be found, for example one uninstalled meanwhile, is left
                // out.
                continue;
            }
            out.add(record);
        }
    }
}
