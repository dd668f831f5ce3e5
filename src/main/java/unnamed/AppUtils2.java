package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Application-wide helpers: resources, toasts, installed and running packages, usage access,
 * the firewall white list and opening system pages.
 */
public class AppUtils2 {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * A user counts as new during the first day after the first install.
     */
    public static boolean isNewUser() {
        long now = System.currentTimeMillis();
        // With no stored first install time, now is used, so the user counts as new.
        long installTime = ConfigStore.getInstance(TheApplication.getAppContext()).getLong("key_first_install_time", now);
        // A user installed 23 hours ago is new; one installed 24 hours ago or more is not.
        return now - installTime < DAY_MS;
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(TheApplication.getAppContext(), colorRes);
    }

    public static String getString(int stringRes) {
        return TheApplication.getAppContext().getString(stringRes);
    }

    public static void showToast(Context context, int stringRes) {
        Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int stringRes) {
        showToast(context, stringRes);
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInForeground(Context context) {
        return isAppInForeground(context, context.getPackageName());
    }

    public static boolean isAppInForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches any foreground process that hosts the package, including one shared with
                // other packages.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && Arrays.asList(process.pkgList).contains(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<ApplicationInfo> listInstalledApps(Context context) {
        return context.getPackageManager().getInstalledApplications(0);
    }

    /**
     * The setting stored for a package, or null.
     */
    public static String getAppSetting(Context context, String packageName) {
        // One key per package: key_app_setting_ followed by the package name.
        return ConfigStore.getInstance(context).getString("key_app_setting_" + packageName, null);
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    public static List<PackageInfo> getInstalledPackageInfos(Context context) {
        return getInstalledPackages(context);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A NameNotFoundException is the not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo info = TheApplication.getAppContext().getPackageManager().getApplicationInfo(packageName, 0);
            // A package that cannot be found counts as not a system app.
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * First install time of the package, or 0 when it is not installed.
     */
    public static long getInstallTime(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void stopApp(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Ends only background processes and needs KILL_BACKGROUND_PROCESSES; an app in the
        // foreground keeps running.
        am.killBackgroundProcesses(packageName);
    }

    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        // NEW_TASK lets a context that is not an activity start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean openUrl(Context context, String url) {
        return IntentLauncher.viewUrl(context, url);
    }

    public static boolean openBrowser(Context context, String url) {
        return IntentLauncher.viewUrl(context, url);
    }

    /**
     * Type 1 opens this app's details page, any other type the usage access page.
     */
    public static void launch(Context context, int type) {
        Intent intent;
        if (type == 1) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the usage access page for a result; false when no such page exists.
     */
    public static boolean hasUsageAccess(Activity activity, int requestCode) {
        // Devices without a usage access page throw when it is started, which gives false here.
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lets the input method drop its hold on the finishing activity's views.
     */
    public static void onActivityDestroyed(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void addToWhiteList(Context context, String packageName) {
        List<String> list = getWhiteList(context);
        // A package already listed is not added again, so the stored list has no duplicates while
        // only these methods write it.
        if (!list.contains(packageName)) {
            list.add(packageName);
            // Stored as one comma-joined string. A package name cannot hold a comma, so the split
            // in getWhiteList restores the list.
            ConfigStore.getInstance(context).putString("key_firewall_white_list", TextUtils.join(",", list));
        }
    }

    public static void removeFromWhiteList(Context context, String packageName) {
        List<String> list = getWhiteList(context);
        // Writes back only when something was removed.
        if (list.remove(packageName)) {
            ConfigStore.getInstance(context).putString("key_firewall_white_list", TextUtils.join(",", list));
        }
    }

    private static List<String> getWhiteList(Context context) {
        String stored = ConfigStore.getInstance(context).getString("key_firewall_white_list", "");
        List<String> list = new ArrayList<String>();
        // An empty stored string gives an empty list, not a list holding one empty name.
        if (!TextUtils.isEmpty(stored)) {
            list.addAll(Arrays.asList(stored.split(",")));
        }
        return list;
    }

    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts. MODE_DEFAULT, given when the user never chose, counts as no
        // access.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasProcessPermission(Context context) {
        return hasUsageStatsPermission(context);
    }

    public static boolean hasAccessPermission(Context context) {
        return hasUsageStatsPermission(context);
    }

    /**
     * Packages seen in the usage stats of the last hour.
     */
    public static List<PackageKey> getUsageStatsProcessList() {
        Context context = TheApplication.getAppContext();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Daily buckets can cover more than the hour asked for, so entries are filtered again by
        // last use.
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60L * 60 * 1000, now);
        List<PackageKey> keys = new ArrayList<PackageKey>();
        if (stats != null) {
            for (UsageStats stat : stats) {
                // At 15:00, a package last used at 14:10 is kept and one last used at 13:50 is
                // dropped.
                if (stat.getLastTimeUsed() >= now - 60L * 60 * 1000) {
                    addPackage(context, keys, stat.getPackageName());
                }
            }
        }
        return keys;
    }

    /**
     * Packages with a running service.
     */
    public static List<PackageKey> getAlternateProcessList() {
        Context context = TheApplication.getAppContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<PackageKey> keys = new ArrayList<PackageKey>();
        // Integer.MAX_VALUE asks for every running service. A package with several services is
        // still listed once.
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            addPackage(context, keys, service.service.getPackageName());
        }
        return keys;
    }

    public static List<PackageKey> getRunningPackagesCompat() {
        return getUsageStatsProcessList();
    }

    public static List<PackageKey> getRunningPackages() {
        return getAlternateProcessList();
    }

    private static void addPackage(Context context, List<PackageKey> keys, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            PackageKey key = new PackageKey();
            key.packageName = packageName;
            key.uid = info.uid;
            key.enabled = info.enabled;
            key.systemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // contains uses PackageKey's equals to skip a package that is already listed.
            if (!keys.contains(key)) {
                keys.add(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // uninstalled since it ran
        }
    }

    public static ComponentName getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningTasks(1).get(0).topActivity;
    }
}
