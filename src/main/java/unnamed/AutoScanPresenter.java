/*
 * Drives one WiFi auto-scan. onWifiInfo watches for a new BSSID that is due, and startAutoScan
 * shows the overlay and records the scan time. startDetection then runs two chains side by side.
 * On the model's worker thread, continueDetect advances detectStep from 1 to 7 and sets
 * wifiConnected, dnsPassed, arpPassed, sslPassed and scanPassed. On the main thread,
 * scheduleScanTasks posts a timeline that animates each step and reads those flags at fixed
 * delays, together with portalCheckResult from ConnectivityCheckTask via onResult. A failure, a
 * disconnect or the last timed step saves through the model and finishes the view, while isHandled
 * and overlayShown keep these endings from repeating.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConnectivityCheckTask;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * WiFi自动扫描的Presenter
 */
public class AutoScanPresenter implements
        ConnectivityCheckTask.ResultListener, AutoScanContract.AutoScanListener {
    /**
     * None of these three flags is written in this class; startAutoScan will not show the overlay
     * while isFakeFullScreenShowing or isFloatViewShowing is true.
     */
    public static boolean isFakeFullScreenShowing;
    public static boolean isFloatViewShowing;
    public static boolean isWifiExpertVisible;
    // MVP模式下的View和Model接口
    private NetworkFacade.TaskQueue scanView;
    /**
     * The model is both data source and scheduler: its Handler runs the UI timeline and its
     * executor runs the step chain.
     */
    private NetworkFacade.NetworkStateListener scanModel;
    // 记录获取到的连接WifiInfo,用于判断连接是否变化
    private WifiInfo wifiInfo;
    // 自动扫描功能的开关状态
    private boolean autoScanEnabled = true;
    // 屏幕是否处于亮屏状态
    private boolean isScreenInteractive = true;
    // 是否忽略首次收到的WifiInfo回调
    private boolean firstCallSkipped = true;
    // 扫描流程的当前步骤标识
    private volatile int detectStep;
    // 连接任务的执行状态标志
    private boolean overlayShown = false;
    // 门户检测第一阶段是否通过
    private volatile boolean portalChecked = false;
    /**
     * Reset to 0 by startDetection and overwritten by onResult. In scheduleScanTasks a 2 fails the
     * portal step, and a 2 or a 3 fails the internet step.
     */
    private volatile int portalCheckResult = 0;
    // 标识门户认证是否通过
    private boolean portalCheckPassed = false;
    // 最终检测结果是否通过
    private boolean scanPassed = false;
    // 扫描流程是否已完成
    private boolean isHandled;
    // 扫描任务的延迟步进量,递增累加
    private long delayMillis = 0;
    // 扫描任务开始时的时间戳
    private long scanStartTime = 0;
    // 扫描结果的安全性状态标志A
    private boolean dnsPassed = false;
    // 扫描结果的安全性状态标志B
    private boolean arpPassed = false;
    // 扫描结果的安全性状态标志C
    private boolean sslPassed = false;
    // 扫描操作的结果类型码
    private int scanType;
    // 记录最后一次断开的Wifi BSSID
    private String lastBssid;
    // 记录最后一次断开的Wifi SSID
    private String lastSsid;
    // 日志TAG
    private final String TAG = "AutoScanPresenter";
    // 广告加载状态标记
    private boolean hasAdShown = false;
    // 断网处理标记
    private boolean isDisconnectHandled = false;
    // 是否不在锁屏状态
    private boolean isScreenUnlocked = false;
    // 缓存的连接Wifi广告
    private AdSlot wifiAd;
    // Wifi连接检测结果
    private boolean wifiConnected = false;
    // 是否等待重新扫描
    private boolean pendingReconnect = false;
    // 广告点位ID
    private final int adPlacementId = 104;
    // 连接广告订阅器
    private final MainThreadSubscriber<AdModuleWrapper> adLoadedSubscriber = new MainThreadSubscriber<AdModuleWrapper>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdModuleWrapper event) {
            int type = event.getType();
            // Only events for placement 104 are handled; any other event is ignored and this
            // subscriber stays registered.
            if (type == adPlacementId) {
                // 取消订阅广告事件
                if (EventBus.getDefault().isRegistered(adLoadedSubscriber)) {
                    // Unregisters before using the event, so each registration shows at most one
                    // ad.
                    EventBus.getDefault().unregister(adLoadedSubscriber);
                }
                ArrayList<AdContainer> infos = event.getModules();
                // 广告信息
                final AdModuleInfoBean adBean = event.getAdModuleInfo();
                // Runs before the module list is checked, so it runs even when no module came
                // back.
                AdManager2.getInstance().removeAdFromCache(type);
                if (infos != null && infos.size() > 0) {

                    // Only the first module is used. showWifiAd adds a view chosen by the ad's
                    // state, and bindAdContent and revealAdArea run only if create returned an ad.
                    wifiAd = AdFactory.create(type, infos.get(0), adBean);
                    showWifiAd();
                    // 标记广告已展示
                    if (wifiAd != null) {
                        hasAdShown = true;
                        scanView.bindAdContent(wifiAd);
                        scanView.revealAdArea();
                    }
                }
                // Reported for every event of this placement, including one with an empty module
                // list.
                AdManager.getInstance().onAdModuleUsed(adBean);
            }
        }
    };
    // 广告点击事件订阅器
    private final MainThreadSubscriber<AdClickEvent> adClickSubscriber = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            // Comparing ad sources keeps clicks on other ads out; a matching click is tracked,
            // reported with entrance "3", and closes the overlay.
            if (wifiAd != null && wifiAd.getAdSource() == event.getAdSource()) {
                // 统计广告点击
                AdTracker.trackClick(TheApplication.getAppContext(), wifiAd);
                reportAdClick("3");
                scanView.dismiss();
            }
        }
    };

    /**
     * 构造方法
     */
    public AutoScanPresenter(NetworkFacade.TaskQueue view, NetworkFacade.NetworkStateListener model) {
        scanView = view;
        scanModel = model;
        // Seeds isScreenInteractive from PowerManager, so onWifiInfo knows the screen state before
        // any setScreenOn call.
        initScreenState();
    }

    /**
     * 生命周期开始
     */
    @Override
    public void preloadAd() {
        // 是否可以展示广告
        if (scanModel.canShowAd()) {
            // Maps the native ad fields onto layout_permission_alarm_ad views. The ad is requested
            // for placement 104, and registerBusEvents later looks it up in the cache.
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.layout_permission_alarm_ad)
                    .iconImageId(R.id.ad_icon)
                    .mainImageId(R.id.ad_head)
                    .titleId(R.id.ad_info_title)
                    .textId(R.id.ad_info_detail)
                    .callToActionId(R.id.ad_action)
                    .privacyInformationIconImageId(R.id.ad_mopub_logo).build();
            // 广告展示渲染器
            MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            // 广告请求配置
            MoPubAdConfig adConfig = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(adRenderer, null));
            // 预加载广告
            AdManager2.getInstance().loadAd(adPlacementId, 1, adConfig, true);
        }
        // Buy users have the setting button hidden on start.
        if (scanModel != null && scanModel.isBuyUser()) {
            scanView.hideSettingButton();
        }
    }

    /**
     * 生命周期结束
     */
    @Override
    public void unregisterAdSubscribers() {
        // Each subscriber is unregistered only if still registered; adLoadedSubscriber usually
        // removes itself after its first matching event.
        if (EventBus.getDefault().isRegistered(adClickSubscriber)) {
            EventBus.getDefault().unregister(adClickSubscriber);
        }
        if (EventBus.getDefault().isRegistered(adLoadedSubscriber)) {
            EventBus.getDefault().unregister(adLoadedSubscriber);
        }
    }

    /**
     * 判断Model是否可用
     */
    @Override
    public boolean canShowSettings() {
        // True when there is no model or the user is not a buy user, the same test preloadAd uses
        // to hide the setting button.
        return scanModel == null || !scanModel.isBuyUser();
    }

    /**
     * 恢复时从Model获取配置状态
     */
    @Override
    public void loadAutoScanSwitch() {
        if (scanView != null && scanModel != null) {
            // Reloads the flag from the model, so a later toggleAutoScan flips the stored value
            // rather than the default true.
            autoScanEnabled = scanModel.isAutoScanEnabled();
            scanView.setAutoScanSwitch(autoScanEnabled);
        }
    }

    /**
     * 重置并开始Wifi连接检测流程
     */
    @Override
    public void startDetection() {
        // 重置检测步骤
        detectStep = 0;
        // Clearing these keeps a previous scan's portal outcome from passing this scan's portal
        // step.
        portalCheckResult = 0;
        portalChecked = false;
        // onWifiDisconnected measures its 5-second minimum display from this time.
        scanStartTime = System.currentTimeMillis();
        // 启动Wifi检测任务
        ConnectivityCheckTask.create(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
        // 在工作线程中开始检测流程
        if (scanModel != null) {
            // The step chain runs on the model's single worker thread while ConnectivityCheckTask
            // runs on the AsyncTask pool, so portalCheckResult can arrive before or after the
            // timeline reads it.
            scanModel.postToWorker(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "scan time >> ");
                    continueDetect();
                }
            });
        }
        // 显示扫描开始界面
        if (scanView != null) {
            Logger.d(TAG, "showScanStart time >> ");
            // The timeline is scheduled right after the chain starts, and maxTime inside it is
            // read from portalCheckResult at this moment, so a result that arrives later does not
            // change the timing.
            scheduleScanTasks();
        }
    }

    /**
     * 生命周期暂停 停止Wifi连接检测流程
     */
    @Override
    public void stopDetection() {
        if (scanView != null && overlayShown) {
            // Cleared first: dismiss calls back here while the removed window is still listed.
            overlayShown = false;
            scanView.finishScan();
            scanView.dismiss();
        }
        // 释放工作队列
        if (scanModel != null) {
            // The executor is shut down first, interrupting the chain, and then every queued
            // timeline callback is removed, so none fires on a dismissed view.
            scanModel.release();
            scanModel.cancelPendingTasks();
        }
        // 销毁广告
        if (wifiAd != null) {
            AdTracker.destroyAd(wifiAd);
            wifiAd = null;
        }
    }

    /**
     * 初始化屏幕交互状态
     */
    private void initScreenState() {
        PowerManager powerManager = (PowerManager) TheApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        // API 20 and above use isInteractive; older versions fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= 20) {
            isScreenInteractive = powerManager.isInteractive();
        } else {
            isScreenInteractive = powerManager.isScreenOn();
        }
    }

    // ==================== WifiStateListener interface ====================

    /**
     * 自动扫描Wifi流程 Wifi状态变化回调处理
     */
    @Override
    public void onWifiInfo(WifiInfo wifiInfo) {
        // WifiInfo为空或者Model为空,直接返回
        if (scanModel == null || wifiInfo == null) {
            return;
        }
        // 对于首次收到的wifiInfo,进行跳过处理
        if (firstCallSkipped) {
            // The first callback only flips this flag and does not store wifiInfo. So for BSSID A
            // followed by A again, the second call finds no previous info, counts as changed, and
            // may scan.
            firstCallSkipped = false;
        } else {
            boolean isChanged = true;
            // 判断BSSID是否变化
            if (this.wifiInfo != null &&
                    (wifiInfo.getBSSID() == null || this.wifiInfo.getBSSID() == null || wifiInfo.getBSSID().equals(this.wifiInfo.getBSSID()))) {
                // isChanged stays true only when there is no previous info or both BSSIDs are
                // non-null and differ; a null BSSID on either side counts as unchanged.
                isChanged = false;
            }
            // 更新当前Wifi连接引用
            this.wifiInfo = wifiInfo;
            // BSSID变化且允许扫描时才继续
            if (!isChanged || !scanModel.isScanDue(wifiInfo.getBSSID())) {
                // wifiInfo is stored before this test, so an unchanged or not-due network still
                // updates the reference that startAutoScan and onUserPresent read.
                return;
            }
            // 屏幕是否亮屏
            if (isScreenInteractive) {
                // 是否不在锁屏状态
                isScreenUnlocked = !scanModel.isScreenLocked();
                if (isScreenUnlocked) {
                    startAutoScan();
                } else if (this.wifiInfo == null || isChanged) {
                    // A changed network seen while locked or with the screen off is remembered and
                    // retried by onUserPresent.
                    pendingReconnect = true;
                }
            } else if (this.wifiInfo == null || isChanged) {
                pendingReconnect = true;
            }
        }
    }

    /**
     * 开始对当前Wifi的自动扫描
     */
    private void startAutoScan() {
        // Re-reads the live connection, so a network that changed between the callback and now is
        // not scanned under the old BSSID.
        WifiInfo currentWifi = scanModel.getWifiInfo();
        if (wifiInfo != null &&
                wifiInfo.getBSSID() != null &&
                currentWifi != null &&
                currentWifi.getBSSID() != null &&
                currentWifi.getBSSID().equals(wifiInfo.getBSSID()) &&
                scanView != null &&
                !overlayShown &&
                !isFakeFullScreenShowing &&
                !isFloatViewShowing) {
            // overlayShown takes whatever show returns, so a false result leaves the
            // presenter able to retry.
            overlayShown = scanView.show();
            if (overlayShown) {
                // 标记断开处理状态
                isDisconnectHandled = false;
                // 重置广告显示状态
                hasAdShown = false;
                // Cleared so that onWifiDisconnected can act on this new scan until its final
                // timeline step runs.
                isHandled = false;
                // Double quotes are stripped because getSSID can return the name wrapped in them.
                scanView.showSsid(wifiInfo.getSSID().replace("\"", ""));
                scanView.showUnknownIcon();
                // 记录该BSSID的扫描时间
                scanModel.saveScanTime(wifiInfo.getBSSID());
            }
        }
    }

    /**
     * Clears overlayShown for a freshly created view, so startAutoScan may show it again.
     */
    @Override
    public void onViewCreated() {
        // 重置扫描状态
        overlayShown = false;
    }

    @Override
    public void toggleAutoScan() {
        // 切换自动扫描开关状态
        autoScanEnabled = !autoScanEnabled;
        // Flips the cached flag, so loadAutoScanSwitch should have run first; the model then saves
        // the value and starts or stops the service.
        if (scanView != null) {
            scanView.setAutoScanSwitch(autoScanEnabled);
        }
        if (scanModel != null) {
            scanModel.setAutoScanEnabled(autoScanEnabled);
        }
    }

    @Override
    public void onWifiDisconnected() {
        // Wifi连接断开时，清理当前状态和任务
        if (isHandled) {
            return;
        }
        Logger.d(TAG, "断网处理");
        if (wifiInfo != null) {
            // 记录Wifi断开时的信息
            lastBssid = wifiInfo.getBSSID();
            lastSsid = wifiInfo.getSSID();
        }
        // Nothing is reported or shown unless a scan was actually started by startAutoScan.
        if (overlayShown) {
            // 根据检测阶段分别记录断开原因
            switch (detectStep) {
                // Steps 1 to 3 pass secStatus 0, so the model stores nothing and only posts its
                // finished event.
                case 1:
                case 2:
                case 3:
                    // 前三步检测中断开
                    if (!TextUtils.isEmpty(lastSsid) && !TextUtils.isEmpty(lastBssid)) {
                        scanModel.saveScanResult(0, lastBssid, lastSsid, 8, new boolean[]{dnsPassed, arpPassed, sslPassed});
                    }
                    break;
                // Stores 11 only when the connection, portal and internet steps all passed,
                // otherwise 10, with threat level 8 for the untimed record.
                case 4:
                case 5:
                    // 第4、5步检测中断开
                    if (!TextUtils.isEmpty(lastSsid) && !TextUtils.isEmpty(lastBssid)) {
                        Logger.print("dealWifiUnvalibe1", "----" + String.valueOf(wifiConnected && portalChecked && portalCheckPassed));
                        scanModel.saveScanResult(wifiConnected && portalChecked && portalCheckPassed ? 11 : 10, lastBssid, lastSsid, 8, new boolean[]{dnsPassed, arpPassed, sslPassed});
                    }
                    break;
                // Step 6 uses threat level 7, the value computeScanResult assigns when the third
                // check fails.
                case 6:
                    // 第6步检测中断开
                    if (!TextUtils.isEmpty(lastSsid) && !TextUtils.isEmpty(lastBssid)) {
                        Logger.print("dealWifiUnvalibe2", "----" + String.valueOf(wifiConnected && portalChecked && portalCheckPassed));
                        scanModel.saveScanResult(wifiConnected && portalChecked && portalCheckPassed ? 11 : 10, lastBssid, lastSsid, 7, new boolean[]{dnsPassed, arpPassed, sslPassed});
                    }
                    break;
                // Step 7 takes the live security type from the model instead of a fixed level.
                case 7:
                    // 第7步检测中断开
                    if (!TextUtils.isEmpty(lastSsid) && !TextUtils.isEmpty(lastBssid)) {
                        Logger.print("dealWifiUnvalibe3", "----" + String.valueOf(wifiConnected && portalChecked && portalCheckPassed));
                        scanModel.saveScanResult(wifiConnected && portalChecked && portalCheckPassed ? 11 : 10, lastBssid, lastSsid, scanModel.getSecurityType(), new boolean[]{dnsPassed, arpPassed, sslPassed});
                    }
                    break;
                default:
                    break;
            }
            // 释放工作队列
            scanModel.release();
            scanModel.cancelPendingTasks();
            Logger.d(TAG, "暂停任务");
            // 扫描至少展示5秒后再处理Wifi断开
            long delayElapsed = System.currentTimeMillis() - scanStartTime;
            // For example, a drop 3200 ms after scanStartTime waits 1800 ms, while a drop at 6000
            // ms is handled at once.
            if (delayElapsed >= 5000) {
                handleWifiLost(lastSsid);
            } else {
                long waitTime = 5000 - delayElapsed;
                // Posted after cancelPendingTasks, so the clear above cannot remove it.
                scanModel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleWifiLost(lastSsid);
                    }
                }, waitTime);
            }
        }
    }

    /**
     * 处理Wifi断开
     */
    private void handleWifiLost(String ssid) {
        // Set before the views change, so isDisconnectHandled already reads true while the failure
        // screen is built.
        isDisconnectHandled = true;
        // Ad subscribers are registered before the failure screen appears, so a cached ad can be
        // shown on it.
        registerBusEvents();
        scanView.showCheckFailed();
        if (ssid != null) {
            // A drop during step 6 is shown through showSslError, the same screen handleUnvalidWifi
            // uses; other steps use showDisconnectError.
            if (detectStep == 6) {
                scanView.showSslError(ssid.replace("\"", ""));
            } else {
                scanView.showDisconnectError(ssid.replace("\"", ""));
            }
        }
        scanView.finishScan();
    }

    /**
     * 调度步骤1: Wifi连接检查
     */
    private void dispatchStep1() {
        // Step 1 is the only dispatcher that does not recheck detectStep; the others run only if
        // no other path moved the counter meanwhile.
        if (scanModel != null) {
            checkAuthStatus();
        }
    }

    /**
     * 调度步骤2
     */
    private void dispatchStep2() {
        if (detectStep == 2) {
            continueAfterStep2();
        }
    }

    /**
     * 调度步骤3
     */
    private void dispatchStep3() {
        if (detectStep == 3 && scanModel != null) {
            continueAfterStep3();
        }
    }

    /**
     * 调度步骤4: 安全检查A
     */
    private void dispatchStep4() {
        if (detectStep == 4 && scanModel != null) {
            checkDns();
        }
    }

    /**
     * 调度步骤5: 安全检查B
     */
    private void dispatchStep5() {
        if (detectStep == 5 && scanModel != null) {
            checkArp();
        }
    }

    /**
     * 调度步骤6: 安全检查C
     */
    private void dispatchStep6() {
        if (detectStep == 6 && scanModel != null) {
            checkSsl();
        }
    }

    /**
     * 调度步骤7: 最终扫描结果
     */
    private void dispatchStep7() {
        if (detectStep == 7 && scanModel != null) {
            computeScanResult();
        }
    }

    /**
     * 检查Wifi连接状态
     */
    private void checkAuthStatus() {
        if (scanView == null || scanModel == null) {
            return;
        }
        wifiConnected = scanModel.isWifiConnected();
        // If not connected, the chain just stops at step 1, and the timeline step at 1500 ms
        // reports the failure.
        if (wifiConnected) {
            continueDetect();
        }
    }

    /**
     * 检测失败时的处理
     */
    private void handleWifiFailure() {
        // Removes the remaining timeline so no later step overrides the connect error; the worker
        // thread is not shut down here.
        scanModel.cancelPendingTasks();
        isDisconnectHandled = true;
        if (wifiInfo != null) {
            // Saved with secStatus 10 through saveConnectResult, which also posts
            // ScanFinishedEvent.
            scanModel.saveConnectResult(10, wifiInfo.getBSSID(), wifiInfo.getSSID());
            scanView.showConnectError(wifiInfo.getSSID().replace("\"", ""));
        }
        scanView.finishScan();
    }

    /**
     * 步骤2后继续检测流程
     */
    private void continueAfterStep2() {
        if (scanView == null || scanModel == null) {
            return;
        }
        continueDetect();
    }

    /**
     * 步骤3后继续检测流程
     */
    private void continueAfterStep3() {
        if (scanView == null || scanModel == null) {
            return;
        }
        continueDetect();
    }

    private void checkDns() {
        if (scanView == null || scanModel == null) {
            return;
        }
        dnsPassed = scanModel.isDnsCheckPassed();
        // A failing check ends the chain at this step and leaves the later flags and scanPassed as
        // they were; steps 5 and 6 work the same way.
        if (dnsPassed) {
            continueDetect();
        }
    }

    private void checkArp() {
        if (scanView == null || scanModel == null) {
            return;
        }
        arpPassed = scanModel.isArpCheckPassed();
        if (arpPassed) {
            continueDetect();
        }
    }

    private void checkSsl() {
        if (scanView == null || scanModel == null) {
            return;
        }
        sslPassed = scanModel.isSslCheckPassed();
        if (sslPassed) {
            continueDetect();
        }
    }

    /**
     * 处理不安全Wifi的情况
     */
    private void handleUnvalidWifi() {
        // Called from the main-thread timeline, where detectStep is the worker's last step: 6
        // means the third check stopped the chain, and 7 means computeScanResult ran.
        scanModel.cancelPendingTasks();
        isDisconnectHandled = true;
        if (wifiInfo != null) {
            // Other steps store nothing, but the failure screens below are still shown.
            switch (detectStep) {
                case 6:
                    Logger.print("dealWifiUnvalibe4", "----" + String.valueOf(wifiConnected && portalChecked && portalCheckPassed));
                    scanModel.saveScanResult(wifiConnected && portalChecked && portalCheckPassed ? 11 : 10, wifiInfo.getBSSID(), wifiInfo.getSSID(), 7, new boolean[]{dnsPassed, arpPassed, sslPassed});
                    break;
                case 7:
                    Logger.print("dealWifiUnvalibe5", "----" + String.valueOf(wifiConnected && portalChecked && portalCheckPassed));
                    scanModel.saveScanResult(wifiConnected && portalChecked && portalCheckPassed ? 11 : 10, wifiInfo.getBSSID(), wifiInfo.getSSID(), scanModel.getSecurityType(), new boolean[]{dnsPassed, arpPassed, sslPassed});
                    break;
                default:
                    break;
            }
            scanView.showCheckFailed();
            scanView.showSslError(wifiInfo.getSSID().replace("\"", ""));
        }
        scanView.finishScan();
    }

    /**
     * 计算扫描结果
     */
    private void computeScanResult() {
        if (scanView == null || scanModel == null) {
            return;
        }
        // Starts from the model's security type, and each failed check overrides it, the later
        // check winning: DNS gives 5, ARP 6 and SSL 7.
        scanType = scanModel.getSecurityType();
        // 应用安全标志更新结果
        if (!scanModel.isDnsCheckPassed()) {
            scanType = 5;
        }
        if (!scanModel.isArpCheckPassed()) {
            scanType = 6;
        }
        if (!scanModel.isSslCheckPassed()) {
            scanType = 7;
        }
        // 判断最终检测结果是否通过
        if (scanType == 2 ||
                scanType == 4 ||
                scanType == 3 &&
                        scanType != 5 &&
                        scanType != 6 &&
                        scanType != 7) {
            // Reached only for types 2, 3 and 4; for example, a failed third check sets 7 and
            // takes the else branch.
            scanPassed = true;
        } else {
            scanPassed = false;
        }
    }

    /**
     * 注册事件总线
     */
    private void registerBusEvents() {
        // 注册广告事件
        if (scanModel.canShowAd()) {
            // Each registration is guarded because EventBus rejects a subscriber registered twice,
            // and both subscribers are in place before the cache is read.
            if (!EventBus.getDefault().isRegistered(adClickSubscriber)) {
                EventBus.getDefault().register(adClickSubscriber);
            }
            if (!EventBus.getDefault().isRegistered(adLoadedSubscriber)) {
                EventBus.getDefault().register(adLoadedSubscriber);
            }
            // 如果广告已缓存，取出缓存广告
            if (AdManager2.getInstance().hasAdInCache(adPlacementId)) {
                // The return value is not used here; in this class ads arrive only through
                // adLoadedSubscriber.
                AdManager2.getInstance().getAdFromCache(adPlacementId);
            }
        }
    }

    // ==================== ConnectivityCheckTask.ResultListener interface ====================

    @Override
    public void onResult(int result) {
        // Only stores the code; the portal and internet timeline steps read it later.
        portalCheckResult = result;
        Logger.d(TAG, "isWifiPortal >> " + result);
    }

    // ==================== Private methods ====================

    /**
     * 继续执行扫描检测流程
     */
    private boolean continueDetect() {
        Logger.d(TAG, "start continueDetect >>");
        // shutdownNow from release interrupts the worker, and this check ends the chain at the
        // next step.
        if (Thread.currentThread().isInterrupted()) {
            Logger.d(TAG, "中断处理 任务退出");
            return false;
        }
        // 执行下一步检测
        detectStep = mapStepToNext();
        Logger.d(TAG, " end continueDetect >>");
        return dispatchCurrentStep();
    }

    /**
     * 根据当前步骤分发到对应处理方法
     */
    private boolean dispatchCurrentStep() {
        boolean handled = true;
        switch (detectStep) {
            case 1:
                dispatchStep1();
                break;
            case 2:
                dispatchStep2();
                break;
            case 3:
                dispatchStep3();
                break;
            case 4:
                dispatchStep4();
                break;
            case 5:
                dispatchStep5();
                break;
            case 6:
                dispatchStep6();
                break;
            case 7:
                dispatchStep7();
                break;
            default:
                // Any value outside 1 to 7, such as 8 or 0, returns false without running a step.
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * 将当前步骤映射到下一步
     */
    private int mapStepToNext() {
        int nextStep;
        switch (detectStep) {
            case 0:
                nextStep = 1;
                break;
            case 1:
                nextStep = 2;
                break;
            case 2:
                nextStep = 3;
                break;
            case 3:
                nextStep = 4;
                break;
            case 4:
                nextStep = 5;
                break;
            case 5:
                nextStep = 6;
                break;
            case 6:
                nextStep = 7;
                break;
            case 7:
                nextStep = 8;
                break;
            default:
                // Any value other than 0 to 7 maps to 0, and 0 maps to 1, so repeated calls cycle
                // 1 to 8 and then 0.
                nextStep = 0;
                break;
        }
        return nextStep;
    }

    /**
     * 显示Wifi广告
     */
    private void showWifiAd() {
        if (wifiAd != null) {
            // Old ad views are cleared first so only one ad is shown, and the view type follows
            // the ad's state flags.
            scanView.clearAdViews();
            if (wifiAd.isState4()) {
                scanView.addAppInstallAdView(wifiAd);
            } else if (wifiAd.isState5()) {
                scanView.addContentAdView(wifiAd);
            } else {
                scanView.addAdView(wifiAd);
            }
        }
    }

    /**
     * 延迟调度扫描任务
     */
    private void scheduleScanTasks() {
        scanView.startSweep();
        // Delays are offsets from now: connectivity is shown at 500 ms and judged at 1500, the
        // portal is shown at 2000 and judged at 5000 or 4000, and the internet step is shown at
        // 5500 or 4500 and judged at 6500 or 5500.
        delayMillis = 500;
        // 按时间顺序依次展示各检测步骤及其结果
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanView != null) {
                    scanView.showConnectivityStep();
                    scanView.startStepSpinner();
                }
            }
        }, delayMillis);
        delayMillis += 1000;
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                // wifiConnected is written by checkAuthStatus on the worker thread; if step 1 has
                // not run by 1500 ms this reads false and fails the scan.
                if (wifiConnected) {
                    // A pass only swaps the spinner for a tick; nothing is saved until a failure
                    // or the final step.
                    scanView.stopStepSpinner(true);
                } else {
                    registerBusEvents();
                    scanView.stopStepSpinner(false);
                    scanView.showCheckFailed();
                    // handleWifiFailure removes every later callback, so the timeline ends here.
                    handleWifiFailure();
                }
            }
        }, delayMillis);
        delayMillis += 500;
        // Fixed when scheduling: the portal step shrinks to 2000 ms only if a result had already
        // arrived.
        long maxTime = portalCheckResult == 0 ? 3000 : 2000;
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanView != null) {
                    scanView.showPortalStep();
                    scanView.startStepSpinner();
                }
            }
        }, delayMillis);
        Logger.d(TAG, "maxTime >> " + maxTime);
        delayMillis += maxTime;
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fails only for code 2; any other value, including the reset value 0, passes.
                portalChecked = portalCheckResult != 2;
                Logger.d(TAG, "mWifiPortalCheckResult >> " + portalCheckResult);
                if (portalChecked) {
                    scanView.stopStepSpinner(true);
                } else {
                    registerBusEvents();
                    scanView.stopStepSpinner(false);
                    scanView.showCheckFailed();
                    handleWifiFailure();
                }
            }
        }, delayMillis);
        delayMillis += 500;
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanView != null) {
                    scanView.showInternetStep();
                    scanView.startStepSpinner();
                }
            }
        }, delayMillis);
        delayMillis += 1000;
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fails for 2 or 3, but a 2 never gets this far, because the portal step already
                // called handleWifiFailure and cleared the rest of the timeline.
                portalCheckPassed = portalCheckResult != 2 &&
                        portalCheckResult != 3;
                if (portalCheckPassed) {
                    scanView.stopStepSpinner(true);
                } else {
                    registerBusEvents();
                    scanView.stopStepSpinner(false);
                    scanView.showCheckFailed();
                    handleWifiFailure();
                }
            }
        }, delayMillis);
        delayMillis += 500;
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanView != null) {
                    scanView.showDnsStep();
                    scanView.startStepSpinner();
                }
            }
        }, delayMillis);
        delayMillis += 600;
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                // DNS and ARP failures only show a cross; the timeline goes on to the SSL step and
                // the final result.
                if (dnsPassed) {
                    scanView.stopStepSpinner(true);
                } else {
                    scanView.stopStepSpinner(false);
                }
            }
        }, delayMillis);
        delayMillis += 500;
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanView != null) {
                    scanView.showArpStep();
                    scanView.startStepSpinner();
                }
            }
        }, delayMillis);
        delayMillis += 600;
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (arpPassed) {
                    scanView.stopStepSpinner(true);
                } else {
                    scanView.stopStepSpinner(false);
                }
            }
        }, delayMillis);
        delayMillis += 500;
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanView != null) {
                    scanView.showSslStep();
                    scanView.startStepSpinner();
                }
            }
        }, delayMillis);
        delayMillis += 600;
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sslPassed) {
                    scanView.stopStepSpinner(true);
                } else {
                    // An SSL failure ends the timeline here, because handleUnvalidWifi clears the
                    // remaining callbacks.
                    registerBusEvents();
                    scanView.stopStepSpinner(false);
                    handleUnvalidWifi();
                }
            }
        }, delayMillis);
        delayMillis += 500;
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanView != null) {
                    scanView.showSecurityStep();
                    scanView.startStepSpinner();
                }
            }
        }, delayMillis);
        // With maxTime 3000 the final step lands at 11400 ms; with 2000 it lands at 10400 ms.
        delayMillis += 1100;
        scanModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Registering here lets a cached ad from getAdFromCache reach adLoadedSubscriber
                // before the result screen appears.
                registerBusEvents();
                // scanPassed is written by computeScanResult on the worker; if the chain stopped
                // before step 7, it keeps its earlier value.
                if (!scanPassed) {
                    scanView.stopStepSpinner(false);
                    handleUnvalidWifi();
                } else {
                    scanView.stopStepSpinner(true);
                    scanView.showCheckPassed();
                    scanView.finishScan();
                    if (wifiInfo != null) {
                        Logger.print("dealWifiUnvalibe6", "----" + String.valueOf(wifiConnected) + "===" + String.valueOf(portalChecked) + "===" + String.valueOf(portalCheckPassed));
                        // Saved with scanType as the threat level, so the model writes the timed
                        // record, with secStatus 11 only if the connection, portal and internet
                        // steps all passed.
                        scanModel.saveScanResult(wifiConnected && portalChecked && portalCheckPassed ? 11 : 10,
                                wifiInfo.getBSSID(), wifiInfo.getSSID(), scanType, new boolean[]{dnsPassed, arpPassed, sslPassed});
                    }
                }
                // Set for both outcomes so a later onWifiDisconnected leaves the finished result
                // alone.
                isHandled = true;
            }
        }, delayMillis);
    }

    @Override
    public boolean isAdShown() {
        return hasAdShown;
    }

    @Override
    public boolean isDisconnectHandled() {
        return isDisconnectHandled;
    }

    @Override
    public void setScreenOn(boolean screenOn) {
        // Only records the state; onWifiInfo reads it to choose between scanning now and setting
        // pendingReconnect.
        isScreenInteractive = screenOn;
        if (!screenOn) {
            isScreenUnlocked = false;
            // Turning the screen off clears pendingReconnect, so a network seen before the screen
            // went off is not retried on unlock.
            pendingReconnect = false;
            if (overlayShown && scanModel != null && scanView != null) {
                // A running scan is abandoned: the worker is stopped, the timeline cleared and the
                // overlay closed, with no result saved.
                scanModel.release();
                scanModel.cancelPendingTasks();
                scanView.finishScan();
                scanView.dismiss();
            }
        }
    }

    @Override
    public void onUserPresent() {
        isScreenUnlocked = true;
        // 是否需要重新扫描
        int result = 1;
        if (wifiInfo != null) {
            // Without a known wifiInfo result stays 1, but startAutoScan then does nothing
            // because it needs wifiInfo.
            result = scanModel.isScanDue(wifiInfo.getBSSID()) ? 1 : 0;
        }

        // Needs both a remembered change from onWifiInfo and a due scan; for example,
        // pendingReconnect true with a not-due BSSID gives result 0 and no scan.
        if (pendingReconnect && result != 0) {
            startAutoScan();
        }
    }

    private void reportAdClick(String operateId) {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        // The parameter fills the entrance field, while operateId is always the fixed click code.
        statistics101Bean.operateId = "c000_adv_click";
        statistics101Bean.entrance = operateId;
        StatsUploader.upload101(statistics101Bean);
    }
}
