/*
 * Drives the hotspot screen between its view and a WifiApControl. start() loads the current AP
 * config and state into the view. onOperateClicked then stops the AP when the state is 3, or, when
 * it is 1, builds a WifiConfiguration from the trimmed inputs and enables it. While the AP is on
 * or starting, a broadcast receiver tracks AP state and connectivity changes, and a single-thread
 * scheduler counts clients every 5 seconds and posts the results to the main thread. apState,
 * passwordEnabled, pendingPassword and connectPending are shared by these paths, destroy() tears
 * everything down, and usage events are uploaded as statistics.
 */
package com.jb.networkprotector.function.hotspot2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.hotspot2.HotspotContract.HotspotPresenter;
import com.jb.networkprotector.function.hotspot2.HotspotContract.HotspotView;
import com.jb.networkprotector.function.hotspot2.HotspotContract.WifiApControl;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.Statistics101Bean;
import unnamed.StatsUploader;
import unnamed.Logger;

public class HotspotWifiPresenter implements HotspotPresenter {
    private final String TAG = "HotspotPresenter";

    private HotspotView view;
    private WifiApControl wifiControl;
    /**
     * Last AP configuration read from wifiControl or built in startAp; it backs the refill of
     * empty inputs and the password fallback in onPasswordSwitchChanged.
     */
    private WifiConfiguration apConfig;
    /**
     * Single-thread scheduler for client counting; non-null only between startPolling and
     * stopPolling.
     */
    private ScheduledExecutorService scheduler;

    /**
     * -1 until loadApState runs, so isApDisabled() and onOperateClicked do nothing before start().
     */
    private int apState = -1;
    /**
     * Whether the AP is configured with WPA-PSK; loadApState replaces this default from the
     * current config, and the password switch toggles it.
     */
    private boolean passwordEnabled = true;
    /**
     * Password to restore when protection is turned back on: the text typed when it was turned
     * off, or the password (an empty string for an open AP) passed to the last start.
     */
    private String pendingPassword;
    /**
     * Set by a user start so that the next transition to state 3 reports one open event; cleared
     * there.
     */
    private boolean connectPending;

    public HotspotWifiPresenter(HotspotView view, WifiApControl wifiControl) {
        this.view = view;
        this.wifiControl = wifiControl;
    }

    private void startAp(String ssid, String psd) {
        // Checks run in order: SIM ready, non-empty name, then password length; only a config that
        // passes all of them reaches setApEnabled.
        if (wifiControl == null || !wifiControl.isSimReady()) {
            if (view != null) {
                view.showNoSimcard();
            }
        } else {
            if (TextUtils.isEmpty(ssid) && view != null) {
                view.showNameHintToast();
            } else {
                boolean usable = true;
                // Reuses the current AP config when reflection returns one, otherwise a fresh one;
                // all security bitsets are cleared so no earlier key management or ciphers carry
                // over.
                apConfig = wifiControl.getApConfig();
                if (apConfig == null) {
                    apConfig = new WifiConfiguration();
                }
                apConfig.SSID = ssid;
                apConfig.allowedAuthAlgorithms.clear();
                apConfig.allowedGroupCiphers.clear();
                apConfig.allowedKeyManagement.clear();
                apConfig.allowedPairwiseCiphers.clear();
                apConfig.allowedProtocols.clear();
                if (passwordEnabled) {
                    // WPA passphrases need at least 8 characters: a null or empty password, or one
                    // of up to 7 characters such as 1234567, stops the start with a toast, while
                    // 12345678 passes.
                    if (TextUtils.isEmpty(psd) || psd.length() <= 7) {
                        usable = false;
                        if (view != null) {
                            view.showPasswordHintToast();
                        }
                    } else {
                        apConfig.preSharedKey = psd;
                        apConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                        apConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        apConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                        apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        apConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        apConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        apConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        apConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    }
                } else {
                    // Open network: no key management and no pre-shared key.
                    apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    apConfig.preSharedKey = null;
                    apConfig.wepKeys[0] = "";
                    apConfig.wepTxKeyIndex = 0;
                }
                if (wifiControl != null && view != null && usable) {
                    // The opening layout is shown before the AP call; the receiver and polling are
                    // set up afterwards so the state broadcast can switch the view to working or
                    // idle.
                    view.showOpeningState();
                    wifiControl.setApEnabled(apConfig, true);
                    if (passwordEnabled) {
                        pendingPassword = psd;
                    } else {
                        pendingPassword = "";
                    }
                    registerApReceiver();
                    startPolling();
                }
            }
        }
    }

    private void stopAp() {
        if (wifiControl != null && view != null) {
            // The current config is saved before disabling so later refills and the password
            // switch use the values of the AP just stopped; the receiver stays registered so the
            // state-1 broadcast restores the idle layout.
            view.showClosingState();
            apConfig = wifiControl.getApConfig();
            wifiControl.setApEnabled(null, false);
            stopPolling();
        }
    }

    @Override
    public boolean isApDisabled() {
        // Only state 1 counts as disabled; states 0, 2 and 4 and the initial -1 all return false.
        return apState == 1;
    }

    @Override
    public void start() {
        loadApState();
    }

    @Override
    public void destroy() {
        release();
    }

    @Override
    public void onSwitchClicked(boolean isReport) {
        if (view != null && wifiControl != null) {
            if (isReport) {
                reportQuit(2);
            } else {
                reportQuit(1);
            }
            view.closeActivity();
        }
    }

    @Override
    public void onRetryClicked() {
        // Logs quit entrance 3, the activity's home press, and closes.
        if (view != null && wifiControl != null) {
            reportQuit(3);
            view.closeActivity();
        }
    }

    @Override
    public void onPasswordSwitchChanged(String customPassword) {
        if (view != null) {
            // Each call flips the flag and the switch's selected state.
            passwordEnabled = !passwordEnabled;
            view.setPasswordSwitchSelected(passwordEnabled);
            if (passwordEnabled) {
                // On enable, a remembered pendingPassword wins; without one the stored AP key is
                // used, which may be null and then leaves the field as it is. E.g. typing
                // abcdefgh, then switching off and on, restores abcdefgh.
                String psd = "";
                if (!TextUtils.isEmpty(pendingPassword)) {
                    view.setPassword(pendingPassword);
                    psd = pendingPassword;
                } else if (apConfig != null) {
                    psd = apConfig.preSharedKey;
                }
                view.showPasswordVisible(psd);
            } else {
                // The typed password is remembered before the field is hidden.
                pendingPassword = customPassword;
                view.showPasswordHidden();
            }
        }
    }

    @Override
    public void onOperateClicked() {
        // Only states 3 (stop) and 1 (start) act; clicks during states 0, 2 and 4, or before
        // start(), are ignored.
        if (apState == 3) {
            stopAp();
        } else if (apState == 1) {
            if (wifiControl.isSimReady()) {
                if (view != null) {
                    String customSsid = view.getSsid();
                    String customPsd = view.getPassword();
                    // Marks this start as user-initiated for the open report in onApStateChanged.
                    connectPending = true;
                    startAp(customSsid, customPsd);
                }
            } else {
                view.showNoSimcardToast();
            }
        }
    }

    @Override
    public void syncSsidFromAp() {
        // Refills only an empty field, from the config cached by loadApState, startAp or stopAp.
        if (TextUtils.isEmpty(view.getSsid()) && apConfig != null) {
            view.setSsid(apConfig.SSID);
        }
    }

    @Override
    public void syncPasswordFromAp() {
        if (TextUtils.isEmpty(view.getPassword()) && apConfig != null) {
            view.setPassword(apConfig.preSharedKey);
        }
    }

    private void loadApState() {
        // Reads the config and state once and brings the view in line: inputs and password row
        // from the config, then the idle or working layout.
        if (wifiControl != null && view != null) {
            apConfig = wifiControl.getApConfig();
            apState = wifiControl.getApState();
            if (apConfig != null) {
                view.fillInputs(apConfig.SSID, apConfig.preSharedKey);
            }
            // Protection counts as on only when a config exists with a non-empty key.
            passwordEnabled = (apConfig != null) && !TextUtils.isEmpty(apConfig.preSharedKey);
            if (passwordEnabled) {
                view.showPasswordVisible(apConfig.preSharedKey);
            } else {
                view.showPasswordHidden();
            }
            // Play report entrance: 1 when the AP is already on, 2 when it is off with a ready
            // SIM, 3 when it is off without one.
            if (apState != 3) {
                boolean simReady = wifiControl.isSimReady();
                if (simReady) {
                    reportPlay(2);
                } else {
                    reportPlay(3);
                }
                view.resetOperateState(simReady);
            } else {
                reportPlay(1);
                view.showWorkingState(wifiControl.isWifiConnected());
                // An AP that is already running needs the receiver and polling now; otherwise they
                // start only in startAp.
                registerApReceiver();
                startPolling();
            }
        }
    }

    private void release() {
        // Unregistering needs the view's context, so it must happen before view is nulled below.
        unregisterApReceiver();
        stopPolling();
        apConfig = null;
        if (wifiControl != null) {
            // Cancelling drops count updates already posted to the main thread.
            wifiControl.cancelCallbacks();
            wifiControl = null;
        }
        if (view != null) {
            view = null;
        }
    }


    private void startPolling() {
        // Stops any earlier scheduler so at most one polling task runs.
        stopPolling();
        scheduler = new ScheduledThreadPoolExecutor(1);
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Runs on the scheduler thread because counting reads the ARP table and probes
                // each address, which can block for 300 ms per entry. The first run is immediate,
                // and each later run starts 5000 ms after the previous one finishes.
                final int count = wifiControl.countArpClients();
                // shutdownNow interrupts this thread, so a count that finishes after stopPolling
                // is not posted.
                if (!Thread.currentThread().isInterrupted()) {
                    wifiControl.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // view may be null by the time the post runs on the main thread.
                            if (view != null) {
                                view.showConnectedCount(count);
                            }
                        }
                    });

                }
            }
        }, 0, 5000, TimeUnit.MILLISECONDS);
    }

    private void stopPolling() {
        if (scheduler != null) {
            // shutdownNow interrupts a running count and drops queued runs.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private void registerApReceiver() {
        if (view != null) {
            IntentFilter filter = new IntentFilter();
            // Listens for AP state changes by action string and for connectivity changes.
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            view.getContext().registerReceiver(apReceiver, filter);
        }
    }

    private void unregisterApReceiver() {
        if (view != null) {
            try {
                view.getContext().unregisterReceiver(apReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver apReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(TAG, "WifiAPUtils onReceive: " + intent.getAction());
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                // -1 when the extra is missing; it then differs from apState and is stored, but
                // matches no case.
                int state = intent.getIntExtra("wifi_state", -1);
                onApStateChanged(state);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager2 = (ConnectivityManager)
                        TheApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager2.getActiveNetworkInfo();
                onNetworkChanged(activeNetworkInfo);
            }
        }
    };


    private void onApStateChanged(int state) {
        // Fold 10-based AP states onto 0..4 (1: disabled, 3: enabled)
        if (state >= 10) {
            state -= 10;
        }
        // Repeated broadcasts of the same state do nothing; e.g. 13 becomes 3 and is handled once.
        if (apState != state) {
            apState = state;
            if (view != null) {
                switch (apState) {
                    case 1:
                        // AP off: idle layout, with the button enabled only if the SIM is ready.
                        view.resetOperateState(wifiControl.isSimReady());
                        break;
                    case 3:
                        // Open report: entrance 1 for a protected AP and 2 for an open one, sent
                        // only for starts made through onOperateClicked.
                        if (connectPending) {
                            connectPending = false;
                            if (passwordEnabled) {
                                reportOpen(1);
                            } else {
                                reportOpen(2);
                            }
                        }
                        view.showWorkingState(wifiControl.isWifiConnected());
                        break;
                    // States 0, 2 and 4 only update apState, which makes onOperateClicked ignore
                    // clicks until 1 or 3 arrives.
                    default:
                        break;
                }
            }
        }

    }

    private void onNetworkChanged(NetworkInfo activeNetworkInfo) {
        // Only acts while the AP is on. An available mobile network hides the tips; no active
        // network, or a non-mobile one, shows the no-traffic message.
        if (apState == 3) {
            if (activeNetworkInfo != null
                    && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    && activeNetworkInfo.isAvailable()) {
                boolean mIsConnected = activeNetworkInfo.isConnected();
                boolean isConnectedOrConnecting = activeNetworkInfo.isConnectedOrConnecting();
                boolean isFailover = activeNetworkInfo.isFailover();
                boolean isAvailable = activeNetworkInfo.isAvailable();
                boolean isRoaming = activeNetworkInfo.isRoaming();
                if (activeNetworkInfo.isAvailable()) {
                    view.hideTipsContainer();
                } else {
                    view.showNoTrafficState();
                }
                Logger.debug(TAG, "Available >> " + isAvailable
                        + " ,mIsConnected >> " + mIsConnected + " ,isConnectedOrConnecting >> " + isConnectedOrConnecting + " ," +
                        "isFailover >> " + isFailover + " ,isRoaming >> " + isRoaming);
            } else {
                Logger.debug(TAG, "activeNetworkInfo == null");
                view.showNoTrafficState();
            }
        }
    }


    /**
     * The quit, open and play reports each upload one bean with a fixed operate id and the
     * entrance number as a string.
     */
    private void reportQuit(int entrance) {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "c000_hot_quit";
        statistics101Bean.entrance = String.valueOf(entrance);
        StatsUploader.upload101(statistics101Bean);
        Logger.debug(TAG, "mOpeateId >> " + statistics101Bean.operateId
                + " ,mEntrance >> " + statistics101Bean.entrance);
    }

    private void reportOpen(int entrance) {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "c000_hot_open";
        statistics101Bean.entrance = String.valueOf(entrance);
        StatsUploader.upload101(statistics101Bean);
        Logger.debug(TAG, "mOpeateId >> " + statistics101Bean.operateId
                + " ,mEntrance >> " + statistics101Bean.entrance);
    }

    private void reportPlay(int entrance) {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "f000_hot_play";
        statistics101Bean.entrance = String.valueOf(entrance);
        StatsUploader.upload101(statistics101Bean);
        Logger.debug(TAG, "mOpeateId >> " + statistics101Bean.operateId
                + " ,mEntrance >> " + statistics101Bean.entrance);
    }
}
