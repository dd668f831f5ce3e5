/*
 * Connects Android Wi-Fi system events and WifiManager calls to one WifiExpertListener. Broadcasts
 * for scan results, Wi-Fi state, network state and supplicant state, and a BoolBox event-bus
 * message, are handed through postTask to a single-thread executor. That executor queries
 * WifiManager and calls the listener, mostly while holding the lock monitor. While a network is
 * connected, a scheduler thread samples total and loopback byte counters and posts formatted
 * download and upload rates to the main-thread Handler. The executor must exist, created by
 * initModel or startSampling, before postTask runs anything, and resetWifi or clearCache tears all
 * of this down. The remaining methods build WifiConfiguration objects for WEP, PSK, EAP or open
 * networks and store security check results per network.
 */
package com.jb.networkprotector.function.wifiexpert2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.SystemServices;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BoolBox;
import unnamed.Logger;
import unnamed.MainThreadSubscriber;
import unnamed.NetworkTypeUtil;
import unnamed.ScanHistory;
import unnamed.SizeFormatter;
import unnamed.SpeedRecord;
import unnamed.ScanResultStore;

/**
 * WiFi专家支持类
 */
public class WifiExpertSupport implements WifiExpertContract.WifiOperator {
    /**
     * Read and written under lock in most places; resetWifi and clearCache set it to null so later
     * callbacks are dropped.
     */
    private WifiExpertListener listener;
    /**
     * Used only to register and unregister wifiReceiver; clearCache sets it to null.
     */
    private Context context;
    // 扫描时的线程池
    private ThreadPoolExecutor scanExecutor;
    /**
     * Drives periodic speed sampling; a non-null value means sampling is running, which lets
     * startSampling avoid creating a second timer.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that runs the
     * constructor, and that thread must have one. postTaskDelayed posts here, which is how results
     * reach that thread.
     */
    private Handler mainHandler;
    /**
     * Monitor for listener, used on the executor thread, the main thread and in setListener.
     * String literals are interned, so every instance of this class shares this same monitor
     * object.
     */
    private final String lock = "";
    // 网速
    private long lastTotalRx = 0;
    /**
     * Cumulative byte counters from the previous sample; 0 means no sample has been taken yet, so
     * the first sample leaves the rates unchanged.
     */
    private long lastTotalTx = 0;
    /**
     * Previous cumulative loopback counters; the next sample subtracts only the loopback traffic
     * that arrived after them.
     */
    private long prevLoopbackRx = 0;
    private long prevLoopbackTx = 0;
    /**
     * Bytes moved between the last two samples, not bytes per second; getRxSpeedText and
     * getTxSpeedText divide by sampleIntervalMs.
     */
    private long rxRate = 0;
    private long txRate = 0;
    // 采样间隔 单位毫秒
    private long sampleIntervalMs = 5000L;
    /**
     * Starts at construction time, so the first measured interval runs from construction to the
     * first sample.
     */
    private long lastSampleTime = System.currentTimeMillis();

    /**
     * Created lazily by saveSecurityChecks or getSecurityFlags on first use, with the application
     * context.
     */
    private ScanResultStore usageTracker;

    /**
     * Must run on a thread with a Looper, usually the main thread, because the Handler is bound to
     * the current thread.
     */
    public WifiExpertSupport(Context context) {
        this.context = context;
        mainHandler = new Handler();
    }

    /**
     * Indexed by the power of 1024 that formatSpeed computes, from bits at index 0 up to Tb at
     * index 4.
     */
    private static final String[] speedUnits = new String[]{"b", "Kb", "Mb", "Gb", "Tb"};

    // 是否第一次连接
    private boolean firstConnection = true;

    /**
     * Computes byte deltas since the previous call, minus loopback traffic. For example, with a
     * previous total of 1,000,000, a current total of 1,600,000 and a loopback rise of 100,000,
     * rxRate becomes 500,000. It also measures the elapsed time for the per-second conversion.
     */
    private void sampleTraffic() {
        SystemServices systemServices = AppServices.getInstance().getSystemServices();

        long currentRx = systemServices.getTotalRxBytes();
        long currentTx = systemServices.getTotalTxBytes();

        // Skipped on the first sample, when there is no baseline, so the rate stays at its prior
        // value.
        if (lastTotalRx > 0) {
            rxRate = currentRx - lastTotalRx;
        }

        if (lastTotalTx > 0) {
            txRate = currentTx - lastTotalTx;
        }

        // 扣除回环接口的流量
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The loopback counters come from the same SystemServices wrapper and are read only on
            // API 18 and above.
            long currentLoRx = systemServices.getLoopbackRxBytes();
            long currentLoTx = systemServices.getLoopbackTxBytes();
            // prevLoopbackRx and prevLoopbackTx hold the loopback counters from the previous
            // sample. On the first sample they are 0, so the whole loopback total is subtracted
            // from the rate.
            long deltaLoRx = currentLoRx - prevLoopbackRx;
            long deltaLoTx = currentLoTx - prevLoopbackTx;
            // The result can be zero or negative, for example on the first sample; formatSpeed
            // shows any such value as 0.
            rxRate -= deltaLoRx;
            txRate -= deltaLoTx;

            prevLoopbackRx = currentLoRx;
            prevLoopbackTx = currentLoTx;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // The real elapsed time is used instead of the nominal timer period, because each cycle
        // also includes up to 2.5 s of waiting. A zero interval is replaced so the later division
        // cannot divide by zero.
        sampleIntervalMs = currentTimeMillis - lastSampleTime;
        if (sampleIntervalMs == 0) {
            sampleIntervalMs = 5000L;
        }
        lastSampleTime = currentTimeMillis;

        // Saved last so the next call measures against this sample.
        lastTotalRx = currentRx;
        lastTotalTx = currentTx;
    }

    // 下行
    private String[] getRxSpeedText() {
        // Converts to bytes per second, for example 300,000 bytes over 3000 ms gives 100,000. It
        // returns null when the sampling future was cancelled with an interrupt.
        return Thread.currentThread().isInterrupted() ? null : formatSpeed(rxRate * 1000L / sampleIntervalMs);
    }

    // 上行
    private String[] getTxSpeedText() {
        // Same conversion as the download side, applied to txRate.
        return Thread.currentThread().isInterrupted() ? null : formatSpeed(txRate * 1000L / sampleIntervalMs);
    }

    /**
     * Returns {number, unit text}, where the unit text is the unit filled into the
     * notification_speed_style template. For example, 100,000 B/s is 800,000 bit/s;
     * log10(800000)/log10(1024) is about 1.96, so index 1 (Kb), and 800000/1024 = 781.25,
     * formatted as "781.3".
     */
    private String[] formatSpeed(long bytePerSecond) {
        if (bytePerSecond <= 0) {
            // Zero or negative rates skip the logarithm, which would be undefined, and show 0 with
            // the bit unit.
            return new String[]{"0", TheApplication.getAppContext().getString(R.string.notification_speed_style, "b")};
        } else {
            // Units are bits, so bytes are multiplied by 8 before the unit is chosen.
            long bitPerSecond = bytePerSecond * 8; // byte 转 bit
            // bit 单位转换
            int index = (int) (Math.log10(bitPerSecond) / Math.log10(1024)); // 按1024计算单位
            // 拼装数字 + 单位
            double value = bitPerSecond / Math.pow(1024, index);
            // Locale.ENGLISH keeps the decimal point a dot, so replacing ".0" turns whole values
            // such as "12.0" into "12".
            String rate = String.format(Locale.ENGLISH, "%.1f", value).replace(".0", "");
            // 根据模版字符串拼装输出结果
            return new String[]{rate, TheApplication.getAppContext().getString(R.string.notification_speed_style, speedUnits[index])};
        }
    }

    /**
     * Runs on scanExecutor for each timer tick. It samples, formats both directions, then posts
     * the listener call to the handler thread under lock. The return value is unused; the Future
     * only exists so the timer can time it out and cancel it.
     */
    private Callable<Integer> speedSampler = new Callable<Integer>() {
        @Override
        public Integer call() throws Exception {
            // An interrupt from future.cancel(true) skips the work; if the interrupt lands
            // mid-call, the speed text getters return null and the listener can receive null
            // arrays.
            if (!Thread.currentThread().isInterrupted()) {
                // 执行异步任务
                sampleTraffic();
                final String[] rxSpeedText = getRxSpeedText();
                final String[] txSpeedText = getTxSpeedText();
                // A delay of 0 uses Handler.post, so onSpeedUpdate runs on the handler thread, not
                // on the executor.
                postTaskDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (listener != null) {
                                listener.onSpeedUpdate(rxSpeedText, txSpeedText);
                            }
                        }
                    }
                }, 0L);
            }
            return null;
        }
    };

    /**
     * Called through the handler when a CONNECTED broadcast arrives. It recreates the executor if
     * teardown cleared it, and creates the timer only once, so repeated CONNECTED events do not
     * stack timers.
     */
    private void startSampling() {
        if (scanExecutor == null) {
            Logger.debug("WifiExpertSupport2", "startWork 开启线程池");
            // A fixed pool has an unbounded queue, so rejection happens only after shutdown.
            // DiscardOldestPolicy then drops the new task silently instead of throwing
            // RejectedExecutionException.
            scanExecutor = (ThreadPoolExecutor) Executors
                    .newFixedThreadPool(1);
            scanExecutor
                    .setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
            // The first run is after 100 ms, then each run starts 3000 ms after the previous one
            // finished. Because each run blocks on future.get, cycles are 3 s plus the sampling
            // time.
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    if (!Thread.currentThread().isInterrupted() && scanExecutor != null) {
                        // 这里使用submit 不使用execute,便于取消
                        Future<Integer> future = scanExecutor.submit(speedSampler);
                        // The scheduler thread blocks here; a timeout or failure cancels the
                        // sampler with an interrupt so a stuck sample cannot hold the single
                        // executor thread.
                        try {
                            // 最多等待2.5s
                            future.get(2500L, TimeUnit.MILLISECONDS);
                        } catch (Exception e) {
                            // 超时后取消
                            future.cancel(true);
                        }
                    }
                }
            }, 100L, 3000L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stops only the timer. scanExecutor keeps running, so broadcast handling through postTask
     * continues after a disconnect. shutdownNow interrupts a timer run that is waiting on its
     * future.
     */
    private void stopSampling() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /**
     * Taken under lock so a swap cannot interleave with a callback that is running on the executor
     * or handler thread.
     */
    public void setListener(WifiExpertListener listener) {
        synchronized (lock) {
            this.listener = listener;
        }
    }

    /**
     * Resets firstConnection so the next CONNECTED is reported as first. The receiver only
     * forwards work through postTask, so broadcasts are ignored until initModel or startSampling
     * has created scanExecutor. It must be paired with resetWifi or clearCache to unregister.
     */
    public void registerReceivers() {
        firstConnection = true;
        Logger.debug("WifiExpertSupport2", "注册!");
        //WiFi的相关Action广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        // Registered without a Handler, so onReceive runs on the main thread of the process.
        context.registerReceiver(wifiReceiver, filter);
        // The subscriber is removed again in resetWifi and clearCache only after an isRegistered
        // check.
        TheApplication.getEventBus().register(eventSubscriber);
    }

    /**
     * event bus 响应
     */
    private MainThreadSubscriber<BoolBox> eventSubscriber = new MainThreadSubscriber<BoolBox>() {
        // Called on the main thread for each BoolBox event. It forwards event.value, then re-reads
        // scan results and configured networks on the executor so the listener can rebuild its
        // list.
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(final BoolBox event) {
            // Runs in order with broadcast handling, because scanExecutor has a single thread.
            postTask(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onStoredResultsChanged(event.value);
                            // May be null when scanning is not permitted; the null is passed on to
                            // onWifiScanResult.
                            List<ScanResult> result = fetchScanResults();
                            WifiInfo info = AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
                            listener
                                    .onWifiScanResult(result, AppServices.getInstance().getSystemServices().getWifiManager().getConfiguredNetworks(), info);
                        }
                    }
                }
            });
        }
    };

    // 获取扫描结果
    private List<ScanResult> fetchScanResults() {
        // Returns WifiManager's cached results, or null when getScanResults throws
        // SecurityException.
        List<ScanResult> scanResults = null;
        try {
            scanResults = AppServices.getInstance().getSystemServices().getWifiManager().getScanResults();
        } catch (SecurityException exception) {
            // 通知扫描权限被拒绝
            if (exception.getMessage() != null && exception.getMessage().contains("WIFI_SCAN")) {
                // Only a SecurityException whose message mentions WIFI_SCAN triggers the callback,
                // which is posted to the handler thread and not taken under lock.
                postTaskDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onScanPermissionDenied();
                        }
                    }
                }, 0L);
            }
        }
        // Null means the read failed; an empty list means the read worked but held no networks.
        return scanResults;
    }

    /**
     * All four registered actions are handled by one receiver; the WifiManager queries and
     * listener calls run later on scanExecutor.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Read on the main thread and captured, so the executor task does not need to touch
            // the Intent's action again.
            final String action = intent.getAction();
            postTask(new Runnable() {
                @Override
                public void run() {
                    // The WifiManager null check comes before any query, and the listener check
                    // skips the scan read when nobody is listening.
                    if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                        if (AppServices.getInstance().getSystemServices().getWifiManager() != null) {
                            if (listener != null) {
                                List<ScanResult> result = fetchScanResults();
                                // A null or empty result schedules one retry scan 3 s later
                                // through the handler, and the empty result is still reported
                                // below. A successful retry arrives as another
                                // SCAN_RESULTS_AVAILABLE broadcast.
                                if (result == null || (result != null && result.size() == 0)) {
                                    // 扫描失败 从新扫描
                                    postTaskDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppServices.getInstance().getSystemServices().getWifiManager().startScan();
                                        }
                                    }, 3000L);
                                }
                                // Read outside the lock; only the listener call itself is guarded.
                                WifiInfo connectionInfo = AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
                                synchronized (lock) {
                                    if (listener != null) {
                                        listener
                                                .onWifiScanResult(result, AppServices.getInstance().getSystemServices().getWifiManager().getConfiguredNetworks()
                                                        , connectionInfo);
                                    }
                                }

                            }
                        }
                    } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                        // If the extra is missing, the default 0 equals WIFI_STATE_DISABLING, so
                        // that case handles it.
                        switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                            case WifiManager.WIFI_STATE_DISABLING: {
                                if (listener != null) {
                                    listener.onWifiDisabling();
                                }
                                break;
                            }
                            // UNKNOWN is reported the same way as DISABLED.
                            case WifiManager.WIFI_STATE_DISABLED:
                            case WifiManager.WIFI_STATE_UNKNOWN:
                                synchronized (lock) {
                                    if (listener != null) {
                                        listener.onWifiDisabled();
                                    }
                                }
                                break;
                            case WifiManager.WIFI_STATE_ENABLING: {
                                synchronized (lock) {
                                    if (listener != null)
                                        listener.onWifiEnabling();
                                }

                                break;
                            }
                            // Starting a scan here makes a SCAN_RESULTS_AVAILABLE broadcast
                            // follow, which refreshes the list once Wi-Fi is up.
                            case WifiManager.WIFI_STATE_ENABLED: {
                                synchronized (lock) {
                                    if (listener != null) listener.onWifiEnabled();
                                }
                                // 重新扫描
                                AppServices.getInstance().getSystemServices().getWifiManager().startScan();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                        // 连接变化处理
                        NetworkInfo mNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        // The extra is used without a null check; this action is expected to
                        // always carry it.
                        NetworkInfo.State networkState = mNetworkInfo.getState();
                        Logger.debug("WifiExpertSupport2", networkState.toString());
                        // Only CONNECTED, DISCONNECTED and CONNECTING produce a callback; other
                        // states only reach the detailed-state checks below.
                        switch (networkState) {
                            case CONNECTED:
                                // Posted to the handler so the timer is created on the handler
                                // thread, in queue order with the stopSampling posts.
                                postTaskDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startSampling();
                                    }
                                }, 0L);
                                synchronized (lock) {
                                    if (listener != null) {
                                        listener
                                                .onConnected(firstConnection);
                                    }
                                }
                                // firstConnection is read and cleared on the executor thread but
                                // reset in registerReceivers. Only the first CONNECTED event after
                                // registerReceivers reports true.
                                if (firstConnection) {
                                    firstConnection = false;
                                }
                                break;
                            case DISCONNECTED:
                                // Posting through the same handler keeps a disconnect's stop after
                                // any earlier pending start.
                                postTaskDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopSampling();
                                    }
                                }, 0L);
                                synchronized (lock) {
                                    if (listener != null)
                                        listener.onDisconnected();
                                }

                                break;
                            case CONNECTING:
                                synchronized (lock) {
                                    if (listener != null) {
                                        listener.onConnecting();
                                    }
                                }

                                break;
                        }
                        // Checked independently of the switch. OBTAINING_IPADDR normally occurs
                        // while the coarse state is CONNECTING, so onConnecting can be followed by
                        // this status text.
                        if (mNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                            Logger.debug("WifiExpertSupport2", mNetworkInfo.getDetailedState().toString());
                            final String s = TheApplication.getAppContext().getString(R.string.wifiexpert_connection_state_obtainip_tip);
                            synchronized (lock) {
                                if (listener != null) {
                                    listener.onConnectionStatus(s);
                                }
                            }
                        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                                mNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.VERIFYING_POOR_LINK)
                                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                                mNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK)) {
                            // The SDK checks match the API levels where VERIFYING_POOR_LINK (16)
                            // and CAPTIVE_PORTAL_CHECK (17) exist. Either state shows the
                            // authentication tip.
                            Logger.debug("WifiExpertSupport2", mNetworkInfo.getDetailedState().toString());
                            final String s = TheApplication.getAppContext().getString(R.string.wifiexpert_connection_state_authentication_tip);
                            synchronized (lock) {
                                if (listener != null) {
                                    listener.onConnectionStatus(s);
                                }
                            }
                        }
                    } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                        // handle wifi auth failure
                        SupplicantState supl_state = ((SupplicantState) intent
                                .getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
                        // If the extra is missing, the default 0 does not equal
                        // ERROR_AUTHENTICATING, so no failure is reported.
                        int supl_error = intent.getIntExtra(
                                WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                        synchronized (lock) {
                            // The SSID comes straight from WifiInfo, so it can still carry the
                            // surrounding quotes that getCurrentSsid strips.
                            if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                                if (listener != null)
                                    listener.onAuthFailed(AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo()
                                            .getSSID());
                            }
                        }
                    }
                }
            });
        }

    };

    /**
     * Creates the single-thread executor that postTask needs, then enqueues one scan and report.
     * startScan is asynchronous, so this first report uses the cached results, and fresh ones
     * arrive later through the SCAN_RESULTS_AVAILABLE broadcast. Nothing is reported when Wi-Fi is
     * off.
     */
    @Override
    public void initModel() {
        // 开启线程来扫描wifi
        if (scanExecutor == null) {
            Logger.debug("WifiExpertSupport2", "scan 开启线程池");
            scanExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
            scanExecutor
                    .setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        postTask(new Runnable() {
            @Override
            public void run() {
                if (AppServices.getInstance().getSystemServices().getWifiManager() != null && AppServices.getInstance().getSystemServices().getWifiManager().isWifiEnabled()) {
                    // 重新扫描一次
                    AppServices.getInstance().getSystemServices().getWifiManager().startScan();
                    List<ScanResult> result = fetchScanResults();
                    WifiInfo info = AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onWifiScanResult(result, AppServices.getInstance().getSystemServices().getWifiManager().getConfiguredNetworks(), info);
                        }
                    }
                }
            }
        });
    }

    /**
     * Delegates to WifiManager, for example bucketing an RSSI into numLevels bars; it returns 0
     * when there is no WifiManager.
     */
    @Override
    public int calculateSignalLevel(int rssi, int numLevels) {
        if (AppServices.getInstance().getSystemServices().getWifiManager() != null)
            return AppServices.getInstance().getSystemServices().getWifiManager().calculateSignalLevel(rssi, numLevels);
        else
            return 0;
    }

    /**
     * The true argument asks the platform to disable other networks while connecting to this one.
     */
    @Override
    public void enableNetwork(int networkId) {
        AppServices.getInstance().getSystemServices().getWifiManager().enableNetwork(networkId, true);
    }

    /**
     * Drops the current association only; saved configurations are kept.
     */
    @Override
    public void disconnect() {
        AppServices.getInstance().getSystemServices().getWifiManager().disconnect();
    }

    /**
     * Stops sampling, shuts down the executor, and detaches the receiver, the subscriber and the
     * listener. The context and handler are kept, so registerReceivers and initModel can be used
     * again afterwards.
     */
    @Override
    public void resetWifi() {
        //停止抓取传送速度用的
        stopSampling();
        //释放线程池
        if (scanExecutor != null) {
            Logger.debug("WifiExpertSupport2", "关闭线程池");
            // shutdownNow interrupts the running task and discards queued ones. While the field is
            // null, postTask does nothing.
            scanExecutor.shutdownNow();
            scanExecutor = null;
        }
        try {
            Logger.debug("WifiExpertSupport2", "解除注册");
            if(context != null) {
                context.unregisterReceiver(wifiReceiver);
            }
        } catch (IllegalArgumentException e) {
            // Unregistering twice, or before registerReceivers, throws "Receiver not registered".
            // That case is ignored so teardown can be repeated, and any other
            // IllegalArgumentException is still thrown.
            if (e.getMessage() != null && e.getMessage().contains("Receiver not registered")) {
                //Ignore this exception. This is exactly what is desired
            } else {
                //unexpected, re-throw
                throw e;
            }
        }
        // The registration check lets teardown run more than once, or before registerReceivers,
        // without touching an unregistered subscriber.
        if(TheApplication.getEventBus().isRegistered(eventSubscriber)){
            TheApplication.getEventBus().unregister(eventSubscriber);
        }
        synchronized (lock) {
            listener = null;
        }
        // This literal is the same monitor that postTaskDelayed uses, so clearing cannot
        // interleave with a post. It drops pending speed updates, retry scans and sampling start
        // or stop tasks.
        synchronized ("WifiExpertSupport2"){
            if(mainHandler != null){
                mainHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Performs the same teardown as resetWifi and also nulls wifiReceiver, mainHandler and
     * context. Afterwards postTaskDelayed becomes a no-op, and registerReceivers or a second
     * clearCache would fail on the null context.
     */
    @Override
    public void clearCache() {
        //停止抓取传送速度用的
        stopSampling();
        //释放线程池
        if (scanExecutor != null) {
            // Same executor teardown as resetWifi, without the log line.
            scanExecutor.shutdownNow();
            scanExecutor = null;
        }
        try {
            Logger.debug("WifiExpertSupport2", "解除注册");
            // Unlike resetWifi, context is used without a null check here.
            context.unregisterReceiver(wifiReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null && e.getMessage().contains("Receiver not registered")) {
                //Ignore this exception. This is exactly what is desired
            } else {
                //unexpected, re-throw
                throw e;
            }
        }
        if(TheApplication.getEventBus().isRegistered(eventSubscriber)){
            TheApplication.getEventBus().unregister(eventSubscriber);
        }
        // Setting wifiReceiver to null after unregistering means a later registerReceivers would
        // pass null to registerReceiver.
        wifiReceiver = null;
        synchronized (lock) {
            listener = null;
        }
        synchronized ("WifiExpertSupport2"){
            if(mainHandler != null){
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler = null;
            }
        }
        context = null;
    }

    /**
     * Constant; no SSL check is run by this class.
     */
    @Override
    public boolean isSslCheckPassed() {
        return true;
    }

    /**
     * Returns null when there is no WifiManager or no connection info. It removes every double
     * quote, so "\"Home\"" becomes Home.
     */
    @Override
    public String getCurrentSsid() {
        if (AppServices.getInstance().getSystemServices().getWifiManager() != null) {
            WifiInfo current = AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
            if (current != null) {
                String ssid = current.getSSID();
                if (ssid != null) {
                    //If an SSID contains quotes, Android will bracket it with quotes. See WifiInfo.java. We should remove the quotes.
                    if (ssid.contains("\"")) {
                        ssid = ssid.replace("\"", "");
                    }

                }
                return ssid;
            }
        }

        return null;
    }

    /**
     * Returns the BSSID as WifiInfo gives it, or null when WifiManager or connection info is
     * missing.
     */
    @Override
    public String getCurrentBssid() {
        if (AppServices.getInstance().getSystemServices().getWifiManager() != null) {
            WifiInfo current = AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
            if (current != null) {
                String bssid = current.getBSSID();
                if (bssid != null) {
                    return bssid;
                }
            }
        }
        return null;
    }

    /**
     * Builds a fresh configuration for ssid and removes config first if it was given. When
     * capabilities is null, nothing is done.
     */
    @Override
    public void connectConfigWithKey(
            WifiConfiguration config, String ssid, String password,
            String capabilities) {
        if (capabilities != null) {
            WifiConfiguration newConfig = new WifiConfiguration();
            newConfig.allowedAuthAlgorithms.clear();
            newConfig.allowedGroupCiphers.clear();
            newConfig.allowedKeyManagement.clear();
            newConfig.allowedPairwiseCiphers.clear();
            newConfig.allowedProtocols.clear();

            // WifiConfiguration expects a plain-text SSID wrapped in double quotes. The PSK
            // branches below quote the password the same way, and so does the WEP branch unless
            // the password is a hex key.
            newConfig.SSID = "\"" + ssid + "\"";
            // The old entry is removed before the new one is added, so the platform does not keep
            // two entries for the SSID.
            if (config != null) {
                // 先移除旧的配置，再重新创建
                AppServices.getInstance().getSystemServices().getWifiManager().removeNetwork(config.networkId);
            }
            // Checked in order WEP, PSK, EAP, so a string such as "[WPA2-PSK-CCMP][ESS]" takes the
            // PSK branch, and anything matching none of them is treated as open.
            if (capabilities.contains("WEP")) {
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                newConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                newConfig.wepTxKeyIndex = 0;
                // Hex keys of exactly 10, 26 or 58 digits are stored unquoted as raw key bytes;
                // any other password is quoted as ASCII. For example, "1234567890" stays as is,
                // while "secret" becomes "\"secret\"". A null password is stored as null.
                newConfig.wepKeys[0] = password == null || password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}")
                        ? password : "\"" + password + "\"";
            } else if (capabilities.contains("PSK")) {
                newConfig.preSharedKey = "\"" + password + "\"";
            } else if (capabilities.contains("EAP")) {
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                newConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                newConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                newConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                newConfig.preSharedKey = "\"" + password + "\"";
            } else {
                // An open network sets key management to NONE and an empty quoted WEP key.
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                newConfig.preSharedKey = null;
                newConfig.wepKeys[0] = "\"\"";
                newConfig.wepTxKeyIndex = 0;
            }
            // addNetwork returns the new network id, or -1 if the platform refuses the
            // configuration. Enabling it with true, then saving, connects to it and persists the
            // list.
            int netId = AppServices.getInstance().getSystemServices().getWifiManager().addNetwork(newConfig);
            AppServices.getInstance().getSystemServices().getWifiManager().enableNetwork(netId, true);
            AppServices.getInstance().getSystemServices().getWifiManager().saveConfiguration();
        }
    }

    /**
     * Does nothing without a WifiManager; otherwise it removes the entry and persists the change
     * immediately.
     */
    @Override
    public void removeNetwork(int networkId) {
        if (AppServices.getInstance().getSystemServices().getWifiManager() != null) {
            AppServices.getInstance().getSystemServices().getWifiManager().removeNetwork(networkId);
            AppServices.getInstance().getSystemServices().getWifiManager().saveConfiguration();
        }
    }

    /**
     * Rebuilds the configuration with the old SSID and the new password. Unlike
     * connectConfigWithKey, it only adds and saves and does not enable the network. When config is
     * null, the new configuration has no SSID set.
     */
    @Override
    public void connectConfig(WifiConfiguration config, String password, String capabilities) {
        if (capabilities != null) {
            WifiConfiguration newConfig = new WifiConfiguration();
            newConfig.allowedAuthAlgorithms.clear();
            newConfig.allowedGroupCiphers.clear();
            newConfig.allowedKeyManagement.clear();
            newConfig.allowedPairwiseCiphers.clear();
            newConfig.allowedProtocols.clear();

            if (config != null) {
                // 沿用旧配置的SSID，并移除旧配置
                newConfig.SSID = config.SSID;
                AppServices.getInstance().getSystemServices().getWifiManager().removeNetwork(config.networkId);
            }
            if (capabilities.contains("WEP")) {
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                newConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                newConfig.wepTxKeyIndex = 0;
                // Same key rule as connectConfigWithKey: 10, 26 or 58 hex digits are used raw, and
                // anything else is quoted.
                newConfig.wepKeys[0] = password == null || password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}")
                        ? password : "\"" + password + "\"";
            } else if (capabilities.contains("PSK")) {
                newConfig.preSharedKey = "\"" + password + "\"";
            } else if (capabilities.contains("EAP")) {
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                newConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                newConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                newConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                newConfig.preSharedKey = "\"" + password + "\"";
            } else {
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                newConfig.preSharedKey = null;
                newConfig.wepKeys[0] = "\"\"";
                newConfig.wepTxKeyIndex = 0;
            }
            // The WifiManager null check covers only the add and save; the earlier removal happens
            // before it.
            if (AppServices.getInstance().getSystemServices().getWifiManager() != null) {
                AppServices.getInstance().getSystemServices().getWifiManager().addNetwork(newConfig);
                AppServices.getInstance().getSystemServices().getWifiManager().saveConfiguration();
            }
        }
    }

    /**
     * Constant; this class never asks for a Wi-Fi hint.
     */
    @Override
    public boolean isWifiHintNeeded() {
        return false;
    }

    /**
     * Returns false when WifiManager is unavailable, the same as when Wi-Fi is off.
     */
    @Override
    public boolean isWifiEnabled() {
        if(AppServices.getInstance().getSystemServices().getWifiManager() != null)
            return AppServices.getInstance().getSystemServices().getWifiManager().isWifiEnabled();
        else
            return false;
    }

    /**
     * First turns off the access point through the hidden setWifiApEnabled method found by
     * reflection. Any failure there, such as a missing method or a security error, is logged and
     * ignored, and Wi-Fi is still enabled afterwards.
     */
    @Override
    public void enableWifi() {
        WifiManager wifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
        if (wifiManager != null) {
            //关闭wifi热点
            try {
                Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,
                        boolean.class);
                method.invoke(wifiManager, null, false);
            } catch (Exception e) {
                Logger.error(this.getClass().toString(), "", e);
            }
            //开启wifi功能
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Returns true on API 23 and above, otherwise false.
     */
    @Override
    public boolean isConfigChangeBlocked() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    /**
     * Constant; no permission check is made here.
     */
    @Override
    public boolean hasPermission() {
        return true;
    }

    /**
     * Saves the three check results keyed by bssid, and records the current time for that bssid in
     * ScanHistory.
     */
    @Override
    public void saveSecurityChecks(String bssid, boolean dnsOk, boolean arpOk, boolean sslOk) {
        if (usageTracker == null) {
            usageTracker = new ScanResultStore(TheApplication.getAppContext());
        }
        usageTracker.save(bssid, dnsOk, arpOk, sslOk);
        ScanHistory.getInstance().putLong(bssid, System.currentTimeMillis());
    }

    /**
     * Constant; no DNS check is run by this class.
     */
    @Override
    public boolean isDnsCheckPassed() {
        return true;
    }

    /**
     * Returns the result of NetworkTypeUtil.isSpeedTestSupported for the application context.
     */
    @Override
    public boolean isArpCheckPassed() {
        return NetworkTypeUtil.isSpeedTestSupported(TheApplication.getAppContext());
    }

    /**
     * Answers for the currently connected Wi-Fi network through NetworkTypeUtil, not for a scan
     * result.
     */
    @Override
    public boolean isOpenNetwork() {
        return NetworkTypeUtil.isConnectedWifiOpen(TheApplication.getAppContext());
    }

    /**
     * Queries the store with the ssid argument, while saveSecurityChecks stores under a bssid, so
     * callers must pass the same kind of key they saved with.
     */
    @Override
    public boolean[] getSecurityFlags(String ssid) {
        if (usageTracker == null) {
            usageTracker = new ScanResultStore(TheApplication.getAppContext());
        }
        return usageTracker.query(ssid);
    }

    /**
     * Runnables are dropped when the handler is null, as after clearCache, or when the runnable is
     * null. The synchronized literal is shared with the teardown methods.
     */
    @Override
    public void postTaskDelayed(Runnable runnable, long time) {
        synchronized ("WifiExpertSupport2"){
            if (mainHandler != null && runnable != null) {
                if (time == 0) {
                    mainHandler.post(runnable);
                } else {
                    mainHandler.postDelayed(runnable, time);
                }
            }
        }
    }

    /**
     * Does nothing while scanExecutor is null. The single thread runs tasks one at a time in
     * submission order, which keeps broadcast handling sequential.
     */
    @Override
    public void postTask(Runnable runnable) {
        if (runnable != null && scanExecutor != null) {
            scanExecutor.execute(runnable);
        }
    }

    /**
     * Reads the localized title string from the application resources each time it is called.
     */
    @Override
    public String getOpenGroupTitle() {
        return TheApplication.getAppContext().getResources().getString(R.string.wifiexpert_public_wifi_tip);
    }

    @Override
    public String getLockedGroupTitle() {
        return TheApplication.getAppContext().getResources().getString(R.string.wifi_expert_group_title_lock_wifi);
    }

    @Override
    public String getSavedGroupTitle() {
        return TheApplication.getAppContext().getResources().getString(R.string.wifi_expert_group_title_free_wifi);
    }

    /**
     * Looks up the stored connection speed for the BSSID.
     */
    @Override
    public String getSpeedTextFor(String bssid) {
        // Returns an empty string when no speed record exists for the BSSID.
        SpeedRecord record = AppServices.getInstance().getConnectionSpeedStore().getConnectionSpeed(bssid);
        String res = "";
        if(record != null) {
            // The record's speed is formatted by SizeFormatter and then placed into the same
            // template that formatSpeed uses.
            String unit = SizeFormatter.format(record.speed);
            res = TheApplication.getAppContext().getString(R.string.notification_speed_style, unit);
        }
        return res;
    }

    /**
     * onSpeedUpdate and onScanPermissionDenied are posted to the handler thread. Every other
     * callback runs on the scanExecutor thread, so implementations that touch views must switch
     * threads themselves.
     */
    public interface WifiExpertListener {
        /**
         * scanResults may be null when the scan read failed, and configs and connectionInfo come
         * straight from WifiManager.
         */
        void onWifiScanResult(List<ScanResult> scanResults, List<WifiConfiguration> configs, WifiInfo connectionInfo);

        void onSpeedUpdate(String[] rxSpeed, String[] txSpeed);

        /**
         * The flag is true only for the first CONNECTED event after registerReceivers.
         */
        void onConnected(boolean isFirstConnection);

        /**
         * Receives the boolean carried by the BoolBox event-bus message.
         */
        void onStoredResultsChanged(boolean securityChecksChanged);

        /**
         * The SSID may still include the quotes that WifiInfo adds.
         */
        void onAuthFailed(String ssid);

        /**
         * msg is a localized tip for obtaining an IP address or for authentication, such as a
         * captive portal check.
         */
        void onConnectionStatus(final String msg);

        void onConnecting();

        void onDisconnected();

        void onWifiEnabling();

        void onWifiEnabled();

        void onWifiDisabled();

        /**
         * Sent only when reading scan results throws a SecurityException whose message mentions
         * WIFI_SCAN.
         */
        void onScanPermissionDenied();

        /**
         * Called without taking lock, unlike the other Wi-Fi state callbacks.
         */
        void onWifiDisabling();
    }
}
