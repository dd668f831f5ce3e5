/*
 * Watches per-app network speeds while protection is on and the network is mobile or Wi-Fi, and
 * acts on background apps that stay fast for too long. A single-thread scheduled task runs
 * scanTick, which refreshes the running-process list, turns cumulative per-uid byte counters into
 * bytes-per-second speeds, updates appTraffics and its ignore flags, and then calls
 * checkThresholds. Scanning starts at 60-second intervals and switches to 1-second scans when a
 * background app reaches 70% of the network threshold. It switches back after ten seconds without
 * a high reading. A background app that is still high ten seconds after its alert began is handed
 * to the data source, which in ProtectPolicy logs it and kills its background processes.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetSpeedProtector implements NetworkDataContract.NetworkListener {

    private NetworkDataContract.DataSource dataSource;

    /**
     * Keyed by uid, these two maps hold the last cumulative counter values and serve as baselines
     * for the next speed. Because onStart clears them, the first tick after each start yields zero
     * speeds.
     */
    private SparseArray<Long> lastTxByUid; // 上一次上行流量
    private SparseArray<Long> lastRxByUid; // 上一次下行流量

    /**
     * Keyed by uid. An entry lives from the first high background reading until the app is killed,
     * reads low twice in a row, or comes to the foreground.
     */
    private SparseArray<PendingAlert> pending; // 待处理的一级警戒列表

    private boolean scanning; // 是否处于扫描的状态
    /**
     * One entry per package, matched by name and never removed. Each tick overwrites its speeds.
     */
    private ArrayList<ProtectLogBean> appTraffics; // 监控的应用网速

    /**
     * Matched by package name and never pruned. Entries missing from the latest fetch keep enabled
     * false.
     */
    private List<PackageKey> runningProcesses;

    private long networkThreshold; // 网速阈值
    /**
     * Set whenever pending becomes empty. The return to slow scanning waits ALERT_WINDOW_MS after
     * it.
     */
    private long lastResetTime; // 上次重置预警时间

    private ScheduledExecutorService executor;

    private ScheduledFuture<?> scanFuture; // 当前的定时扫描任务

    /**
     * True while the 60-second schedule is the active one.
     */
    private boolean slowMode = true;

    private long lastFastScanStart;

    private final String tag = "ProtectServicePresenter";


    public NetSpeedProtector(NetworkDataContract.DataSource dataSource){
        this.dataSource = dataSource;
        this.lastTxByUid = new SparseArray<>();
        this.lastRxByUid = new SparseArray<>();
        this.pending = new SparseArray<>();
        this.appTraffics = new ArrayList<>();
        runningProcesses = new ArrayList<PackageKey>();
    }

    // 快速扫描的间隔(秒)
    private static final int INTERVAL_FAST_SECONDS = 1;

    // 慢速扫描的间隔(秒)
    private static final int INTERVAL_SLOW_SECONDS = 60;

    // 当前的扫描间隔(秒)
    private int scanIntervalSeconds = INTERVAL_SLOW_SECONDS;

    // 预警持续的时间
    private final int ALERT_WINDOW_MS = 10000;

    // 默认阈值是1MB的网速
    private final long DEFAULT_THRESHOLD = 1024 * 1024;

    // 阈值的比例
    private final float THRESHOLD_RATIO = 0.3f;

    // 一级警报信息
    private class PendingAlert {
        long startTime; // 开始记录的时间
        /**
         * Counts consecutive low readings since the last high one. Reaching 2 drops the alert.
         */
        int count; // 低于阈值的次数
        String packageName; // 应用
        boolean background; // 是否为前台应用
        /**
         * Estimated bytes moved during the alert, computed as speed times interval on each tick.
         * It is copied to usageBytes when the app is killed.
         */
        long accumulated; // 流量
    }


    @Override
    public void onStart() {
        // Acts only when not already scanning, so a repeat call leaves the running schedule and
        // threshold untouched. That includes the call from onNetworkChanged.
        if (null != dataSource && dataSource.isConnected() && !scanning && dataSource.isProtectEnabled()) {
            Logger.d(tag, "开启扫描");

            scanning = true;
            lastFastScanStart = 0;
            scanIntervalSeconds = INTERVAL_SLOW_SECONDS;
            slowMode = true;
            long total = dataSource.getTotalBytes();
            // Zero means no speed is stored for the current network, so the 1048576
            // bytes-per-second default applies.
            networkThreshold = total != 0 ? total : DEFAULT_THRESHOLD;
            lastTxByUid.clear();
            lastRxByUid.clear();
            pending.clear();

            // A new executor is needed on each start because onStop shut down the previous one,
            // and a shut-down executor rejects new tasks. The initial delay of 0 runs the first
            // tick at once, and that tick only records baselines.
            executor = new ScheduledThreadPoolExecutor(1);
            // 开启定时器
            scanFuture = executor.scheduleWithFixedDelay(scanTask, 0, scanIntervalSeconds, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onStop() {
        Logger.d(tag, "关闭扫描");

        scanning = false;
        if (null != executor) {
            // shutdownNow interrupts any running tick and drops the scheduled one. Clearing
            // scanning lets the next onStart build a fresh executor.
            executor.shutdownNow();
        }
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {
         if (networkInfo == null) {
            onStop();
        } else {
            switch (networkInfo.getType()) {
                // 切换到了移动网络
                case ConnectivityManager.TYPE_MOBILE:
                    // 获取手机号 为空时取设备号
                    String ctName = dataSource.getCarrierName();
                    // A zero means no speed is stored for this network, and the current threshold
                    // is kept.
                    long ctSpeed = dataSource.getAppSize(ctName);
                    // 存在对应的网络网速参数
                    if(ctSpeed != 0){
                        networkThreshold = ctSpeed;
                    }
                    // When scanning is off, onStart recomputes the threshold itself. So the
                    // assignment above matters only for a scan that is already running.
                    onStart();
                    break;
                // 切换到了WiFi
                case ConnectivityManager.TYPE_WIFI:
                    String ssid = dataSource.getNetworkStatusText();
                    long wifiSpeed = dataSource.getAppSize(ssid);
                    if(wifiSpeed != 0){
                        networkThreshold = wifiSpeed;
                    }
                    onStart();
                    break;
                // 其余情况关闭扫描
                default:
                    // Any other network type stops scanning.
                    onStop();
                    break;
            }
        }
    }

    private void checkThresholds() {
        // With the 1048576 default this is 734003 bytes per second. An app counts as high when
        // either direction reaches it.
        long warningThreshold = (long) (networkThreshold * 0.7f);
        Logger.d(tag, "网络阈值为 >> " + networkThreshold);
        boolean hasAlert = false;
        for (ProtectLogBean ph : appTraffics) {
            if (ph.ignored) continue; // 白名单的应用不经过下方判断

            PendingAlert pendingAlert = pending.get(ph.uid);

            // 检查网速是否达到预警阈值
            if (ph.uploadSpeed < warningThreshold && ph.downloadSpeed < warningThreshold) {
                // 这里是判断是否为一级警戒应用
                if (null != pendingAlert) {
                    Logger.d(tag, "应用 : "+ph.packageName + " 网速低于阈值 "+pendingAlert.count+" 次");
                    // 警戒次数加一
                    pendingAlert.count++;
                    // 这里判断连续两次低于阈值
                    if (pendingAlert.count == 2) {
                        Logger.d(tag, "应用 : "+ph.packageName + " 连续两次低于阈值 清除此次警报");
                        // 清除此次警报
                        pending.remove(ph.uid);
                        // 没有待处理的警报时重置解除警报时间
                        if (pending.size() == 0) {
                            Logger.d(tag, "重置解除警报时间");
                            lastResetTime = System.currentTimeMillis();
                        }
                    }
                }
            } else {
                hasAlert = true;

                Logger.d(tag, "有应用达到阈值 ："+ph.packageName + " 上传速度 >> " + ph.uploadSpeed + " 下载速度 >> " + ph.downloadSpeed);

                // 判断是前台应用还是后台应用
                boolean ignored = dataSource.isAppIgnored(ph);
                if (ignored) {
                    Logger.d(tag, "当前为前台应用"+ph.packageName);
                    if (null != pendingAlert) {
                        Logger.d(tag, "前台应用 去除此次警报 >>"+ph.packageName);
                        // 去除警戒信息
                        pending.remove(ph.uid);
                        // 没有待处理的警报时重置解除警报时间
                        if (pending.size() == 0) {
                            Logger.d(tag, "重置解除警报时间");
                            // 标记一下时间戳
                            lastResetTime = System.currentTimeMillis();
                        }
                    }
                } else {
                    Logger.d(tag, "当前是后台应用"+ph.packageName);

                    // 如果没有待处理警报，调整为快速扫描
                    if (pending.size() == 0 && slowMode) {
                        slowMode = false;
                        Logger.d(tag, "进入快速扫描状态");
                        scanIntervalSeconds = INTERVAL_FAST_SECONDS;
                        // 重新设置扫描间隔
                        if (null != scanFuture) {
                            scanFuture.cancel(false);
                        }
                        // The new schedule waits one interval, so its first speed is read over the
                        // interval it is divided by.
                        scanFuture = executor.scheduleWithFixedDelay(scanTask, scanIntervalSeconds, scanIntervalSeconds, TimeUnit.SECONDS);
                        lastFastScanStart = System.currentTimeMillis();
                    }

                    // 判断是否是一级警报 如果存在的话检查杀死流程是否超时
                    if (null == pendingAlert) {
                        Logger.d(tag, "添加记录 >> " + ph.packageName);

                        pendingAlert = new PendingAlert();
                        pendingAlert.background = ignored;
                        pendingAlert.count = 0;
                        pendingAlert.packageName = ph.packageName;
                        // startTime anchors the ten-second window and is not reset while the alert
                        // stays pending.
                        pendingAlert.startTime = System.currentTimeMillis();

                        pending.put(ph.uid, pendingAlert);
                    } else {
                        // 设置警报计数器为零
                        pendingAlert.count = 0;

                        // 超过警戒预值时间执行杀死应用的动作
                        if (System.currentTimeMillis() - pendingAlert.startTime >= ALERT_WINDOW_MS) {
                            // For example, with an alert started at t=0 and 1-second scans, the
                            // first high reading at or after 10000 ms triggers this.
                            Logger.d(tag, "杀死应用 >> " + ph.packageName);
                            // 达到阈值后的逻辑 上传流量又或者下载流量
                            if (ph.uploadSpeed >= warningThreshold) {
                                ph.trafficBytes = ph.uploadSpeed;
                            } else if (ph.downloadSpeed >= warningThreshold) {
                                ph.trafficBytes = ph.downloadSpeed;
                            }

                            // In ProtectPolicy, loadAppDetails writes the log entry, and
                            // saveAppDetails then kills the package's background processes.
                            ph.usageBytes = pendingAlert.accumulated;
                            // 保存拦截记录
                            dataSource.loadAppDetails(ph);
                            // 杀死应用停止后台 将待杀死记录移除
                            pending.remove(ph.uid);
                            dataSource.saveAppDetails(ph);
                            // 没有待处理的警报时重置解除警报时间
                            if (pending.size() == 0) {
                                Logger.d(tag, "重置解除警报时间");
                                // 标记一下时间戳
                                lastResetTime = System.currentTimeMillis();
                            }
                        }
                    }
                }
            }

            // 累加预警期间的流量
            if (null != pendingAlert) {
                // Runs for alerts just created too. For example, at 1-second scans a download of
                // 800000 plus an upload of 50000 adds 850000 bytes, and at 60-second scans each
                // tick adds the speeds times 60.
                pendingAlert.accumulated += (ph.uploadSpeed * scanIntervalSeconds) + (ph.downloadSpeed * scanIntervalSeconds);
            }
        }

        // 没有应用达到阈值且持续一段时间后恢复慢速扫描
        if (!hasAlert && System.currentTimeMillis() - lastResetTime >= ALERT_WINDOW_MS && scanIntervalSeconds != INTERVAL_SLOW_SECONDS && !slowMode) {
            // Slow scanning resumes only on a tick with no high reading, at least ten seconds
            // after pending last emptied, and only while fast mode is active.
            Logger.d(tag, "进入慢速扫描状态");
            slowMode = true;
            scanIntervalSeconds = INTERVAL_SLOW_SECONDS;
            if (null != scanFuture) {
                scanFuture.cancel(false);
            }
            // The first tick comes one full interval later, matching the 60-second divisor the
            // next speeds use.
            scanFuture = executor.scheduleWithFixedDelay(scanTask, scanIntervalSeconds, scanIntervalSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs at background thread priority so scans yield to foreground work.
     */
    private Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            // 设置线程优先级
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Exceptions are swallowed because a scheduleWithFixedDelay task that throws is never
            // run again.
            try {
                scanTick();
            } catch (Exception e) {
            }
        }
    };

    private void scanTick() {
        if (null == dataSource)
            return;

        // Runs first so the enabled flags reflect this tick's process list.
        refreshProcesses();

        // 遍历所有的正在运行的应用
        for (PackageKey packageKey : runningProcesses) {
            // Apps without the INTERNET permission (systemApp holds that result) and processes not
            // seen in this refresh are skipped, and any recorded speed for them is set to 0.
            if (!packageKey.systemApp || !packageKey.enabled) {
                // Speeds are matched by package name, so a stale entry reads zero and cannot
                // trigger or extend an alert.
                for (ProtectLogBean existing : appTraffics) {
                    if (existing.packageName.equals(packageKey.packageName)) {
                        existing.downloadSpeed = 0;
                        existing.uploadSpeed = 0;
                    }
                }
                continue;
            }
            String packageName = packageKey.packageName;
            // 排除本应用自身的流量
            if(packageName.equals("com.jb.networkprotector")) continue;

            // A new bean is built on every tick, but it is kept only for a package seen for the
            // first time. Otherwise only its speeds are copied into the existing entry.
            ProtectLogBean pt = new ProtectLogBean();
            pt.uid = packageKey.uid;
            pt.packageName = packageName;

            // These counters are cumulative per uid, so packages that share a uid see the same
            // totals.
            long recvs = dataSource.getRxBytes(packageKey.uid);
            long txs = dataSource.getTxBytes(packageKey.uid);

            // 上一个记录
            Long lastRx = lastRxByUid.get(packageKey.uid);
            Long lastTx = lastTxByUid.get(packageKey.uid);

            // For example, at a 60-second interval, a previous rx of 10000000 and a current rx of
            // 70000000 give 1000000 bytes per second. A uid with no previous reading gets 0.
            long downloadSpeed = 0;
            long uploadSpeed = 0;

            // 这里需要计算网速
            if (null != lastRx) {
                // Dividing by the current interval assumes the last reading was taken one interval
                // ago; a rescheduled scan waits one interval, so this holds after a switch too.
                downloadSpeed = (recvs - lastRx) / scanIntervalSeconds;
            }

            if (null != lastTx) {
                uploadSpeed = (txs - lastTx) / scanIntervalSeconds;
            }

            // Stored after the subtraction, so the next tick measures from this reading.
            lastRxByUid.put(packageKey.uid, recvs);
            lastTxByUid.put(packageKey.uid, txs);

            pt.downloadSpeed = downloadSpeed;
            pt.uploadSpeed = uploadSpeed;

            // Here enabled means the package already has an entry in appTraffics.
            boolean enabled = false;
            // 根据应用包名更新记录
            for (int i = 0; i < appTraffics.size(); i++) {
                ProtectLogBean existing = appTraffics.get(i);
                if (existing.packageName.equals(pt.packageName)) {
                    enabled = true;
                    existing.downloadSpeed = downloadSpeed;
                    existing.uploadSpeed = uploadSpeed;
                    break;
                }
            }

            // 不存在相关的应用程序就添加到appTraffics中
            if (!enabled) {
                appTraffics.add(pt);
                // Only first-seen packages go to notifyAppChanged, which in ProtectPolicy fills
                // appName and the ignored and systemApp flags.
                dataSource.notifyAppChanged(pt);
            }
        }
        // Runs after new entries are added and before checkThresholds, so the check sees current
        // ignore flags.
        updateIgnoredFlags();

        // 检查网速阈值
        checkThresholds();
    }

    /**
     * With no tracked apps or an empty stored list, this returns early and flags from earlier runs
     * stay as they are.
     */
    private void updateIgnoredFlags() {
        // 获取忽略的应用程序名单
        if (null == dataSource || appTraffics.size() <= 0)
            return;

        String pkgsJsn = dataSource.getIgnoredPackages();
        if (TextUtils.isEmpty(pkgsJsn))
            return;

        /**
         * 如果不是系统应用就检查是否包含在忽略名单中
         * 然后更改ignored标志位
         */
        for (ProtectLogBean ph : appTraffics) {
            // System apps keep the ignored value that notifyAppChanged gave them. For example,
            // with the list a.b;c.d, package c.d matches, but c does not, because ";c;" is not in
            // ";a.b;c.d;".
            if (!ph.systemApp) {
                // Whole-entry match against the stored ';'-separated list.
                ph.ignored = (";" + pkgsJsn + ";").contains(";" + ph.packageName + ";");
            }
        }
    }

    /**
     * Disables every known package, then re-enables each fetched one, so afterwards enabled is
     * true exactly for packages in the latest fetch. Duplicates within one fetch collapse because
     * the search also sees keys added earlier in the same loop.
     */
    private void refreshProcesses() {
        // 首先将所有的应用设置为不可用状态
        for (PackageKey key : runningProcesses) {
            key.enabled = false;
        }

        // 获取所有正在运行的应用程序
        List<PackageKey> fetched = dataSource.getRunningProcesses();

        // 遍历这些应用程序
        for (PackageKey key : fetched) {
            // 从运行的应用程序中找到这个正在被使用的应用程序
            int found = -1;
            for (int i = 0; i < runningProcesses.size(); i++) {
                if (runningProcesses.get(i).packageName.equals(key.packageName)) {
                    found = i;
                    break;
                }
            }

            // 如果没有找到就添加
            if (found == -1) {
                // 记录是否有联网权限
                key.systemApp = dataSource.hasInternetPermission(key.packageName);
                key.enabled = true;
                runningProcesses.add(key);
            } else {
                // An existing key keeps the uid and permission result from its first sighting.
                runningProcesses.get(found).enabled = true;
            }
        }
    }
}
