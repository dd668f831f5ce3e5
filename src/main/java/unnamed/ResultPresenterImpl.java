package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.jb.networkprotector.TheApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Shortcut boost: scans the running apps, stops them in the background, and reports the apps, the
 * memory in use (percent) and whether this was the first boost.
 */
public class ResultPresenterImpl implements ResultContracts.ResultPresenter, PhoneAppsManager.ScanListener {
    private volatile List<AppInfo2> results;
    private volatile boolean active;
    private final boolean firstRun;

    public ResultPresenterImpl() {
        SharedPreferences prefs = TheApplication.getAppContext().getSharedPreferences("shortcut_boost", Context.MODE_PRIVATE);
        // Read before the flag is written, so only the first instance ever created sees true.
        firstRun = !prefs.getBoolean("boosted", false);
        prefs.edit().putBoolean("boosted", true).apply();
    }

    @Override
    public void startBoost() {
        PhoneAppsManager.init(TheApplication.getAppContext());
        // The scan reports back through onAppsFound or onNoAppsFound; both mark the boost done.
        PhoneAppsManager.getInstance().scanRunningApps(this);
    }

    @Override
    public List<AppInfo2> getResults() {
        // Null until apps have been found, and stays null when none were found.
        return results;
    }

    @Override
    public boolean isFirstRun() {
        return firstRun;
    }

    @Override
    public boolean isBoostDone() {
        return active;
    }

    @Override
    public int getMemoryUsedPercent() {
        ActivityManager am = (ActivityManager) TheApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // 4 GB total with 1 GB available gives 75; a zero total gives 0 instead of dividing by it.
        return info.totalMem > 0 ? (int) ((info.totalMem - info.availMem) * 100 / info.totalMem) : 0;
    }

    @Override
    public void onAppsFound() {
        PhoneAppsManager manager = PhoneAppsManager.getInstance();
        List<AppInfo2> apps = manager.getRunningApps();
        List<String> packages = new ArrayList<>();
        for (AppInfo2 app : apps) {
            packages.add(app.packageName);
        }
        manager.killProcesses(packages);
        // Set before the volatile done flag, so a reader that sees done also sees these results.
        results = apps;
        active = true;
    }

    @Override
    public void onNoAppsFound() {
        active = true;
    }

    @Override
    public void onCacheSizeUpdated(String msg) {
    }

    @Override
    public void onCacheSizeReady() {
    }
}
