/*
 * Coordinates a hotspot screen between a view and a support object that talks to the system. start
 * reads the current access-point config and state, fills the SSID and password fields, and then
 * shows either the "off" layout or the "on" layout; in the "on" case it also starts a
 * single-thread scheduler that polls the connected-device count and posts it to the main thread.
 * onOperateClicked either stops the hotspot through stopAp or validates and applies the typed SSID
 * and password through applyConfig. onApStateChanged and onNetworkChanged redraw the UI from later
 * broadcasts. The methods share apState, hasPassword, wifiConfig, savedPassword, connecting and
 * scheduler. release shuts everything down and must be the last call.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Drives the hotspot screen. State 3 means the hotspot is on and 1 means it is off; values of 10
 * and above are reduced by 10 before comparison.
 */
public class HotspotPresenter implements HotspotContract.Presenter {

    /**
     * Set to null by release; the posted UI runnables and several callbacks check it before use.
     */
    private HotspotContract.View2 view;
    private HotspotContract.Support support;
    /**
     * A one-thread poller created by start or applyConfig. stopAp, applyConfig and release shut it
     * down with shutdownNow, which interrupts the worker.
     */
    private ScheduledExecutorService scheduler;

    /**
     * A cached copy of the support object's access-point config. It is null when the reflective
     * read fails, and release also sets it to null.
     */
    private WifiConfiguration wifiConfig;
    private String savedSsid;
    /**
     * Holds the typed password while protection is switched off, so that togglePasswordProtection
     * can put it back. After an open network is applied, it is set to "".
     */
    private String savedPassword;
    /**
     * Set on an operate click and consumed by the next transition to state 3, which shows the
     * connect result once and then clears it.
     */
    private boolean connecting;

    /**
     * Used both as the repeat delay of every poller and as the initial delay of the poller that
     * applyConfig starts.
     */
    private final long refreshIntervalMs = 5000L;
    /**
     * start recomputes this from the config, and togglePasswordProtection flips it. It decides
     * between the WPA-PSK and open branches in applyConfig.
     */
    private boolean hasPassword = true;
    private final String logTag = "HotspotPresenter";
    /**
     * Stays at -1 until start runs. Because -1 equals neither 1 nor 3, onOperateClicked does
     * nothing before start, and isApDisabled returns false.
     */
    private int apState = -1;

    /**
     * Only stores the collaborators; nothing is read from the system until start.
     */
    public HotspotPresenter(HotspotContract.View2 view, HotspotContract.Support support) {
        this.support = support;
        this.view = view;
    }

    @Override
    public void start() {
        // Both collaborators are needed on every path below, so a missing one makes start a no-op.
        if (this.support == null || this.view == null) {
            return;
        }

        // The config and the state are read fresh on every start, so a restarted screen reflects
        // changes made elsewhere.
        wifiConfig = support.getWifiApConfig();
        apState = support.getWifiApState();

        {
            if (wifiConfig != null) {
                view.setSsid(wifiConfig.SSID);
                view.setPassword(wifiConfig.preSharedKey);
                view.enableSsidInput();
                view.enablePasswordInput();
            }

            // Protection counts as on only when a config exists and its pre-shared key is
            // non-empty. A null config, or an empty key, gives open mode.
            hasPassword = (wifiConfig == null || TextUtils.isEmpty(wifiConfig.preSharedKey)) ? false : true;
            view.setSecurityEnabled(hasPassword);
            if (hasPassword) {
                view.showPasswordField();

                if (wifiConfig != null) {
                    view.setPassword(wifiConfig.preSharedKey);
                    view.enablePasswordInput();
                } else {
                    view.setPassword("");
                }
            } else {
                view.hidePasswordField();
                // Before the field is cleared for open mode, its text is kept in savedPassword so
                // that turning protection back on can restore it.
                savedPassword = view.readPassword();
                view.clearPasswordInput();
            }

            // Any state other than 3 takes this branch and returns. That includes -1, and 4, which
            // the support object returns when its read fails.
            if (apState != 3) {

                if (hasPassword) {
                    view.showSecuredIcon();
                } else {
                    view.showOpenIcon();
                }
                view.stopAnimation();
                view.showWifiOff();
                view.hideHeartAnim();
                view.showNetworkAvailable();

                // With a ready SIM the status is 2 and the heart animation runs. Without one the
                // status is 3, and the access-point info is hidden.
                if (support.isSimReady()) {
                    view.setApStatus(2);
                    view.startOperateHeartAnim();
                    view.showSimReadyState();
                } else {
                    view.setApStatus(3);
                    view.hideApInfo();
                    view.showNoSim();
                }

                view.refreshApUi();
                return;
            }

            if (apState == 3) {
                view.setApStatus(1);
                view.showApConnecting();

                if (hasPassword) {
                    view.showPasswordMode();
                } else {
                    view.showOpenIcon();
                }

                view.showConnecting();
                view.showApReady();
                view.hideApSettings();
                view.setPasswordSwitchEnabled(false);

                view.hideOperateHeart();
                view.showApOnOffRow();

                if (!support.isMobileDataAvailable()) {
                    view.showNetworkUnavailable();
                } else {
                    view.showNetworkAvailable();
                }

                // The count is reset to 0 before the first poll arrives.
                view.showConnectedDevices(0);
                // The first poll runs at once (initial delay 0), and each later one starts 5000 ms
                // after the previous run ends. Because of this, slow ARP probing lengthens the
                // cycle rather than overlapping it.
                scheduler = new ScheduledThreadPoolExecutor(1);
                scheduler.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the scheduler thread, because counting reads a file and probes
                        // each host, which can block for a long time.
                        final int count = support.countConnectedDevices();

                        // shutdownNow interrupts this thread; skipping the post stops a stale
                        // count from reaching the view.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        // The view is only touched on the main thread. It is checked again there
                        // because release may have set it to null while the runnable was queued.
                        support.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.showConnectedDevices(count);
                                }
                            }
                        });
                    }
                }, 0, refreshIntervalMs, TimeUnit.MILLISECONDS);
                return;
            }
        }

    }

    /**
     * Validates the input and then rewrites the system config. It returns early when there is no
     * SIM or when the SSID is empty. For a protected network it rejects passwords of 7 characters
     * or fewer; for example, "abcdefg" has length 7, so it shows "too short", valid stays false,
     * and nothing is enabled.
     */
    private void applyConfig(String ssid, String password) {
        if (support == null || !support.isSimReady()) {

            if (view != null) {
                view.showNoSim();
            }

            return;
        }

        if (TextUtils.isEmpty(ssid) && view != null) {
            view.showSsidEmpty();
            return;
        }

        // A fresh config is fetched and all five capability bit sets are cleared, so that
        // algorithms from the previous setup do not mix with the new ones.
        wifiConfig = support.getWifiApConfig();
        wifiConfig.SSID = ssid;
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();

        boolean valid = false;
        if (hasPassword) {
            if (TextUtils.isEmpty(password) || password.length() <= 7) {
                if (view != null) {
                    view.showPasswordTooShort();
                }
            } else {
                wifiConfig.preSharedKey = password;
                // Sets up WPA/WPA2 personal: open authentication, both RSN and WPA protocols, PSK
                // key management, and CCMP plus TKIP for both pairwise and group ciphers.
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                valid = true;
            }
        } else {
            if (!hasPassword) {
                // An open network uses no key management, a null pre-shared key and an empty WEP
                // slot 0.
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.preSharedKey = null;
                wifiConfig.wepKeys[0] = "";
                wifiConfig.wepTxKeyIndex = 0;
                valid = true;
            }
        }

        // Only a configuration that passed validation is applied; a rejected password leaves the
        // hotspot untouched.
        if (support != null && view != null) {
            if (valid) {
                view.showConnecting();

                view.setSsid(ssid);
                if (!hasPassword) {
                    view.showOpenIcon();
                    view.clearPasswordInput();
                } else {
                    view.showPasswordMode();
                    view.setPassword(password);
                }

                view.showApConnecting();
                // The toggle is unchecked here; onApStateChanged checks it again once the state
                // reaches 1 or 3.
                view.setToggleChecked(false);

                // Passing true makes the support object switch station Wi-Fi off before it enables
                // the access point.
                support.enableWifiAp(wifiConfig, true);
                view.showConnectedDevices(0);
                view.showApStarting();
                view.enableSwitch();
                view.clearPendingUpdates();

                Logger.debug(logTag, "removeHandlerMsgCallBg");
                view.stopOperateAnim();
                view.setPasswordSwitchEnabled(false);

                // 记录本次设置的ssid和密码
                savedSsid = ssid;
                // For an open network "" is stored, so a later toggle back to protection falls
                // back to the config's key.
                if (hasPassword) {
                    savedPassword = password;
                } else {
                    savedPassword = "";
                }

                // Starts after a 5 s delay, unlike the poller in start, giving the hotspot time to
                // come up; any scheduler made earlier is shut down first.
                if (scheduler != null) {
                    scheduler.shutdownNow();
                }
                scheduler = new ScheduledThreadPoolExecutor(1);
                scheduler.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        final int count = support.countConnectedDevices();

                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        support.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.showConnectedDevices(count);
                                }
                            }
                        });
                    }
                }, refreshIntervalMs, refreshIntervalMs, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Reverts the fields to the stored config, redraws the security icon for the current mode,
     * disables the access point, and stops the poller. Station Wi-Fi is turned back on later, by
     * the state-1 branch of onApStateChanged.
     */
    private void stopAp() {
        if (this.support == null || this.view == null) {
            return;
        }

        if (wifiConfig != null) {
            view.setSsid(wifiConfig.SSID);
        }
        {
            if (!view.isSsidEditable()) {
                view.stopAnimation();
            } else {
                view.disableSsidInput();
                view.enableSsidInput();
            }

            // The config is read again after the SSID has been set from the old copy, so the
            // password shown below comes from the latest config.
            wifiConfig = this.support.getWifiApConfig();

            if (hasPassword) {

                if (wifiConfig != null) {
                    view.setPassword(wifiConfig.preSharedKey);
                }

                if (!view.isPasswordEditable()) {
                    view.showSecuredIcon();
                } else {
                    view.disablePasswordInput();
                    view.enablePasswordInput();
                }
            } else {
                view.showOpenIcon();
            }
            // Keeps the security switch in step with hasPassword, which this method never changes.
            view.setSecurityEnabled(hasPassword);

            if (!support.isSimReady()) {

                view.showNoSim();
                view.hideApInfo();

            } else {
                view.showSimReadyState();
                view.refreshApUi();
            }

            view.setToggleChecked(false);
            // A null config with false turns the access point off; in that case the support object
            // does not touch station Wi-Fi.
            support.enableWifiAp(null, false);

            view.showApStopped();

            // The field is set to null so that release does not shut the same executor down a
            // second time.
            if (scheduler != null) {
                scheduler.shutdownNow();
                scheduler = null;
            }
        }
    }

    @Override
    public void onOperateClicked() {
        // When the hotspot is on, a click turns it off; when it is off, it reapplies the typed
        // SSID and password.
        if (apState == 3) {
            stopAp();
        } else if (apState == 1) {
            // An operate click in any state other than 1 or 3 is ignored.
            if (support.isSimReady()) {

                if (this.view != null) {
                    String ssid = view.readSsid();
                    String password = view.readPassword();
                    // Set before applyConfig so that the next transition to state 3 reports the
                    // connect result.
                    connecting = true;
                    applyConfig(ssid, password);
                }

            } else {

                view.showNoSimHint();
            }
        }
    }

    @Override
    public void release() {
        // The poller is stopped first so that no new UI runnables get queued. The support object's
        // handler is released next, which drops any runnables already queued; the view is detached
        // last.
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        wifiConfig = null;
        if (support != null) {
            support.releaseHandler();
            support = null;
        }
        view.detachView();
        view = null;
    }

    @Override
    public void onApStateChanged(int wifiApState) {
        // Broadcast values of 10 or more are brought down by 10, the same way readWifiApState does
        // it; for example, 13 becomes 3.
        if (wifiApState >= 10) {
            wifiApState = wifiApState - 10;
        }

        // Repeated broadcasts of the same state are ignored so the UI is not redrawn twice.
        // apState is updated even when the view is gone.
        if (apState == wifiApState) {
            return;
        }
        apState = wifiApState;
        Logger.debug(logTag, "" + apState);
        if (view == null) {
            return;
        }
        switch (wifiApState) {
            // Entering state 1 re-enables the password switch, turns station Wi-Fi back on if it
            // is off, and checks the toggle.
            case 1: {
                view.clearPendingUpdates();
                view.setPasswordSwitchEnabled(true);
                Logger.debug(logTag, "removeHandlerMsgCallBg");

                view.startOperateHeartAnim();

                view.showWifiOff();
                view.hideHeartAnim();
                view.showNetworkAvailable();

                support.enableWifi();
                view.setToggleChecked(true);
                Logger.debug(logTag, "showOperateHeartAnim");
            }
            break;

            case 3: {
                // Result code 1 means a protected connection and 2 means an open one. Because
                // connecting is cleared here, later transitions to 3 show no result.
                if (connecting) {
                    connecting = false;

                    if (hasPassword) {
                        view.showConnectResult(1);
                    } else {
                        view.showConnectResult(2);
                    }
                }

                view.showApScanning();
                view.showApReady();
                view.hideApSettings();

                view.clearPendingUpdates();
                view.setPasswordSwitchEnabled(false);
                Logger.debug(logTag, "removeHandlerMsgCallBg");

                view.startApScanAnim();

                view.hideOperateHeart();
                view.showApOnOffRow();
                view.setToggleChecked(true);

                {
                    if (!support.isMobileDataAvailable()) {
                        view.showNetworkUnavailable();
                    } else {
                        view.showNetworkAvailable();
                    }
                }

                Logger.debug(logTag, "showApScanAnim");
            }
            break;

            // Other states are only recorded in apState.
            default:
                break;
        }
    }

    @Override
    public void onNetworkChanged(NetworkInfo activeNetworkInfo) {
        // Network changes only matter while the access point is in state 3.
        if (apState != 3) {
            return;
        }

        // Only an available mobile network counts as available. A null network or any other type,
        // such as Wi-Fi, falls through to "unavailable".
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE && activeNetworkInfo.isAvailable()) {

            if (activeNetworkInfo.isAvailable()) {
                view.showNetworkAvailable();
            } else {
                view.showNetworkUnavailable();
            }

            Logger.debug(
                    logTag,
                    String.format(Locale.getDefault(),
                            "Available >> %b ," + "mIsConnected >> %b ," + "isConnectedOrConnecting >> %b ," + "isFailover >> %b ," + "isRoaming >> %b",
                            activeNetworkInfo.isAvailable() ,
                            activeNetworkInfo.isConnected() ,activeNetworkInfo.isConnectedOrConnecting() ,
                            activeNetworkInfo.isFailover() ,activeNetworkInfo.isRoaming())
            );
        } else {

            Logger.debug(logTag, "activeNetworkInfo == null");
            view.showNetworkUnavailable();

        }
    }

    @Override
    public void togglePasswordProtection() {
        if (view == null) {
            return;
        }

        // Flips the mode. Turning protection on restores a password in this order: the stashed
        // savedPassword, then the config's key, then "". Turning it off stashes the typed text
        // before clearing the field.
        hasPassword = !hasPassword;
        view.setSecurityEnabled(hasPassword);

        if (hasPassword) {

            view.showPasswordField();
            view.showSecuredIcon();
            if (view.isPasswordEditable()) {
                // The input is disabled while the text is replaced and enabled again afterwards.
                view.disablePasswordInput();
            }

            if (!TextUtils.isEmpty(savedPassword)) {

                view.setPassword(savedPassword);

            } else if (wifiConfig != null) {

                view.setPassword(wifiConfig.preSharedKey);

            } else {

                view.setPassword("");

            }

            view.enablePasswordInput();

        } else {

            view.showOpenIcon();
            view.hidePasswordField();
            Logger.debug(logTag , "isApPasswordEditFocusable >>" + view.isPasswordEditable());
            savedPassword = view.readPassword();
            view.clearPasswordInput();

        }
    }

    @Override
    public void restoreSsid() {
        // Fills the field back in only when it is empty and a config is cached; text the user
        // typed is never overwritten.
        if (TextUtils.isEmpty(view.readSsid()) && wifiConfig != null) {
            view.setSsid(wifiConfig.SSID);
        }
    }

    @Override
    public void restorePassword() {
        if (TextUtils.isEmpty(view.readPassword()) && wifiConfig != null) {
            view.setPassword(wifiConfig.preSharedKey);
        }
    }

    @Override
    public boolean isApDisabled() {
        // True only for state 1; the initial -1 and the failure value 4 both count as not
        // disabled.
        return apState == 1;
    }

    @Override
    public boolean canToggle() {
        // False after release, because support is null then. Otherwise it is true when there is no
        // ready SIM, or when the access point is in state 3.
        return support != null && (!support.isSimReady() || apState == 3);
    }
}
