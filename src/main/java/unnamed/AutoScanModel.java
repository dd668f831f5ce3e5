/*
 * Supplies the scan presenter with everything outside itself. It holds a main-thread Handler for
 * timed UI steps and a lazily created single-thread executor for the step chain. It keeps
 * per-BSSID last-scan times in ScanHistory, reads connection and lock-screen state from system
 * services, and reads the auto-scan setting from remote config or local storage. Results go to the
 * scan-result DAO and to a ScanResultStore of three check flags, and every save call ends with a
 * ScanFinishedEvent on the application event bus. Calling release() and cancelPendingTasks()
 * together stops both the worker thread and any queued Handler callbacks, so a scan can be dropped
 * midway.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.wifiautoscan.service.WifiAutoScanService;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;
import com.jb.networkprotector.manager.WifiHelper;
import com.evrotia.commerce.ad.AdSdkApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * WiFi自动扫描模块
 */
public class AutoScanModel implements NetworkFacade.NetworkStateListener {

    /**
     * 线程池
     */
    private ExecutorService executor;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this model, and every callback posted through postDelayed runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * WiFi存储对象
     */
    private ScanHistory wifiStore = ScanHistory.getInstance();

    // 记录该BSSID的扫描时间
    @Override
    public void saveScanTime(String bssid) {
        // Stores wall-clock milliseconds keyed by the raw BSSID string, and isScanDue reads the
        // value back through getLastScanTime.
        wifiStore.putLong(bssid, System.currentTimeMillis());
    }

    public long getLastScanTime(String bssid) {
        // A BSSID that was never scanned yields 0, which isScanDue passes on to the remote config
        // as its last scan time.
        return wifiStore.getLong(bssid, 0L);
    }

    @Override
    public void postDelayed(Runnable task, long delayMs) {
        if (handler != null && task != null) {
            // Only an exact zero uses post, so the task runs on the next loop pass; any other
            // value, including a negative one, goes to postDelayed.
            if (delayMs == 0) { // 无延迟
                handler.post(task);
            } else {
                handler.postDelayed(task, delayMs);
            }
        }
    }

    /**
     * 移除所有待执行的任务
     */
    @Override
    public void cancelPendingTasks() {
        if(handler != null) {
            // The null token removes every callback and message queued on this Handler, including
            // the timeline from scheduleScanTasks and a pending delayed disconnect handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 使用线程池提交异步任务
     *
     * @param task 异步任务
     */
    @Override
    public void postToWorker(Runnable task) {
        if (null == executor) {
            // One worker thread runs the step chain in order; release() drops it so the next postToWorker
            // makes a fresh one.
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    /**
     * 关闭线程池
     */
    @Override
    public void release() {
        if (executor != null) {
            // shutdownNow interrupts the running task, and continueDetect checks the interrupt
            // flag before each step, so the chain stops at the next step boundary.
            executor.shutdownNow(); //立即终止
            executor = null;
        }
    }

    /**
     * 安全检查A,直接返回true
     */
    @Override
    public boolean isDnsCheckPassed() {
        return true;
    }

    /**
     * 安全检查B
     */
    @Override
    public boolean isArpCheckPassed() {
        // The result depends only on whether NetworkTypeUtil reports the network as usable for the
        // application context.
        return NetworkTypeUtil.isNetworkOk(TheApplication.getAppContext());
    }

    /**
     * 安全检查C,直接返回true
     */
    @Override
    public boolean isSslCheckPassed() {
        return true;
    }

    /**
     * 检查WiFi的安全状态
     */
    @Override
    public int getSecurityType() {
        return WifiHelper.getInstance().getSecurityType();
    }

    /**
     * 获取当前WiFi信息
     */
    @Override
    public WifiInfo getWifiInfo() {
        WifiManager wifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
        // Returns null when the system WifiManager is unavailable, and startAutoScan then does not
        // scan.
        if (wifiManager != null) {
            return wifiManager.getConnectionInfo();
        }
        return null;
    }

    /**
     * 上报扫描结果
     */
    @Override
    public void saveScanResult(int secStatus, String bssid, String ssid, int threatLevel, boolean[] boolArray) {
        // threatLevel 8 marks a scan cut off in steps 1 to 3; those go to saveRecord without time,
        // other types to addRecord with time.
        if (secStatus != 0 && threatLevel != 8) {
            // 存入数据
            ScanRecord record = new ScanRecord();
            record.timestamp = System.currentTimeMillis();
            record.bssid = bssid;
            record.state = secStatus;
            record.threatLevel = threatLevel;
            record.ssid = ssid;
            AppServices.getInstance().getWifiScanResultDao().upsertScanResult(record);
            ScanResultStore scanResult = new ScanResultStore(TheApplication.getAppContext());
            // The flags are saved only when exactly three are given, in the order the presenter
            // builds them: the DNS, ARP and SSL results.
            if (boolArray != null && boolArray.length == 3) {
                scanResult.save(bssid, boolArray[0], boolArray[1], boolArray[2]);
            }
            // BoolBox(true) is posted only after a record has been written.
            TheApplication.getEventBus().post(new BoolBox(true));
        }
        // With secStatus 0 neither branch runs and nothing is stored; onWifiDisconnected passes 0
        // for drops in steps 1 to 3.
        if (secStatus != 0 && threatLevel == 8) {
            ScanRecord record = new ScanRecord();
            record.bssid = bssid;
            record.state = secStatus;
            record.ssid = ssid;
            AppServices.getInstance().getWifiScanResultDao().upsertConnectedInfo(record);
            ScanResultStore scanResult = new ScanResultStore(TheApplication.getAppContext());
            if (boolArray != null && boolArray.length == 3) {
                scanResult.save(bssid, boolArray[0], boolArray[1], boolArray[2]);
            }
            TheApplication.getEventBus().post(new BoolBox(true));
        }
        // Posted on every call, including when nothing was stored.
        TheApplication.getEventBus().post(new ScanFinishedEvent());

    }

    /**
     * 上报扫描结果
     */
    @Override
    public void saveConnectResult(int secStatus, String bssid, String ssid) {
        // secStatus 0 writes nothing, but the finished event below is still posted.
        if (secStatus != 0) {
            ScanRecord record = new ScanRecord();
            record.state = secStatus;
            record.bssid = bssid;
            record.ssid = ssid;
            record.timestamp = System.currentTimeMillis();
            AppServices.getInstance().getWifiScanResultDao().upsertConnectedInfo(record);
        }
        /**
         * 发送WiFi检查完成事件
         */
        TheApplication.getEventBus().post(new ScanFinishedEvent());
    }

    /**
     * 判断WiFi是否已连接
     */
    @Override
    public boolean isWifiConnected() {
        return WifiHelper.getInstance().isWifiConnected();
    }

    /**
     * 判断自动扫描配置是否开启
     */
    @Override
    public boolean isAutoScanEnabled() {
        WifiAutoScanConfig wifiScanConfig = RemoteConfigManager.getInstance().getWifiScanConfig();
        // Remote config wins whenever it exists, so the stored key is only a fallback and a value
        // written by setAutoScanEnabled is not read while remote config is present.
        if (wifiScanConfig != null) {
            return wifiScanConfig.isWifiAutoScanEnabled();
        } else {
            ConfigStore sharePreference = ConfigStore.getInstance(TheApplication.getAppContext());
            return sharePreference.getBoolean("key_auto_scan_wifi_enable", false);
        }
    }

    /**
     * 保存开关状态并启停自动扫描服务
     */
    @Override
    public void setAutoScanEnabled(boolean state) {
        ConfigStore sharePreference = ConfigStore.getInstance(TheApplication.getAppContext());
        // Writes the same key that isAutoScanEnabled falls back to.
        sharePreference.putBoolean("key_auto_scan_wifi_enable", state);
        // 启停自动扫描服务
        Intent service = new Intent(TheApplication.getAppContext(), WifiAutoScanService.class);
        if (state) {
            TheApplication.getAppContext().startService(service);
        } else {
            TheApplication.getAppContext().stopService(service);
        }
    }

    /**
     * 检测是否处于锁屏状态
     */
    @Override
    public boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) TheApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * 根据上次扫描时间判断该BSSID是否可以扫描
     */
    @Override
    public boolean isScanDue(String bssid) {
        long lastScanTime = getLastScanTime(bssid);
        WifiAutoScanConfig wifiScanConfig = RemoteConfigManager.getInstance().getWifiScanConfig();
        // Without remote config a scan is never due, whatever the stored time; with it,
        // canShowWifiScan decides from the last time, which is 0 for an unseen BSSID.
        if (wifiScanConfig != null) {
            return wifiScanConfig.canShowWifiScan(lastScanTime);
        }
        return false;
    }

    /**
     * 是否可以展示广告
     */
    @Override
    public boolean canShowAd() {
        // Ads need both a buy user and no no-ad flag from the ad SDK, and each blocked path logs
        // under its own tag.
        if (BuyChannelManager.getInstance().isBuyUser()) {
            if (!AdSdkApi.isNoad(TheApplication.getAppContext())) {
                return true;
            } else {
                Logger.print("Ad_SDK_noad", "WiFi自动扫广告已屏蔽");
                return false;
            }
        } else {
            Logger.print("buy_user_ad_block", "WiFi自动扫广告已屏蔽");
            return false;
        }
    }

    /**
     * 是否为买量用户
     */
    @Override
    public boolean isBuyUser() {
        return BuyChannelManager.getInstance().isBuyUser();
    }
}
