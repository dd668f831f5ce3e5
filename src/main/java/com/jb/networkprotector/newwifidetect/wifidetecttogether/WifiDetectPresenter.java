/*
 * Runs a Wi-Fi check as a chain of timed stages: connect, portal, auth, DNS, ARP, SSL, encryption
 * and latency. advance moves stage one step through stageIndex, and dispatchStage starts that
 * stage, which posts a delayed check on the handler. The check reads shared state, tells the view,
 * then advances, reports failure or stops to wait for an outside advance call. Results come from
 * event-bus subscribers that fill encryptionType, the DNS/ARP/SSL switches and portalState, so
 * those events must arrive before the delayed checks run. init must come first; release clears
 * handler, listeners, view and model and resets stage so init can run again.
 */
package com.jb.networkprotector.newwifidetect.wifidetecttogether;

import android.animation.ValueAnimator;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.SpeedTester;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.jb.networkprotector.newwifidetect.wifidetecttogether.contract.WifiScanCallback;
import com.jb.networkprotector.newwifidetect.wifidetecttogether.contract.WifiScanController;

import unnamed.AdManager2;
import unnamed.FlagRecord;
import unnamed.IntSetting;
import unnamed.Logger;
import unnamed.MainThreadSubscriber;
import unnamed.ScanFinishedEvent;

public class WifiDetectPresenter implements SpeedTester.SpeedListener, WifiScanController {

    /**
     * Stages run in ascending order; stageIndex maps each one to the next and STAGE_LATENCY back
     * to STAGE_INIT.
     */
    private static final int STAGE_INIT = 0;
    private static final int STAGE_CONNECT = 1;
    private static final int STAGE_CHURI = 2;
    private static final int STAGE_PORTAL = 3;
    private static final int STAGE_DNS = 4;
    private static final int STAGE_ARP = 5;
    private static final int STAGE_SSL = 6;
    private static final int STAGE_SEC = 7;
    private static final int STAGE_LATENCY = 8;

    /**
     * Passed as the security level while encryption has not yet been judged; the data provider
     * stores such results through its connected-info path.
     */
    private static final int SECURITY_UNKNOWN = 8;

    private WifiScanCallback view;
    private WifiDetectContract.WifiScanDataSource model;

    /**
     * Set from the sticky IntSetting event: 2 fails the portal check, 2 or 3 fails the auth check,
     * and 0 also lengthens the portal wait.
     */
    private int portalState = 0;

    private ValueAnimator animator;
    private Handler handler;
    private SpeedTester detector;
    private WifiInfo wifiInfo;

    /**
     * Per-run results, read by buildScanResult and by the code passed to saveScanResult.
     */
    protected int stage = STAGE_INIT;
    protected boolean connected = false;
    protected boolean portalPassed = false;
    protected boolean authPassed = false;
    protected boolean secure = false;
    protected boolean dnsOk = false;
    protected boolean arpOk = false;
    protected boolean sslOk = false;
    protected long latency = 0;

    /**
     * Defaults used when no FlagRecord event has arrived: encryption type 1 and all three network
     * checks passing.
     */
    private int encryptionType = 1;
    private boolean dnsEnabled = true;
    private boolean arpEnabled = true;
    private boolean sslEnabled = true;

    /**
     * Registered from the constructor, so flag events that arrive before init are already kept.
     */
    private MainThreadSubscriber<FlagRecord> eventListener = new MainThreadSubscriber<FlagRecord>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(FlagRecord flag) {
            // countA selects the setting: 4 copies countB into encryptionType, while 1, 2 and 3
            // copy flag into the DNS, ARP and SSL switches.
            switch (flag.countA) {
                case 4:
                    encryptionType = flag.countB;
                    Logger.debug("WifiDetectPresenter:onEventMainThread", "[TYPE_ENCRYPTION]:" + flag.flag + flag.countB);
                    break;
                case 1:
                    dnsEnabled = flag.flag;
                    Logger.debug("WifiDetectPresenter:onEventMainThread", "[TYPE_DNS]:" + flag.flag);
                    return;
                case 2:
                    arpEnabled = flag.flag;
                    Logger.debug("WifiDetectPresenter:onEventMainThread", "[TYPE_ARP]:" + flag.flag);
                    break;
                case 3:
                    sslEnabled = flag.flag;
                    Logger.debug("WifiDetectPresenter:onEventMainThread", "[TYPE_SSL]:" + flag.flag);
                    break;
            }
        }
    };

    /**
     * Registered only while the portal stage waits and dropped in checkPortal; being sticky, it
     * also receives the most recent IntSetting posted before registration.
     */
    private MainThreadSubscriber<IntSetting> portalListener = new MainThreadSubscriber<IntSetting>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onEventMainThread(IntSetting intSetting) {
            Logger.debug("isWifiPortal", "接收事件");
            portalState = intSetting.value;
        }
    };
    /**
     * Starts at 1 and is set by evaluateEncryption; reportStage and reportFailure pass it on for
     * the encryption stage.
     */
    private int securityLevel = 1;

    public WifiDetectPresenter() {
        if (!TheApplication.getEventBus().isRegistered(eventListener)) {
            TheApplication.getEventBus().register(eventListener);
        }
    }

    @Override
    public boolean init(WifiScanCallback view, WifiDetectContract.WifiScanDataSource model) {
        // Refuses to start again until release has reset stage to STAGE_INIT; otherwise returns
        // true once the connect stage is dispatched.
        if (view == null || model == null || stage != STAGE_INIT) {
            return false;
        }

        this.view = view;
        this.model = model;
        this.handler = this.model.createHandler();
        // Connection info is read once here, and every later save uses this BSSID and SSID.
        this.wifiInfo = this.model.getConnectionInfo();

        return advance();
    }

    @Override
    public boolean advance() {
        // Stage is updated before dispatch, so each start method's stage guard sees the new value;
        // from STAGE_LATENCY this yields STAGE_INIT and a false return.
        stage = stageIndex();
        return dispatchStage();
    }

    @Override
    public void release() {
        // The constructor is the only place eventListener is registered, so flag updates stop for
        // this instance from here on.
        if (TheApplication.getEventBus().isRegistered(eventListener)) {
            TheApplication.getEventBus().unregister(eventListener);
        }
        if (TheApplication.getEventBus().isRegistered(portalListener)) {
            TheApplication.getEventBus().unregister(portalListener);
        }

        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator = null;
        }

        if (handler != null) {
            // Dropping every pending runnable keeps queued stage checks from running after view
            // and model are cleared.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (detector != null) {
            detector.stop();
            detector = null;
        }

        if (view != null) {
            view = null;
        }

        if (model != null) {
            model = null;
        }

        stage = STAGE_INIT;
        portalState = 0;
    }

    @Override
    public WiFiScanResultBean buildScanResult() {
        WiFiScanResultBean result = new WiFiScanResultBean();

        // Without connection info, the bean is returned with its defaults.
        if (wifiInfo != null) {
            String ssidName = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(ssidName)) {
                // Quote characters are stripped, so a quoted SSID such as "Home" with its
                // surrounding quotes becomes Home.
                ssidName = ssidName.replace("\"", "");
            } else {
                ssidName = "";
            }

            result.setScanned(true);
            // Warned is true only if connect, portal, auth and the encryption check all passed;
            // latency goes into the timestamp field and secure into enabled.
            result.setWarned(connected && portalPassed && authPassed && secure);
            result.setTimestamp(latency);
            result.setSummary(ssidName);
            result.setEnabled(secure);
        }

        return result;
    }

    @Override
    public void reportStage() {
        // Stores how far the run got. Connect, portal and auth pass code 0, which the data
        // provider ignores, so nothing is saved for those stages.
        switch (stage) {
            case STAGE_CONNECT:
            case STAGE_CHURI:
            case STAGE_PORTAL:
                if (wifiInfo != null) {
                    model.saveScanResult(0,
                            wifiInfo.getBSSID(), wifiInfo.getSSID(), SECURITY_UNKNOWN,
                            new boolean[]{dnsOk, arpOk, sslOk});
                }
                break;

            case STAGE_DNS:
            case STAGE_ARP:
                if (wifiInfo != null) {
                    // Code 11 means the basic checks passed and 10 that one failed; level 8 marks
                    // security as not yet judged.
                    model.saveScanResult(connected && portalPassed && authPassed
                                    ? 11
                                    : 10,
                            wifiInfo.getBSSID(), wifiInfo.getSSID(), SECURITY_UNKNOWN,
                            new boolean[]{dnsOk, arpOk, sslOk});
                }
                break;

            case STAGE_SSL:
                if (wifiInfo != null) {
                    // A stop at the SSL stage is stored with level 7, the same value
                    // evaluateEncryption uses for a failed SSL check.
                    model.saveScanResult(connected && portalPassed && authPassed
                                    ? 11
                                    : 10,
                            wifiInfo.getBSSID(), wifiInfo.getSSID(), 7,
                            new boolean[]{dnsOk, arpOk, sslOk});
                }
                break;

            case STAGE_SEC:
                if (wifiInfo != null) {
                    model.saveScanResult(connected && portalPassed && authPassed
                                    ? 11
                                    : 10,
                            wifiInfo.getBSSID(), wifiInfo.getSSID(), securityLevel,
                            new boolean[]{dnsOk, arpOk, sslOk});
                }
                break;
        }

        // The view callback depends only on the stage: SSL or encryption report a risk, latency
        // reports completion, and any other stage reports an interruption.
        if (stage == STAGE_SSL || stage == STAGE_SEC) {
            view.onScanRisky();
        } else if (stage == STAGE_LATENCY) {
            view.onScanCompleted();
        } else {
            view.onScanInterrupted();
        }
    }

    @Override
    public void onSpeedCalculated(long delay) {
        // Ignored outside the latency stage, so a callback that comes after finishScan or another
        // result has advanced the stage does nothing.
        if (stage == STAGE_LATENCY) {
            // Removes the pending finishScan timeout so latency is saved and the stage advanced
            // only once.
            cancelPendingTasks();
            latency = delay;

            if (view != null) {
                view.onLatencyMeasured(delay);

                if (wifiInfo != null) {
                    wifiInfo.getBSSID();
                    model.saveLatency(wifiInfo.getBSSID(), latency);
                }

                // Advancing from latency sets stage to STAGE_INIT, which blocks the other tester
                // callbacks and the timeout.
                advance();
            }
        }
    }

    @Override
    public void onTestFinished() {
        // Reached when the tester finishes without a final value; the last onProgress sample, or 0
        // if none came, is reported and saved.
        if (stage == STAGE_LATENCY) {
            cancelPendingTasks();

            if (view != null) {
                view.onLatencyMeasured(latency);

                if (wifiInfo != null) {
                    String targetBssid = wifiInfo.getBSSID();
                    model.saveLatency(targetBssid, latency);
                }

                advance();
            }
        }
    }

    @Override
    public void onProgress(long delay) {
        if (stage == STAGE_LATENCY) {
            // Keeps the latest sample so onTestFinished and the finishScan timeout have a value to
            // report.
            latency = delay;

            if (view != null) {
                view.onLatencyProgress(delay);
            }
        }
    }

    protected void startConnectCheck() {
        // Unlike the other start methods, this does not check stage; dispatchStage calls it only
        // for STAGE_CONNECT.
        if (handler != null) {
            scheduleStage(STAGE_CONNECT, 1, 500L);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkConnected();
                }
            }, 500L);
        }
    }

    protected void startPortalCheck() {
        if (stage == STAGE_CHURI) {
            if (!TheApplication.getEventBus().isRegistered(portalListener)) {
                Logger.debug("isWifiPortal", "注册事件");
                TheApplication.getEventBus().register(portalListener);
            }

            // Waits 2000 ms while portalState is still 0, and 500 ms once a nonzero state has been
            // received.
            long delay = portalState == 0 ? 2000L : 500L;
            scheduleStage(STAGE_CHURI, 2, delay);

            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPortal();
                    }
                }, delay);
            }
        }
    }

    protected void startAuthCheck() {
        if (stage == STAGE_PORTAL) {
            long delay = 1000L;
            scheduleStage(STAGE_PORTAL, 1, delay);

            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAuth();
                    }
                }, delay);
            }
        }
    }

    protected void startDnsStage() {
        if (stage == STAGE_DNS) {
            scheduleStage(STAGE_DNS, 1, 500L);

            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyDnsResult();
                    }
                }, 500L);
            }
        }
    }

    protected void startArpStage() {
        if (stage == STAGE_ARP) {
            scheduleStage(STAGE_ARP, 1, 500L);

            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyArpResult();
                    }
                }, 500L);
            }
        }
    }

    protected void startSslStage() {
        if (stage == STAGE_SSL) {
            long delay = 1000L;
            scheduleStage(STAGE_SSL, 2, delay);

            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applySslResult();
                    }
                }, delay);
            }
        }
    }

    protected void startEncryptionStage() {
        if (stage == STAGE_SEC) {
            long delay = 1000L;
            scheduleStage(STAGE_SEC, 3, delay);

            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        evaluateEncryption();
                    }
                }, delay);
            }
        }
    }

    protected void startFinalScan() {
        if (stage == STAGE_LATENCY) {
            if (detector == null) {
                // createSpeedTester returns null only for a null listener, and this passes itself.
                detector = model.createSpeedTester(this);
            }
            detector.start();

            if (handler != null) {
                // Timeout after which finishScan reports whatever latency was measured: 3000/2/2 =
                // 750 ms when getAdMultiplier returns 2, otherwise 3000/1/1 = 3000 ms.
                long delay = 3000L / getAdMultiplier() / getAdMultiplier();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishScan();
                    }
                }, delay);
            }
        }
    }

    protected void checkConnected() {
        // Returns early once release has cleared view and model.
        if (view == null || model == null) {
            return;
        }

        connected = model.isWifiConnected();
        view.onConnectChecked(connected);

        if (connected) {
            advance();
        } else {
            handleDisconnect();
        }
    }

    /**
     * A failed basic check stores code 10 for the network and ends the run through onScanFailed,
     * leaving stage where it stopped.
     */
    private void handleDisconnect() {
        if (wifiInfo != null) {
            model.updateScanResult(10,
                    wifiInfo.getBSSID(), wifiInfo.getSSID());
        }
        view.onScanFailed();
    }

    protected void checkPortal() {
        // The sticky subscriber is dropped before the null check, so it is released even when the
        // run has already been cleared.
        if (TheApplication.getEventBus().isRegistered(portalListener)) {
            TheApplication.getEventBus().unregister(portalListener);
        }

        if (view == null || model == null) {
            return;
        }

        // Only portalState 2 fails here; 0, 1 and 3 pass.
        portalPassed = portalState != 2;
        view.onPortalChecked(portalPassed);

        if (portalPassed) {
            advance();
        } else {
            handleDisconnect();
        }
    }

    protected void checkAuth() {
        if (view == null || model == null) {
            return;
        }

        // State 3 passes the portal check but fails here; state 2 fails both.
        authPassed = portalState != 2 &&
                portalState != 3;
        view.onAuthChecked(authPassed);

        // On success this does not advance: the view gets onBasicCheckFinished, and the DNS stage
        // starts only when advance is called again.
        if (authPassed) {
            view.onBasicCheckFinished(connected && portalPassed && authPassed);
        } else {
            handleDisconnect();
        }
    }

    private void applyDnsResult() {
        if (view == null || model == null) {
            return;
        }

        // Uses the switch from the latest DNS FlagRecord, or true if none arrived; the run
        // continues either way.
        dnsOk = dnsEnabled;
        view.onDnsChecked(dnsOk);
        advance();
    }

    private void applyArpResult() {
        if (view == null || model == null) {
            return;
        }

        // Same rule as DNS, using the ARP switch; failure is recorded but does not stop the run.
        arpOk = arpEnabled;
        view.onArpChecked(arpOk);
        advance();
    }

    private void applySslResult() {
        if (view == null || model == null) {
            return;
        }

        sslOk = sslEnabled;
        // advance runs before onSslChecked, so the encryption stage is already scheduled when the
        // view hears of it; a failed SSL check ends the run as risky while stage is still
        // STAGE_SSL.
        if (sslOk) {
            advance();
            view.onSslChecked(sslOk);
        } else {
            reportFailure();
        }
    }

    /**
     * Stores the result for the current stage, then reports risk; in any other stage only
     * onScanRisky is called.
     */
    private void reportFailure() {
        switch (stage) {
            case STAGE_SSL:
                if (wifiInfo != null) {
                    model.saveScanResult(connected && portalPassed && authPassed
                                    ? 11
                                    : 10,
                            wifiInfo.getBSSID(), wifiInfo.getSSID(), 7,
                            new boolean[]{dnsOk, arpOk, sslOk});
                }
                break;
            case STAGE_SEC:
                if (wifiInfo != null) {
                    model.saveScanResult(connected && portalPassed && authPassed
                                    ? 11
                                    : 10,
                            wifiInfo.getBSSID(), wifiInfo.getSSID(), securityLevel,
                            new boolean[]{dnsOk, arpOk, sslOk});
                }
                break;
        }

        view.onScanRisky();
    }

    protected void evaluateEncryption() {
        if (view == null || model == null) {
            return;
        }

        // The level starts as the last encryption type received, then each failed network check
        // overrides it in order (DNS 5, ARP 6, SSL 7), so the last failure wins; for example, type
        // 2 with DNS and ARP failing ends as 6.
        securityLevel = encryptionType;

        Logger.debug("WifiDetectPresenter:handleScanResultWifiSecurity", "[]:" + securityLevel);

        if (!dnsOk) {
            securityLevel = 5;
        }

        if (!arpOk) {
            securityLevel = 6;
        }

        if (!sslOk) {
            securityLevel = 7;
        }

        // secure holds only for levels 2, 3 and 4; the extra conditions on 3 always hold when the
        // level is 3, so any override to 5, 6 or 7 makes it false.
        secure = securityLevel == 2 ||
                securityLevel == 4 ||
                (securityLevel == 3 &&
                        securityLevel != 5 &&
                        securityLevel != 6 &&
                        securityLevel != 7);

        view.onSecurityLevelChecked(securityLevel);
        // The same 2, 3 or 4 test, reported to the view apart from the level itself.
        view.onEncryptionChecked(securityLevel == 2 ||
                securityLevel == 4 ||
                securityLevel == 3);

        if (!secure) {
            reportFailure();
        } else {
            // On success the run stops here without advancing, and the latency stage begins only
            // on a later advance call; ScanFinishedEvent is posted only when connection info
            // exists.
            view.onSecurityCheckFinished(secure && dnsOk && arpOk && sslOk);

            if (wifiInfo != null) {
                model.saveScanResult(connected && portalPassed && authPassed
                                ? 11
                                : 10,
                        wifiInfo.getBSSID(), wifiInfo.getSSID(), securityLevel,
                        new boolean[]{dnsOk, arpOk, sslOk});
                TheApplication.getEventBus().post(new ScanFinishedEvent());
            }
        }
    }

    protected void finishScan() {
        // Timeout path: reports the latest latency sample even if the tester has not finished,
        // then advances to STAGE_INIT so late tester callbacks are ignored.
        if (view == null || model == null) {
            return;
        }

        view.onLatencyMeasured(latency);

        // Unlike the speed callbacks, this skips saving when the BSSID is empty.
        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getBSSID())) {
            model.saveLatency(wifiInfo.getBSSID(), latency);
        }

        advance();
    }

    protected void cancelPendingTasks() {
        // Removes every pending runnable on the handler, not just the finishScan timeout.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected boolean dispatchStage() {
        // Returns false only for STAGE_INIT or an unknown stage; a stage whose start method posts
        // nothing because the handler is null still counts as handled.
        boolean handled = true;

        switch (stage) {
            case STAGE_CONNECT:
                startConnectCheck();
                break;
            case STAGE_CHURI:
                startPortalCheck();
                break;
            case STAGE_PORTAL:
                startAuthCheck();
                break;
            case STAGE_DNS:
                startDnsStage();
                break;
            case STAGE_ARP:
                startArpStage();
                break;
            case STAGE_SSL:
                startSslStage();
                break;
            case STAGE_SEC:
                startEncryptionStage();
                break;
            case STAGE_LATENCY:
                startFinalScan();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    protected int stageIndex() {
        // Any stage not listed, including STAGE_LATENCY, maps to STAGE_INIT, which ends the chain.
        int index = STAGE_INIT;

        switch (stage) {
            case STAGE_INIT:
                index = STAGE_CONNECT;
                break;
            case STAGE_CONNECT:
                index = STAGE_CHURI;
                break;
            case STAGE_CHURI:
                index = STAGE_PORTAL;
                break;
            case STAGE_PORTAL:
                index = STAGE_DNS;
                break;
            case STAGE_DNS:
                index = STAGE_ARP;
                break;
            case STAGE_ARP:
                index = STAGE_SSL;
                break;
            case STAGE_SSL:
                index = STAGE_SEC;
                break;
            case STAGE_SEC:
                index = STAGE_LATENCY;
                break;
            default:
                break;
        }

        return index;
    }

    public int getAdMultiplier() {
        // The result divides the finishScan timeout twice in startFinalScan.
        boolean isLoaded = AdManager2.getInstance().hasAdInCache(102);
        Logger.debug("isAdLoadCompleted", "-----" + isLoaded);
        return isLoaded ? 2 : 1;
    }

    private void scheduleStage(int stage, int step, long delay) {

    }
}
