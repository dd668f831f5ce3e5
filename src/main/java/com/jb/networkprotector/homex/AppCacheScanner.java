/*
 * Collects per-package cache sizes and the list of running apps on background threads, then posts
 * each result to the main thread, where the published list is replaced and every ScanListener is
 * told. Cache sizes come from a reflected getPackageSizeInfo call whose callbacks arrive later; a
 * countdown makes sure only one publish happens. start() runs a clear pass that kills the
 * snapshotted running apps, wipes caches, stamps those packages into the recent lists and empties
 * the published data. Later scans skip any package stamped in the last five minutes, and start()
 * also arms the periodic rescans on the main handler.
 */
package com.jb.networkprotector.homex;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.util.processes.models.AndroidAppProcess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ChannelUtils;
import unnamed.RunningAppManager;
import unnamed.RunningAppInfo;
import unnamed.ProcessUtils;
import unnamed.CacheCleaner;
import unnamed.WifiRecord;

/**
 * This class scan the apps and pick up their cache info.
 *
 */
public final class AppCacheScanner {
    private static final String TAG = AppCacheScanner.class.getSimpleName();
    /**
     * Created lazily by getInstance under the class lock; the constructor is private, so
     * getInstance is the only way to obtain the scanner.
     */
    private static AppCacheScanner instance;
    /**
     * This interface represents a listener that listen to status change of scanner
     *
     */
    public interface ScanListener {
        /**
         * Called when scan state change
         */
        void onScanStateChanged();

        /**
         * Called when data scanned has changed
         */
        void onDataChanged();
    }

    /**
     * Scan results and the periodic refreshers run through this main-looper handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool, so tasks started with executeOnExecutor here run at the same time instead of
     * one after another on AsyncTask's default serial executor.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * This list and recentCacheEntries hold packages stamped by a clear pass with the time of
     * clearing. Scans skip those packages for five minutes, and each clear pass drops stamps older
     * than that. Both are read and written under the scanner's monitor.
     */
    private List<WifiRecord> recentRunningApps = new ArrayList<>();
    /**
     * Published results are written only from runnables posted to mainHandler. The getters hand
     * out this live list, so callers see it change in place.
     */
    private List<WifiRecord> runningApps = new ArrayList<>();
    private List<WifiRecord> recentCacheEntries = new ArrayList<>();
    private List<WifiRecord> cacheEntries = new ArrayList<>();
    /**
     * Sum of the timestamp field of each non-null entry in the last cache result. The clear pass
     * resets it to 0.
     */
    private long totalCacheSize = 0L;
    private boolean scanning = false;
    private long lastScanTime = 0L;
    private List<ScanListener> listeners = new ArrayList<>();

    /**
     * Reposts itself after each run, so once start() arms it, a cache scan repeats every 60 000 ms
     * until the handler's callbacks are removed.
     */
    private final Runnable cacheRefresher = new Runnable() {
        @Override
        public void run() {
            scanCache();
            mainHandler.postDelayed(cacheRefresher,60*1000L);
        }
    };

    /**
     * Starts a running-app scan and then schedules cacheRefresher 60 000 ms later.
     */
    private final Runnable runningRefresher = new Runnable() {
        @Override
        public void run() {
            scanRunningApps();
            mainHandler.postDelayed(cacheRefresher,60*1000L);
        }
    };

    /**
     * Get the singleton instance of AppCacheScanner
     */
    public static AppCacheScanner getInstance() {
        if (null == instance) {
            synchronized (AppCacheScanner.class) {
                // Checked again inside the lock, so two threads that both pass the first test
                // still create only one instance.
                if (null == instance) {
                    instance = new AppCacheScanner();
                }
            }
        }
        return instance;
    }

    private AppCacheScanner() {
    }

    /**
     * Check whether the scanner currently holds no running app.
     *
     * @return true if no running app is held, false otherwise
     */
    public boolean hasNoRunningApps() {
        return getRunningAppCount() == 0;
    }

    /**
     * Check the scanner is in scanning
     */
    public boolean isScanning() {
        return scanning;
    }

    /**
     * return the aveliable running app scanned
     */
    public List<WifiRecord> getRunningApps() {
        return runningApps;
    }

    /**
     * return the number of running apps scanned
     */
    public int getRunningAppCount() {
        return runningApps.size();
    }

    /**
     * Return the total cached data scanned
     */
    public long getTotalCacheSize() {
        // A negative total is reported as 0.
        if (totalCacheSize >= 0L) {
            return totalCacheSize;
        }
        return 0;
    }

    /**
     * Scan for apps cache data
     */
    public void scanCache() {
        // Each call starts a new task on the cached pool. Overlapping calls therefore scan in
        // parallel, and each one publishes its own result.
        new ScanTask(ScanMode.MODE_CACHE).executeOnExecutor(executor);
    }

    /**
     * Scan for running apps
     */
    public void scanRunningApps() {
        new ScanTask(ScanMode.MODE_RUNNING_APP).executeOnExecutor(executor);
    }

    /**
     * Scan for cache and running app
     */
    public void scanAll() {
        Log.e(TAG,"scan app and cache");
        // The two mode bits OR to 0x11. doInBackground then runs both branches in one task, and
        // onPreExecute marks scanning.
        new ScanTask(ScanMode.MODE_CACHE | ScanMode.MODE_RUNNING_APP).executeOnExecutor(executor);
    }

    /**
     * Clear the scanned running apps and cache, then schedule the periodic rescans
     */
    public void start() {
        // executeOnExecutor runs the task's onPreExecute right away, so the clear task snapshots
        // the current lists before the rescheduling below.
        new CacheClearTask().executeOnExecutor(executor);
        lastScanTime = System.currentTimeMillis();
        // Drops every pending runnable on the main handler, including the refreshers from an
        // earlier start(). Repeated calls therefore do not stack refresh loops.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(cacheRefresher,60*1000L);
        // The cache refresher first fires after 60 s; the running-app refresher fires after 180 s
        // (60*1000*3 ms).
        mainHandler.postDelayed(runningRefresher,60*1000L*3);
    }

    /**
     * Reached through a runnable posted to the main handler. It replaces the contents in place, so
     * holders of the list returned by getRunningApps see the new entries.
     */
    private void updateRunningApps(List<WifiRecord> apps) {
        Log.e(TAG,"update Run App info invoke"+apps.size());
        runningApps.clear();
        runningApps.addAll(apps);
        notifyDataChanged();
    }

    private void updateCacheInfo(List<WifiRecord> apps) {
        Log.e(TAG,"update App cache info invoke");
        cacheEntries.clear();
        // The total is rebuilt from zero for each result. For example, entries with timestamps 100
        // and 250 plus a null entry give 350.
        totalCacheSize = 0L;
        cacheEntries.addAll(apps);
        for (WifiRecord entry : apps) {
            if (null != entry)
                totalCacheSize += entry.timestamp;
        }
        notifyDataChanged();
    }

    /**
     * Listeners are called in registration order, straight from the list. A listener that adds or
     * removes listeners inside the callback would modify the list while it is being iterated.
     */
    private void notifyDataChanged() {
        for (ScanListener l : listeners) {
            l.onDataChanged();
        }
    }

    private void notifyStateChanged() {
        for (ScanListener l : listeners) {
            l.onScanStateChanged();
        }
    }

    /**
     * Add a scan listener
     */
    public void addListener(ScanListener l) {
        // Duplicates are not filtered, so a listener added twice is called twice per event;
        // removeListener drops only the first occurrence.
        listeners.add(l);
    }

    /**
     * Remove a scan listener
     */
    public boolean removeListener(ScanListener l) {
        return listeners.remove(l);
    }

    /**
     * The modes sit in separate bits (0x1 and 0x10), so one mode value can carry both and each is
     * tested with a mask.
     */
    private static class ScanMode {
        public static final int MODE_CACHE = 0x1;
        public static final int MODE_RUNNING_APP = 0x10;
    }

    /**
     * Task to scan the cache status and running apps
     *
     */
    class ScanTask extends AsyncTask<Void, Void, Void> {
        private int mode;

        ScanTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Mask test: modes 0x1 and 0x11 enter this branch; 0x10 does not.
            if ((mode & ScanMode.MODE_CACHE) > 0) {
                // Filled from the stats callbacks, which may run on other threads, hence the
                // synchronized adds. It is handed to updateCacheInfo only after every package has
                // answered.
                final List<WifiRecord> result = new ArrayList<>();
                final Context context = TheApplication.getAppContext();
                final PackageManager packageManager = context.getPackageManager();
                final List<PackageInfo> packages = packageManager.getInstalledPackages(0);
                // Counts the packages still to answer, starting at the package count. With 3
                // packages the decrements go 3→2→1→0, and only the call that reaches 0 posts
                // publish.
                final AtomicInteger pending = new AtomicInteger(packages.size());
                final Runnable publish = new Runnable() {
                    @Override
                    public void run() {
                        updateCacheInfo(result);
                    }
                };

                for (int i = 0; i < packages.size(); i++) {
                    // Marks the last package in the list; the collected result is posted once
                    // every package has answered.
                    final boolean last = (i == (packages.size() - 1));
                    final PackageInfo info = packages.get(i);
                    try {
                        Method getSize;
                        // getMethod finds a public method anywhere in the class hierarchy, while
                        // getDeclaredMethod searches only the runtime PackageManager class itself.
                        if (ChannelUtils.isNewApi) {
                            getSize = packageManager.getClass().getMethod("getPackageSizeInfo",
                                    new Class[] {
                                            String.class,
                                            IPackageStatsObserver.class
                                    });
                        } else {
                            getSize = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo",
                                    String.class, IPackageStatsObserver.class);
                        }

                        // The reflected call returns before the stats arrive; the observer is
                        // invoked later with that package's PackageStats.
                        getSize.invoke(packageManager, info.packageName, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(final PackageStats stats, boolean succeeded) throws RemoteException {
                                long cacheSize;
                                if (ChannelUtils.isNewApi) {
                                    // On the newer path, external cache is added to internal
                                    // cache; 2048 + 1024 bytes gives 3072.
                                    cacheSize = stats.cacheSize + stats.externalCacheSize;
                                } else {
                                    cacheSize = stats.cacheSize;
                                }
                                // skip packages whose cache was cleared within the last five minutes
                                if (!isRecentlyCleared(recentCacheEntries, stats.packageName)) {
                                    synchronized (result) {
                                        result.add(new WifiRecord(stats.packageName, cacheSize));
                                    }
                                }
                                // A package that throws before its callback counts as answered;
                                // an empty package list posts nothing.
                                if (pending.decrementAndGet() == 0) {
                                    mainHandler.post(publish);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pending.decrementAndGet() == 0) {
                            mainHandler.post(publish);
                        }
                    }
                }
            }

            // Mask test: modes 0x10 and 0x11 enter this branch.
            if ((mode & ScanMode.MODE_RUNNING_APP) > 0) {
                final List<WifiRecord> result = new ArrayList<>();
                List<RunningAppInfo> srcs;
                // on 7.0+ ask the running app manager, otherwise read the process list
                if (Build.VERSION.SDK_INT >= 24) {
                    srcs = new ArrayList<>();
                    RunningAppManager.getInstance(TheApplication.getAppContext()).loadRunningApps(srcs);
                } else {
                    List<AndroidAppProcess> appProcesses = ProcessUtils.listAppProcesses();
                    srcs = new ArrayList<>();
                    for (AndroidAppProcess x : appProcesses) {
                        RunningAppInfo appInfo = new RunningAppInfo();
                        appInfo.packageName = x.getPackageName();
                        srcs.add(appInfo);
                    }
                    // If the process list yields nothing on older versions, the running app
                    // manager is asked instead.
                    if(srcs.size()==0){
                        RunningAppManager.getInstance(TheApplication.getAppContext()).loadRunningApps(srcs);
                    }
                }
                for (RunningAppInfo appInfo : srcs) {
                    // Running apps carry a size of 0. Packages stamped by a clear pass in the last
                    // five minutes are left out.
                    if (!isRecentlyCleared(recentRunningApps, appInfo.packageName))
                        result.add(new WifiRecord(appInfo.packageName, 0));
                }
                // The finished list is posted in one go, while the cache branch posts from
                // whichever callback answers last.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateRunningApps(result);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Only a cache-only task (mode 0x1) leaves scanning and the state listeners untouched.
            // Modes 0x10 and 0x11 set scanning here and clear it in onPostExecute.
            if (mode != ScanMode.MODE_CACHE) {
                scanning = true;
                notifyStateChanged();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs once doInBackground returns. For a combined scan, the asynchronous cache
            // callbacks may still be pending at that point.
            if (mode != ScanMode.MODE_CACHE) {
                scanning = false;
                notifyStateChanged();
            }
        }
    }

    /**
     * Synchronized on the scanner, matching the blocks in CacheClearTask that edit the recent
     * lists. Returns true when any entry with this name was stamped less than 300 000 ms ago:
     * stamped at t and checked at t+240 000 gives true, while t+300 000 gives false. pkg must be
     * non-null.
     */
    private synchronized boolean isRecentlyCleared(List<WifiRecord> entries, String pkg) {
        long now = System.currentTimeMillis();
        for (WifiRecord entry : entries) {
            if (pkg.equals(entry.name)) {
                if (now - entry.lastUpdate < 5 * 60 * 1000L)
                    return true;
            }
        }
        return false;
    }

    /**
     * Set while a clear task's background work runs, so a second task started meanwhile skips the
     * clear. onPostExecute resets it.
     */
    private boolean clearing = false;

    /**
     * Task to cleanup cache and running apps
     *
     */
    private class CacheClearTask extends AsyncTask<Void, Void, Void> {
        private List<WifiRecord> running;
        private List<WifiRecord> cached;

        @Override
        protected void onPreExecute() {
            // Copies taken before the background work starts, so the clear iterates fixed
            // snapshots while the live lists may be replaced on the main thread.
            running = new ArrayList<>(runningApps);
            cached = new ArrayList<>(cacheEntries);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!clearing) {
                clearing = true;
                Log.e(TAG,"do clear");
                long now = System.currentTimeMillis();
                synchronized (AppCacheScanner.this) {
                    // Walks backward so that removing index i does not shift entries still to be
                    // checked. Stamps older than 300 000 ms are dropped.
                    for (int i = recentRunningApps.size() - 1; i >= 0; i--) {
                        if ((now - recentRunningApps.get(i).lastUpdate) > 5 * 60 * 1000L) {
                            recentRunningApps.remove(i);
                        }
                    }
                    for (int i = recentCacheEntries.size() - 1; i >= 0; i--) {
                        if ((now - recentCacheEntries.get(i).lastUpdate) > 5 * 60 * 1000L) {
                            recentCacheEntries.remove(i);
                        }
                    }
                }
                for (WifiRecord appInfo : running) {
                    // kill all the background running app.
                    RunningAppManager.getInstance(TheApplication.getAppContext()).killApp(appInfo.name);
                }
                // Runs only after every snapshotted app has been asked to stop.
                CacheCleaner.clearAllCache(TheApplication.getAppContext());
                // Stamps each snapshotted package with now. An existing entry with the same name
                // gets its time refreshed; otherwise the snapshot record itself is added, so scans
                // in the next five minutes skip it.
                synchronized (AppCacheScanner.this) {
                    for (WifiRecord appInfo : running) {
                        boolean added = false;
                        for (WifiRecord entry : recentRunningApps) {
                            if (appInfo.name.equals(entry.name)) {
                                entry.lastUpdate = now;
                                added = true;
                            }
                        }
                        if (!added) {
                            appInfo.lastUpdate = now;
                            recentRunningApps.add(appInfo);
                        }
                    }
                    for (WifiRecord info : cached) {
                        boolean added = false;
                        for (WifiRecord entry : recentCacheEntries) {
                            if (info.name.equals(entry.name)) {
                                entry.lastUpdate = now;
                                added = true;
                            }
                        }
                        if (!added) {
                            info.lastUpdate = now;
                            recentCacheEntries.add(info);
                        }
                    }
                }
                // Lists are cleared on the main thread, then listeners are notified.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        runningApps.clear();
                        cacheEntries.clear();
                        totalCacheSize = 0L;
                        notifyDataChanged();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground, opening the guard for the next clear.
            clearing = false;
        }

    }
}
