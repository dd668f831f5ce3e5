/*
 * Drives the traffic-protection screen. start sets up the caches, shows the protect state from the
 * stored flag and the permission, subscribes to network changes, and then either polls every
 * second or refreshes once when offline. Each refresh runs on a single-thread scheduled executor
 * and works in steps: it rebuilds the running-app list, turns cumulative per-uid byte counters
 * into per-second speeds, sorts the entries and keeps the first four, then posts a snapshot to the
 * main thread for the view. Network changes clear the byte baselines and start or stop polling.
 * start must run before setTaskRunning or any network event triggers polling, because it allocates
 * the lists and caches that refreshTraffic reads.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements ProtectListener so the controller's event receiver can deliver network changes to it
 * and the view can report ignore toggles.
 */
public class NetProtectPresenter implements NetworkContracts.ProtectListener {

    private final String TAG = "NetProtectPresenter";

    private NetworkContracts.ProtectView view;

    /**
     * Last cumulative byte totals per uid, one array for download and one for upload; a missing
     * key means no baseline yet, so that uid's next reading yields speed 0.
     */
    private SparseArray<Long> lastDownloadBytes;
    private SparseArray<Long> lastUploadBytes;

    /**
     * Single-thread executor for polling or the one-shot offline refresh; startPolling replaces
     * it, and stopPolling shuts it down and nulls it.
     */
    private ScheduledExecutorService executor;
    ////进程
    private List<AppNetworkBean> processes;
    /**
     * Every package seen since start, matched by name; refreshAppList flips enabled rather than
     * removing entries, so this list only grows.
     */
    private List<PackageKey> runningApps;
    /**
     * The first four sorted entries of the latest refresh, cleared and refilled on the worker
     * thread, which is why the main thread is only given a clone.
     */
    private ArrayList<AppNetworkBean> topProcesses;
    /**
     * Indexed by the power of 1024 computed in formatSpeed: 0 is bytes and 4 is TB.
     */
    private static final String[] speedUnits = {"B", "KB", "MB", "GB", "TB"};
    private final int updateMode = 1;
    /**
     * Flipped on the main thread after the first posted UI update, so hideLoadingText runs once.
     */
    private boolean firstLoadDone = false;
    //首个应用的上传速度
    private long txSpeed;
    //首个应用的下载速度
    private long rxSpeed;
    // 缓存已经查询到的应用大小
    private SparseArray<Long> appSizes;
    //是否正在轮询
    private boolean polling = false;
    //网络类型
    private int networkType = 0;

    /**
     * Null after destroy, which also makes refreshTraffic return without doing any work.
     */
    private NetworkContracts.NetworkController support;

    public void start() {
        lastDownloadBytes = new SparseArray<>();
        lastUploadBytes = new SparseArray<>();
        processes = new ArrayList<>();
        runningApps = new ArrayList<>();
        topProcesses = new ArrayList<>(4);
        appSizes = new SparseArray<>();

        if (support != null) {

            if (view != null) {
                //设置网络反馈文字
                view.showMessage(support.getNetworkDisplayText());
                // Protection counts as on only when the stored flag is set and the process
                // permission is granted.
                boolean isProtectEnabled = support.isProtectEnabled() && support.hasProcessPermission();
                if(support.hasProcessPermission()&&!support.isProtectEnabled()){

                    // Writing false again also asks setProtectEnabled to stop the protection
                    // service.
                    support.setProtectEnabled(false);
                    isProtectEnabled = false;
                }
                if(support.isProtectEnabled()&&!support.hasProcessPermission()){
                    // A stored on-flag without the permission is persisted as off, which stops the
                    // service so the stored state matches what is shown.
                    support.setProtectEnabled(false);
                    isProtectEnabled = false;
                }
                if (isProtectEnabled) {
                    view.showProtectedState();
                    view.showProtectingTip();
                } else {
                    view.showEnableProtectState();
                    view.showNeedProtectTip();
                }
                // Shows the intro dialog only on the first guided launch, since that check
                // consumes a one-time flag.
                if (support.consumeFirstGuideFlag()) {
                    view.showIntroDialog(isProtectEnabled);
                }
            }

            // Maps the active network to the type code onNetworkChanged also uses: null info is 0,
            // WiFi is 1 and mobile is -1; any other type leaves the field unchanged.
            NetworkInfo info = support.getNetworkInfo();
            if (info == null) {
                networkType = 0;
            } else {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = 1;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    networkType = -1;
                }
            }
            // The receiver holds this presenter weakly and forwards connectivity events as
            // onNetworkChanged calls.
            support.setAppInfoListener(NetProtectPresenter.this);
        }
        // With a connection the refresh repeats every second. Offline, one refresh on a fresh
        // executor still fills the list, and onNetworkChanged starts polling once a network
        // appears.
        if (support.isNetworkConnected()) {
            startPolling();
        } else {
            // 只刷新一次
            executor = new ScheduledThreadPoolExecutor(1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(1);
                    refreshTraffic();
                }
            });
        }
    }


    /**
     * Shuts down any running executor first so only one loop exists, then runs refreshTraffic
     * immediately and again one second after each run ends. That one-second spacing is what lets
     * refreshTraffic read a byte delta as bytes per second.
     */
    private void startPolling() {
        stopPolling();
        polling = true;
        executor = new ScheduledThreadPoolExecutor(1);
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshTraffic();
                } catch (Exception e) {
                    // 保证exception不能到达上层，防止定时任务被取消
                    support.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 0);
                }

            }
        }, 0, 1, TimeUnit.SECONDS);

    }

    /**
     * shutdownNow interrupts a refresh in progress; refreshTraffic checks the interrupt flag for
     * each package and returns before posting to the UI.
     */
    private void stopPolling() {
        polling = false;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * 网络状态变化
     */
    @Override
    public void onNetworkChanged(int type, String message) {
        // Clearing both baselines makes the next refresh report 0 for every app instead of a delta
        // that spans the switch.
        this.networkType = type;
        if (lastDownloadBytes != null) {
            lastDownloadBytes.clear();
        }
        if (lastUploadBytes != null) {
            lastUploadBytes.clear();
        }

        if (view != null) {
            // A negative type is mobile, and its text is built here because the event receiver
            // passes a null message for it; positive types show the given SSID. Polling changes
            // happen only while a view is attached.
            if (type < 0 && support != null) {
                NetworkInfo info = support.getNetworkInfo();
                int secondType = info.getSubtype();
                String netType = support.getNetworkTypeName(secondType);
                String carrierName = support.getCarrierName();
                view.showMessage(carrierName + " " + netType);
                if (!polling) {
                    startPolling();
                }
            } else {
                view.showMessage(message);
                if (type > 0 && !polling) {
                    startPolling();
                }
            }

            // Type 0 means no network, so the executor is shut down until a later non-zero type
            // restarts it.
            if (type == 0) {
                stopPolling();
            }
        }
    }

    //刷新网络流量数据
    private void refreshTraffic() {
        //1.刷新应用列表
        if (support == null || view == null) {
            return;
        }
        // Refreshes the enabled flags first, then zeroes every known speed so entries not measured
        // on this tick sort as idle.
        refreshAppList();
        // processes is never pruned; entries that go unmatched below keep speed 0 for this tick.
        for (AppNetworkBean process : processes) {
            process.downloadSpeed = 0;
            process.uploadSpeed = 0;
        }
        //2.获取流量信息
        for (PackageKey packageKey : runningApps) {
            // Only entries that are both flagged by hasInternetPermission and present in this
            // refresh are measured.
            if (packageKey.systemApp && packageKey.enabled) {

                // Checked for each package so that shutdownNow from stopPolling ends the loop
                // promptly.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                final AppNetworkBean app = new AppNetworkBean();
                app.uid = packageKey.uid;
                app.packageName = packageKey.packageName;

                // The hard-coded package is skipped before any counter is read, so it never gets a
                // baseline or a list entry.
                if (packageKey.packageName.equals("com.jb.networkprotector")) continue;

                long downloadSpeed = 0;
                long uploadSpeed = 0;

                // getUidRxBytes returns received bytes and getUidUploadTraffic sent bytes.
                long downloadBytes = support.getUidRxBytes(packageKey.uid);
                long uploadBytes = support.getUidUploadTraffic(packageKey.uid);
                Long lastDownload = lastDownloadBytes.get(packageKey.uid);
                Long lastUpload = lastUploadBytes.get(packageKey.uid);

                // Example: a previous download total of 3000 and a current total of 5000 give 2000
                // bytes per second, since ticks are one second apart; a uid seen for the first
                // time has no baseline and keeps 0.
                if (lastDownload != null) downloadSpeed = (downloadBytes - lastDownload) / 1;

                if (lastUpload != null) uploadSpeed = (uploadBytes - lastUpload) / 1;


                // Baselines are stored after the speeds are computed, so the next tick measures
                // from this reading.
                lastDownloadBytes.put(packageKey.uid, downloadBytes);
                lastUploadBytes.put(packageKey.uid, uploadBytes);

                AppNetworkBean oldApp;
                boolean find = false;
                app.downloadSpeed = downloadSpeed;
                app.uploadSpeed = uploadSpeed;
                //每次添加到当前进程集合中
                for (int i = 0; i < processes.size(); i++) {
                    oldApp = processes.get(i);
                    if (oldApp.packageName.equals(app.packageName)) {
                        oldApp.downloadSpeed = downloadSpeed;
                        oldApp.uploadSpeed = uploadSpeed;
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    processes.add(app);
                }

            }

        }
        // 按照网速进行排序
        Collections.sort(processes, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return compareApps((AppNetworkBean) obj1, (AppNetworkBean) obj2);
            }

            public int compareApps(AppNetworkBean a1, AppNetworkBean a2) {
                int result = (int) (a2.downloadSpeed - a1.downloadSpeed);
                if (result == 0) {
                    result = (int) (a2.uploadSpeed - a1.uploadSpeed);
                }
                if (result == 0) {
                    if (a2.systemApp && !a1.systemApp) {
                        result = -1;
                    } else if (a1.systemApp && !a2.systemApp) {
                        result = 1;
                    }
                }
                return result;
            }
        });

        // Every sorted entry gets its size filled, but only the first four get app details and go
        // into topProcesses.
        topProcesses.clear();
        for (int i = 0; i < processes.size(); i++) {
            final AppNetworkBean app = processes.get(i);
            // 加载大小
            Long size = appSizes.get(app.uid);
            // Sizes are cached per uid. A miss asks the loader, and the callback fills both the
            // cache and the entry whenever it fires, so a size can first appear on a later tick.
            if (size == null) {
                support.requestAppSize(app.packageName, new AppSizeLoader.SizeCallback() {
                    @Override
                    public void onSizeLoaded(long size) {
                        appSizes.put(app.uid, size);
                        app.storageSize = size;
                    }
                });
            } else {
                app.storageSize = size;
            }

            if (i < 4) {
                // loadAppInfo sets systemApp and ignored from the package flags; markIgnoredApps
                // then overrides ignored for non-system entries.
                support.loadAppInfo(app);
                topProcesses.add(app);
            }
        }
        // 设置不用清理的应用的标识
        markIgnoredApps(topProcesses);
        //更新UI界面
        if (topProcesses.size() > 0) {
            txSpeed = topProcesses.get(0).uploadSpeed;
            rxSpeed = topProcesses.get(0).downloadSpeed;
        }

        // A shallow clone, so clearing topProcesses on the next tick does not alter the list the
        // main thread is showing.
        final ArrayList<AppNetworkBean> snapshot = (ArrayList<AppNetworkBean>) topProcesses.clone();

        // A delay of 0 posts straight to the main looper; after release the post is dropped.
        support.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }

                // These fields are read when the task runs on the main thread, so a later tick may
                // already have overwritten them.
                String[] txText = formatSpeed(txSpeed);
                String[] rxText = formatSpeed(rxSpeed);

                view.showSpeeds(txText, rxText);
                view.showAppList(snapshot);

                // hideLoadingText is sent only once, after the first completed refresh.
                if (!firstLoadDone) {
                    view.hideLoadingText();
                    firstLoadDone = true;
                }
            }
        }, 0);
    }

    /**
     * 刷新运行中的应用列表
     */
    private void refreshAppList() {

        // 重置应用状态
        for (PackageKey packageKey : runningApps) {
            // Every known package is disabled first, so only packages in the latest getRunningApps
            // result end up enabled.
            packageKey.enabled = false;
        }

        List<PackageKey> current = support.getRunningApps();
        //在后台的应用
        for (PackageKey packageKey : current) {
            // Linear search by package name; a duplicate in the current list just re-enables the
            // same entry.
            int index = -1;
            for (int i = 0; i < runningApps.size(); i++) {
                if (runningApps.get(i).packageName.equals(packageKey.packageName)) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                // Only new packages get the internet-permission check, which is stored in
                // systemApp; existing entries keep their first result.
                packageKey.systemApp = support.hasInternetPermission(packageKey.packageName);
                packageKey.enabled = true;
                runningApps.add(packageKey);
            } else {
                runningApps.get(index).enabled = true;
            }
        }
    }

    /**
     * 流量单位换算
     *
     * @param size 字节数
     * @return String[] = {数值, 单位}
     */
    private String[] formatSpeed(long size) {
        String[] result;
        // Zero or negative speeds are shown as 0 B.
        if (size <= 0) {
            result = new String[]{"0", TheApplication.getAppContext().getString(R.string.notification_speed_style, "B")};
            return result;
        } else {
            // unit is the floor of log base 1024 of size. Example: 1536 gives unit 1 and value
            // 1.5, shown as 1.5 with KB.
            int unit = (int) (Math.log10(size) / Math.log10(1024));
            double value = size / Math.pow(1024, unit);
            String text;
            // Values above 999 move up one unit to stay short. Example: 1023000 gives 999.02 KB,
            // which becomes 0.9756 MB and is cut to the three characters 0.9.
            if (value > 999) {
                Logger.d(TAG, "speed before value >> " + value);
                value = value / 1024;
                Logger.d(TAG, "speed end value >> " + value);
                unit += 1;
                text = String.valueOf(value).substring(0, 3);
                Logger.d(TAG, "speed >> " + text);
            } else {
                text = String.format(Locale.ENGLISH, "%.1f", value);
            }

            // The unit name is inserted into the notification_speed_style string resource.
            result = new String[]{text, TheApplication.getAppContext().getString(R.string.notification_speed_style, speedUnits[unit])};
        }
        return result;
    }

    /**
     * Only non-system entries are changed, so system entries keep the ignored value that
     * loadAppInfo set; a null list leaves every flag as it is.
     */
    private void markIgnoredApps(ArrayList<AppNetworkBean> topProcesses) {
        if (support != null) {
            String packages = support.getIgnoredPackages();
            if (packages != null) {
                for (AppNetworkBean appNetworkBean : topProcesses) {
                    if (!appNetworkBean.systemApp) {
                        // Whole-entry match against the stored ';'-separated list.
                        appNetworkBean.ignored = (";" + packages + ";").contains(";" + appNetworkBean.packageName + ";");
                    }
                }
            }
        }
    }

    /**
     * view is dropped first so pending main-thread tasks see a null view; release then discards
     * all queued handler callbacks.
     */
    public void destroy() {
        view = null;
        if (support != null) {
            support.removeAppInfoListener();
            support.release();
            support = null;
        }
        // The executor is shut down last, after support is null, so a refresh that starts in
        // between returns at its null check.
        stopPolling();
    }

    /**
     * Only stores the references; start must be called to allocate state and begin refreshing.
     */
    public NetProtectPresenter(NetworkContracts.ProtectView view, NetworkContracts.NetworkController support) {
        this.support = support;
        this.view = view;
    }

    public void toggleProtect() {
        if (support == null || view == null) {
            return;
        }
        // Protection only toggles when the permission check passes; otherwise the permission
        // prompt is shown.
        if (support.hasProcessPermission()) {
            if (support.isProtectEnabled()) { //取消流量保护
                view.showDisablingState();
                // The one-second delay lets the disabling/enabling animation play before the state
                // change is applied.
                support.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.showEnableProtectState();
                        view.showNeedProtectTip();

                        // The stored flag is written inside the delayed task, so isProtecting
                        // keeps reporting the old state for that second.
                        support.setProtectEnabled(false);
                        view.showWarnBackground();
                    }
                }, 1000);
            } else { //开启流量保护
                view.showEnablingState();
                support.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.showProtectedState();
                        view.showProtectingTip();

                        support.setProtectEnabled(true);
                        view.showNormalBackground();
                    }
                }, 1000);
            }
        } else {
            view.showPermissionPrompt();
        }
    }

    /**
     * Uses the same condition that start uses to show the protected state.
     */
    public boolean isProtecting() {
        return support != null && support.hasProcessPermission() && support.isProtectEnabled();
    }

    @Override
    public void onItemSelected(AppNetworkBean appNetworkBean) {
        if (support != null) {
            // System apps are never written to the ignore list; for other apps the toggled ignored
            // flag is persisted through setAppIgnored.
            if (!appNetworkBean.systemApp) {
                support.setAppIgnored(appNetworkBean.packageName, appNetworkBean.ignored);
            }
        }
    }

    public boolean hasProcessPermission() {
        return support != null ? support.hasProcessPermission() : false;
    }

    /**
     * Passing true restarts polling even when it is already running, because startPolling shuts
     * the old executor down first.
     */
    public void setTaskRunning(boolean flag) {
        if (flag) {
            Logger.d(TAG, ">> 开启任务");
            startPolling();
        } else {
            Logger.d(TAG, ">> 关闭任务");
            stopPolling();
        }
    }

}
