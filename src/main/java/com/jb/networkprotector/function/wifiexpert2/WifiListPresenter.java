/*
 * Turns Wi-Fi scan callbacks from the model into a grouped, sorted list of network rows for the
 * view, and drives a staged connection-check display after a connection. startTask posts a delayed
 * setup that registers this presenter as the listener of a WifiExpertSupport model and starts the
 * model. From then on the model calls the listener methods, which rebuild the shared items list,
 * fill the per-BSSID safety and speed caches, and post view updates through model.postTaskDelayed.
 * User actions such as connecting, forgetting or changing a password are posted through
 * model.postTask and look up network ids and capabilities in the lists kept from the last
 * non-empty scan. release drops the view and model, after which the entry points that check them
 * do nothing.
 */
package com.jb.networkprotector.function.wifiexpert2;

import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IpUtils;
import unnamed.Logger;
import unnamed.StatsUploader;
import unnamed.Statistics101Bean;
import unnamed.WifiExpertItem;

public class WifiListPresenter implements WifiExpertContract.WifiPresenter, WifiExpertSupport.WifiExpertListener {
    /**
     * Saved configurations copied from the last non-empty scan callback. findNetworkId and the
     * connect methods match entries here by SSID wrapped in double quotes.
     */
    private List<WifiConfiguration> configuredNetworks;
    /**
     * Per-BSSID speed text from the model. An empty or missing entry makes the next scan ask the
     * model again; onStoredResultsChanged(false) clears it.
     */
    private Map<String, String> speedTextCache;
    /**
     * Set once the header for rows with no security type (state 3) has been added in the current
     * scan, so that group gets one header; reset at the start of each non-empty scan.
     */
    private boolean encryptedHeaderShown = false;
    /**
     * Stops startTask from posting its setup twice. It stays true after the setup runs and is
     * cleared only by release or stopTask.
     */
    private boolean loadPending = false;
    /**
     * Null after release; nearly every entry point checks it before use.
     */
    private WifiExpertContract.WifiOperator model;
    /**
     * Guards the single header of the state 2 group, whose title comes from getLockedGroupTitle.
     */
    private boolean openHeaderShown = false;
    /**
     * Guards the single header of the state 1 group of saved networks.
     */
    private boolean savedHeaderShown = false;
    /**
     * Results of the last non-empty scan, searched by SSID for capabilities when connecting with a
     * password.
     */
    private List<ScanResult> scanResults;
    /**
     * Per-BSSID safety level from 1 to 4, taken from the model's security flags or from the last
     * connection check. Entries live until onStoredResultsChanged(true) clears them.
     */
    private Map<String, Integer> safetyLevelCache;
    /**
     * Flat list of group headers and network rows, rebuilt on each non-empty scan and sorted in
     * place. The view receives this same list object, so later changes to it appear after
     * refreshWifiList.
     */
    private List<WifiExpertItem> items;
    /**
     * Null after release; posted tasks read the field when they run, not when they are posted.
     */
    private WifiExpertContract.WifiView view;

    public WifiListPresenter(WifiExpertContract.WifiView wifiView, WifiExpertContract.WifiOperator wifiOperator) {
        // The three lists are wrapped with Collections.synchronizedList, which synchronizes single
        // calls such as add, clear and contains; the two caches are plain HashMaps.
        this.scanResults = Collections.synchronizedList(new ArrayList<>());
        this.configuredNetworks = Collections.synchronizedList(new ArrayList<>());
        this.safetyLevelCache = new HashMap<>();
        this.speedTextCache = new HashMap<>();
        this.items = Collections.synchronizedList(new ArrayList<>());
        this.view = wifiView;
        this.model = wifiOperator;
    }

    @Override
    public void startTask() {
        // Setup is posted only with both view and model present and no setup pending; the 500 ms
        // delay defers receiver registration and model start.
        if (this.view != null && this.model != null && !this.loadPending) {
            this.loadPending = true;
            this.model.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean wifiHintNeeded;
                    boolean wifiEnabled = false;
                    // Checked again inside the task, since release may have run during the 500 ms
                    // wait.
                    if (WifiListPresenter.this.view != null && WifiListPresenter.this.model != null) {
                        // The listener is set before registerReceivers, so callbacks from the
                        // receivers already reach this presenter.
                        if (WifiListPresenter.this.model instanceof WifiExpertSupport) {
                            ((WifiExpertSupport) WifiListPresenter.this.model).setListener(WifiListPresenter.this);
                            ((WifiExpertSupport) WifiListPresenter.this.model).registerReceivers();
                        }
                        // When Wi-Fi is enabled, the hint check is skipped and the open container
                        // is shown.
                        if (WifiListPresenter.this.model.isWifiEnabled()) {
                            wifiEnabled = true;
                            wifiHintNeeded = false;
                        } else {
                            // The hint query runs only when Wi-Fi is off, so wifiHintNeeded is
                            // false whenever wifiEnabled is true.
                            wifiHintNeeded = WifiListPresenter.this.model.isWifiHintNeeded();
                        }
                        // initModel runs in every case, after the Wi-Fi state has been read.
                        WifiListPresenter.this.model.initModel();
                        // The view is read again after initModel before choosing which of the
                        // three view states to show.
                        if (WifiListPresenter.this.view != null) {
                            if (wifiEnabled) {
                                WifiListPresenter.this.view.showListContainer();
                            } else if (wifiHintNeeded) {
                                WifiListPresenter.this.view.showWithoutWifiHint();
                            } else {
                                WifiListPresenter.this.view.hideWithoutWifiHint();
                            }
                        }
                    }
                }
            }, 500);
        }
    }

    @Override
    public void release() {
        // Unlike stopTask, this also drops the view and model; the model's cache is cleared before
        // the reference goes.
        this.loadPending = false;
        this.view = null;
        if (this.model != null) {
            this.model.clearCache();
            this.model = null;
        }
    }

    /**
     * Walks configuredNetworks and returns the networkId of the first entry whose SSID equals the
     * given name in double quotes, or -1 if none matches. For example ssid Home matches a stored
     * SSID of "Home" with quotes.
     */
    private int findNetworkId(String ssid) {
        int networkId = -1;
        Iterator<WifiConfiguration> it = this.configuredNetworks.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            WifiConfiguration next = it.next();
            if (next.SSID != null && next.SSID.equals("\"" + ssid + "\"")) {
                networkId = next.networkId;
                break;
            }
        }
        return networkId;
    }

    /**
     * Maps a frequency in MHz to a band label. 2437 fails both tests and gives 2.4; 5180 passes
     * the second test and, being above 5000, gives 5.0. Values of 2400 or less, or exactly 5000,
     * use integer division before widening, so 5000 gives 5.0 and 1000 gives 1.0.
     */
    private float toBand(int frequency) {
        if (2400 >= frequency || frequency >= 5000) {
            return frequency > 5000 ? 5.0f : frequency / 1000;
        }
        return 2.4f;
    }

    @Override
    public void onWifiScanResult(List<ScanResult> results, List<WifiConfiguration> configurations, WifiInfo wifiInfo) {
        boolean noResults;
        boolean hasItems;
        String currentSsid;
        // Without a model the callback is ignored, and no view update is posted.
        if (this.model == null) {
            return;
        }
        // A null or empty result list takes the no-result path, which leaves items, the caches and
        // the stored lists from the previous scan untouched.
        if (results != null && results.size() != 0) {
            // Quotes are stripped from the connected SSID so it compares equal to the unquoted
            // ScanResult.SSID.
            currentSsid = (wifiInfo == null || wifiInfo.getSSID() == null) ? null : wifiInfo.getSSID().replace("\"", "");
            this.scanResults.clear();
            this.scanResults.addAll(results);
            // The stored configurations are replaced; a null argument leaves the list empty.
            this.configuredNetworks.clear();
            if (configurations != null) {
                this.configuredNetworks.addAll(configurations);
            }
            // Header flags are reset so each group gets one new header in the rebuilt list.
            this.openHeaderShown = false;
            this.encryptedHeaderShown = false;
            this.savedHeaderShown = false;
            this.items.clear();
            for (ScanResult scanResult : results) {
                String ssid = scanResult.SSID;
                String bssid = scanResult.BSSID;
                WifiExpertItem item = new WifiExpertItem();
                item.setSsid(ssid);
                // The row for the current SSID is marked as connected only once the supplicant
                // has completed association. Before that, the same SSID is marked as connecting
                // instead.
                if (!(currentSsid == null || !currentSsid.equals(ssid) || wifiInfo == null || wifiInfo.getSupplicantState() != SupplicantState.COMPLETED)) {
                    item.setConnected(true);
                } else if (currentSsid != null && currentSsid.equals(ssid)) {
                    item.setConnecting(true);
                }
                // A row already present by WifiExpertItem equality is skipped, and for it no cache
                // lookup or model query runs. The first row is never skipped because items was
                // just cleared.
                if (!this.items.contains(item)) {
                    // The safety level comes from the cache when the BSSID is non-empty and
                    // cached, otherwise from the model's flags, which are then cached. If the
                    // model returns null flags no level is set or cached, and the model is asked
                    // again on the next scan.
                    Integer cachedLevel = null;
                    if (!TextUtils.isEmpty(bssid)) {
                        cachedLevel = this.safetyLevelCache.get(bssid);
                    }
                    if (cachedLevel != null) {
                        item.setSafetyLevel(cachedLevel);
                    } else {
                        boolean[] securityFlags = this.model.getSecurityFlags(bssid);
                        if (securityFlags != null) {
                            // Flags are checked in order and the first false one decides: {true,
                            // false, true} gives 2, {false, false, false} gives 3, all true gives
                            // 4.
                            int level = 4;
                            if (!securityFlags[0]) {
                                level = 3;
                            } else if (!securityFlags[1]) {
                                level = 2;
                            } else if (!securityFlags[2]) {
                                level = 1;
                            }
                            if (!TextUtils.isEmpty(bssid)) {
                                this.safetyLevelCache.put(bssid, level);
                            }
                            item.setSafetyLevel(level);
                        }
                    }
                    String speedText = null;
                    if (!TextUtils.isEmpty(bssid)) {
                        speedText = this.speedTextCache.get(bssid);
                    }
                    // The model is asked whenever the cached text is empty, and its answer is
                    // stored even for a null or empty BSSID key, which HashMap accepts.
                    if (TextUtils.isEmpty(speedText)) {
                        speedText = this.model.getSpeedTextFor(bssid);
                        this.speedTextCache.put(bssid, speedText);
                    }
                    item.setSpeedText(speedText);
                    int signalBars = this.model.calculateSignalLevel(scanResult.level, 4);
                    item.setBand(toBand(scanResult.frequency));
                    // A null or empty security string marks an open network and puts the row in
                    // state 3; any other value leads to the saved or unsaved check below.
                    String security = IpUtils.getSecurityType(scanResult.capabilities, true);
                    item.setSecurityType(security);
                    item.setSignalBars(signalBars);
                    if (security == null || security.equals("")) {
                        item.setState(3);
                        if (!this.encryptedHeaderShown) {
                            WifiExpertItem header = new WifiExpertItem();
                            header.setHeaderTitle(this.model.getOpenGroupTitle());
                            header.setState(3);
                            this.encryptedHeaderShown = true;
                            this.items.add(header);
                        }
                        this.items.add(item);
                    } else {
                        // A secured network counts as saved when any configuration from this
                        // callback has its SSID in double quotes, giving state 1; otherwise it
                        // gets state 2.
                        boolean saved = false;
                        if (configurations != null) {
                            Iterator<WifiConfiguration> it = configurations.iterator();
                            while (it.hasNext()) {
                                WifiConfiguration next = it.next();
                                if (next.SSID != null && next.SSID.equals("\"" + ssid + "\"")) {
                                    saved = true;
                                    break;
                                }
                            }
                        }
                        if (saved) {
                            item.setState(1);
                            if (!this.savedHeaderShown) {
                                WifiExpertItem header = new WifiExpertItem();
                                header.setHeaderTitle(this.model.getSavedGroupTitle());
                                header.setState(1);
                                this.savedHeaderShown = true;
                                this.items.add(header);
                            }
                            this.items.add(item);
                        } else {
                            item.setState(2);
                            if (!this.openHeaderShown) {
                                WifiExpertItem header = new WifiExpertItem();
                                header.setHeaderTitle(this.model.getLockedGroupTitle());
                                header.setState(2);
                                this.openHeaderShown = true;
                                this.items.add(header);
                            }
                            this.items.add(item);
                        }
                    }
                }
            }
            // Sorting happens before counting; it only reorders, so the count of entries is
            // unchanged.
            updateList(this.items);
            // the list has networks only if it holds more entries than section headers
            int size = this.items.size();
            int headerCount = this.openHeaderShown ? 1 : 0;
            if (this.encryptedHeaderShown) {
                headerCount++;
            }
            // For example 5 entries with saved and locked headers give headerCount 1 plus 1, and 5
            // > 2 is true. Each header is added together with a row, so this is true whenever
            // results were non-empty.
            hasItems = size > (this.savedHeaderShown ? headerCount + 1 : headerCount);
            noResults = false;
        } else {
            noResults = true;
            currentSsid = null;
            hasItems = false;
        }
        // Values are copied into finals for the posted task, which runs through the model with no
        // delay.
        final boolean showNoResult = noResults;
        final String connectedSsid = currentSsid;
        final boolean showList = hasItems;
        this.model.postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                if (WifiListPresenter.this.view != null) {
                    if (showNoResult) {
                        WifiListPresenter.this.view.checkLocationPermission();
                        WifiListPresenter.this.view.showNoWifiScanResult();
                    } else {
                        // connectedSsid is the unquoted current SSID and may be null when wifiInfo
                        // or its SSID was null.
                        WifiListPresenter.this.view.showConnectionState(connectedSsid, WifiListPresenter.this.model.isOpenNetwork(), WifiListPresenter.this.model.isWifiEnabled());
                        if (!showList) {
                            WifiListPresenter.this.view.hideWifiList();
                        }
                    }
                    if (showList) {
                        // The live items list is passed, not a copy.
                        WifiListPresenter.this.view.showWifiList(WifiListPresenter.this.items);
                    }
                }
            }
        }, 0);
    }

    @Override
    public void updateList(List<WifiExpertItem> list) {
        // The list is sorted in place and the view is not notified here; callers show it through
        // showWifiList or refreshWifiList afterwards.
        if (list != null) {
            // higher score sorts first; saved networks outrank open ones, which outrank the rest
            Collections.sort(list, new Comparator<WifiExpertItem>() {
                @Override
                public int compare(WifiExpertItem first, WifiExpertItem second) {
                    // Worked scores use the signal bars s. A state 1 row scores s x 10000 (2
                    // becomes 20000), a state 3 row scores s x 100 (2 becomes 200), and any other
                    // row scores s (2 stays 2). Connected or connecting adds 5 and a group header
                    // adds 10, both before multiplying. For example, s = 2 for a group header in
                    // state 1 gives 120000.
                    int adjusted = 0;
                    int score1 = 0 + first.getSignalBars();
                    int score2 = second.getSignalBars() + 0;
                    // The +5 bonus goes only to first when both rows qualify, so two connected or
                    // connecting rows compare on their other scores alone.
                    if (first.isConnected() || first.isConnecting()) {
                        score1 += 5;
                    } else if (second.isConnected() || second.isConnecting()) {
                        score2 += 5;
                    }
                    if (first.isGroupHeader()) {
                        score1 += 10;
                    }
                    if (second.isGroupHeader()) {
                        score2 += 10;
                    }
                    if (first.getState() == 1) {
                        score1 *= 10000;
                    }
                    if (second.getState() == 1) {
                        score2 *= 10000;
                    }
                    if (first.getState() == 3) {
                        score1 *= 100;
                    }
                    // adjusted holds second's final score; score2 itself is not multiplied for
                    // state 3.
                    if (second.getState() == 3) {
                        adjusted = score2 * 100;
                    } else {
                        adjusted = score2;
                    }
                    // The result is second minus first, so the higher score sorts earlier. Scores
                    // stay far below the int range for small signal-bar values.
                    return adjusted - score1;
                }
            });
        }
    }

    @Override
    public void onConnected(boolean skipCheck) {
        if (this.view != null && this.model != null) {
            // Items are sorted first so the connected row moves up before any of the posted stages
            // run.
            updateList(this.items);
            // SSID, BSSID and the three check results are read once here, and every posted stage
            // uses these snapshots even if the model changes meanwhile.
            final String currentSsid = this.model.getCurrentSsid();
            final String currentBssid = this.model.getCurrentBssid();
            final boolean dnsOk = this.model.isDnsCheckPassed();
            final boolean arpOk = this.model.isArpCheckPassed();
            final boolean sslOk = this.model.isSslCheckPassed();
            // Without permission, or when the caller asks to skip the check, only one task is
            // posted: it refreshes the list if Wi-Fi is on and shows no network otherwise.
            if (!this.model.hasPermission() || skipCheck) {
                this.model.postTaskDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (WifiListPresenter.this.view == null || WifiListPresenter.this.model == null) {
                            return;
                        }
                        if (WifiListPresenter.this.model.isWifiEnabled()) {
                            WifiListPresenter.this.view.hideCheckContainer();
                            WifiListPresenter.this.view.hideSpeedContainer();
                            WifiListPresenter.this.view.refreshWifiList();
                            return;
                        }
                        WifiListPresenter.this.view.showNoNetwork();
                    }
                }, 0);
                return;
            }
            // Stages run at 0, 400, 800 and 1200 ms: start, DNS, SSL, then the result. Each later
            // stage checks again that Wi-Fi is enabled and falls back to "no network".
            this.model.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    if (WifiListPresenter.this.view == null || WifiListPresenter.this.model == null) {
                        return;
                    }
                    WifiListPresenter.this.view.showSpeedContainer();
                    WifiListPresenter.this.view.showArpChecking();
                    WifiListPresenter.this.view.showConnectedWifi(currentSsid);
                }
            }, 0);
            this.model.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    if (WifiListPresenter.this.view != null && WifiListPresenter.this.model != null) {
                        if (WifiListPresenter.this.model.isWifiEnabled()) {
                            WifiListPresenter.this.view.showDnsChecking();
                        } else {
                            WifiListPresenter.this.view.showNoNetwork();
                        }
                    }
                }
            }, 400);
            this.model.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    if (WifiListPresenter.this.view != null && WifiListPresenter.this.model != null) {
                        if (WifiListPresenter.this.model.isWifiEnabled()) {
                            WifiListPresenter.this.view.showSslChecking();
                        } else {
                            WifiListPresenter.this.view.showNoNetwork();
                        }
                    }
                }
            }, 800);
            this.model.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    if (WifiListPresenter.this.view != null && WifiListPresenter.this.model != null) {
                        if (WifiListPresenter.this.model.isWifiEnabled()) {
                            WifiListPresenter.this.view.hideCheckContainer();
                            WifiListPresenter.this.view.hideSpeedContainer();
                            // The first failing check sets the level: a failed DNS check gives 3,
                            // a failed ARP check gives 2, a failed SSL check gives 1, and all
                            // passed gives 4. This is the same scale the scan uses, so it
                            // overwrites the cached value for this BSSID.
                            int level = !dnsOk ? 3 : !arpOk ? 2 : !sslOk ? 1 : 4;
                            // The level is cached and the check results are saved to the model
                            // only when the BSSID is known.
                            if (currentBssid != null) {
                                WifiListPresenter.this.safetyLevelCache.put(currentBssid, level);
                            }
                            if (currentBssid != null) {
                                WifiListPresenter.this.model.saveSecurityChecks(currentBssid, dnsOk, arpOk, sslOk);
                            }
                            // Only the first row whose SSID equals the current SSID gets the new
                            // level; other rows with the same SSID keep theirs. The list is
                            // refreshed whether or not a row matched.
                            for (WifiExpertItem item : WifiListPresenter.this.items) {
                                if (currentSsid != null && item.getSsid() != null && item.getSsid().equals(currentSsid)) {
                                    item.setSafetyLevel(level);
                                    WifiListPresenter.this.view.refreshWifiList();
                                    return;
                                }
                            }
                            WifiListPresenter.this.view.refreshWifiList();
                            return;
                        }
                        WifiListPresenter.this.view.showNoNetwork();
                    }
                }
            }, 1200);
        }
    }

    @Override
    public void onWifiDisabling() {
        if (this.view != null && this.model != null) {
            // Items are sorted before the current SSID is read and posted to the view.
            updateList(this.items);
            final String ssid = this.model.getCurrentSsid();
            this.model.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    WifiListPresenter.this.view.showConnectedSsid(ssid);
                }
            }, 0);
        }
    }

    /**
     * This and the next few state callbacks each post one view call with no delay, and post
     * nothing once release has cleared the view or model.
     */
    @Override
    public void onConnecting() {
        if (this.view != null && this.model != null) {
            this.model.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    WifiListPresenter.this.view.showNoNetwork();
                }
            }, 0);
        }
    }

    @Override
    public void onDisconnected() {
        if (this.view != null && this.model != null) {
            this.model.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    WifiListPresenter.this.view.showWithoutConnection();
                }
            }, 0);
        }
    }

    @Override
    public void onWifiEnabling() {
        if (this.view != null && this.model != null) {
            this.model.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    WifiListPresenter.this.view.showListContainer();
                }
            }, 0);
        }
    }

    @Override
    public void onWifiEnabled() {
        if (this.view != null && this.model != null) {
            this.model.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    WifiListPresenter.this.view.showDisablingWifi();
                }
            }, 0);
        }
    }

    @Override
    public void onWifiDisabled() {
        if (this.view != null && this.model != null) {
            this.model.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    WifiListPresenter.this.view.showListContainer();
                }
            }, 0);
        }
    }

    @Override
    public void onAuthFailed(String ssid) {
        // An empty or null SSID is ignored completely: no view message and no removal.
        if (!TextUtils.isEmpty(ssid)) {
            if (!(this.view == null || this.model == null)) {
                // Quotes are stripped for both the view and the id lookup, so a quoted "Cafe"
                // becomes Cafe, and findNetworkId compares it again as "Cafe" with quotes.
                ssid = ssid.replace("\"", "");
                final String replace = ssid;
                this.model.postTaskDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WifiListPresenter.this.view.showPasswordError(replace);
                    }
                }, 0);
            }
            // When config changes are not blocked, the network is removed by its id (or -1 if
            // not saved) after an authentication failure.
            if (this.model != null && !this.model.isConfigChangeBlocked()) {
                // The removal runs directly on the caller's thread and does not need a view, only
                // a model.
                this.model.removeNetwork(findNetworkId(ssid));
            }
        }
    }

    @Override
    public void onConnectionStatus(final String status) {
        if (this.view != null && this.model != null) {
            this.model.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    WifiListPresenter.this.view.showCheckTips(status);
                }
            }, 0);
        }
    }

    @Override
    public void onSpeedUpdate(final String[] download, final String[] upload) {
        // Both arrays are read at indexes 0 and 1 when the task runs, so each needs at least two
        // entries; upload is set before download.
        if (this.view != null && download != null && upload != null && this.model != null) {
            this.model.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    WifiListPresenter.this.view.setUploadSpeed(upload[0], upload[1]);
                    WifiListPresenter.this.view.setDownloadSpeed(download[0], download[1]);
                }
            }, 0);
        }
    }

    @Override
    public void onStoredResultsChanged(boolean clearLevels) {
        // Only one cache is cleared per call: true clears the safety levels, and false clears the
        // per-BSSID speed texts.
        if (clearLevels && this.safetyLevelCache != null) {
            this.safetyLevelCache.clear();
        } else if (this.speedTextCache != null) {
            this.speedTextCache.clear();
        }
    }

    @Override
    public void onScanPermissionDenied() {
        // Called directly rather than posted, so the view call runs on the caller's thread.
        if (this.view != null) {
            this.view.showScanPermissionDenied();
        }
    }

    @Override
    public void stopTask() {
        // Clearing the flag lets a later startTask post its setup again, while the view and model
        // stay attached.
        this.loadPending = false;
        if (this.model != null) {
            this.model.resetWifi();
        }
    }

    @Override
    public void connectNetwork(final String ssid) {
        if (this.model != null) {
            // The network id is looked up when the task runs, from the configurations of the last
            // non-empty scan; an unsaved SSID passes -1.
            this.model.postTask(new Runnable() {
                @Override
                public void run() {
                    WifiListPresenter.this.model.enableNetwork(WifiListPresenter.this.findNetworkId(ssid));
                }
            });
        }
    }

    @Override
    public void cancelConnection() {
        if (this.model != null) {
            this.model.postTask(new Runnable() {
                @Override
                public void run() {
                    WifiListPresenter.this.model.disconnect();
                }
            });
        }
    }

    @Override
    public void forgetNetwork(final String ssid) {
        // With no model nothing happens and no tip is shown.
        if (this.model != null) {
            // When config changes are blocked, a tip is shown instead of queueing the removal.
            if (this.model.isConfigChangeBlocked()) {
                if (this.view != null) {
                    this.view.showForgetWifiDisabledTip();
                }
            } else {
                this.model.postTask(new Runnable() {
                    @Override
                    public void run() {
                        // As in connectNetwork, the id is resolved when the task runs and is -1
                        // for an SSID not found among the saved configurations.
                        WifiListPresenter.this.model.removeNetwork(WifiListPresenter.this.findNetworkId(ssid));
                    }
                });
            }
        }
    }

    @Override
    public boolean canChangePassword() {
        // No tip is shown when the model is missing, only when config changes are blocked.
        if (this.model == null) {
            return false;
        }
        // This returns false when there is no model or config changes are blocked, and shows a
        // tip in the blocked case.
        if (this.model.isConfigChangeBlocked()) {
            if (this.view != null) {
                this.view.showChangePasswordDisabledTip();
            }
            return false;
        }
        return true;
    }

    @Override
    public void connectWithPassword(final String ssid, final String password) {
        if (this.model != null) {
            this.model.postTask(new Runnable() {
                @Override
                public void run() {
                    // The configuration stays null for an unsaved network, so the model gets the
                    // SSID and password to build the connection itself.
                    WifiConfiguration wifiConfiguration = null;
                    String capabilities = null;
                    // the last matching configuration wins
                    for (WifiConfiguration candidate : WifiListPresenter.this.configuredNetworks) {
                        if (candidate.SSID != null && candidate.SSID.equals("\"" + ssid + "\"")) {
                            wifiConfiguration = candidate;
                        }
                    }
                    // Capabilities come from the last scan result with an equal SSID; a null ssid
                    // or no match leaves them null.
                    for (ScanResult scanResult : WifiListPresenter.this.scanResults) {
                        if (!(ssid == null || !ssid.equals(scanResult.SSID))) {
                            capabilities = scanResult.capabilities;
                        }
                    }
                    WifiListPresenter.this.model.connectConfigWithKey(wifiConfiguration, ssid, password, capabilities);
                }
            });
        }
    }

    @Override
    public void changePassword(final String ssid, final String password) {
        if (this.model != null) {
            this.model.postTask(new Runnable() {
                @Override
                public void run() {
                    // Same lookups as connectWithPassword, but connectConfig is not given the
                    // SSID, so for an unsaved network it receives a null configuration.
                    WifiConfiguration wifiConfiguration = null;
                    String capabilities = null;
                    // the last matching configuration wins
                    for (WifiConfiguration candidate : WifiListPresenter.this.configuredNetworks) {
                        if (candidate.SSID != null && candidate.SSID.equals("\"" + ssid + "\"")) {
                            wifiConfiguration = candidate;
                        }
                    }
                    for (ScanResult scanResult : WifiListPresenter.this.scanResults) {
                        if (!(ssid == null || !ssid.equals(scanResult.SSID))) {
                            capabilities = scanResult.capabilities;
                        }
                    }
                    WifiListPresenter.this.model.connectConfig(wifiConfiguration, password, capabilities);
                }
            });
        }
    }

    @Override
    public void refreshScan() {
        if (this.model != null) {
            // initModel runs directly on the caller's thread, with no delay and no view check.
            this.model.initModel();
        }
    }

    @Override
    public void connectOpenNetwork(final String ssid) {
        // An empty SSID is ignored.
        if (!TextUtils.isEmpty(ssid) && this.model != null) {
            this.model.postTask(new Runnable() {
                @Override
                public void run() {
                    WifiConfiguration wifiConfiguration = null;
                    // the last matching configuration wins
                    for (WifiConfiguration candidate : WifiListPresenter.this.configuredNetworks) {
                        if (candidate.SSID != null && candidate.SSID.equals("\"" + ssid + "\"")) {
                            wifiConfiguration = candidate;
                        }
                    }
                    // A saved network is enabled by its stored id; otherwise the model gets a null
                    // configuration with an empty password and empty capabilities.
                    if (wifiConfiguration != null) {
                        WifiListPresenter.this.model.enableNetwork(wifiConfiguration.networkId);
                    } else {
                        WifiListPresenter.this.model.connectConfigWithKey(null, ssid, "", "");
                    }
                }
            });
        }
    }

    @Override
    public void exitPage(boolean confirmed) {
        // The confirmed flag is not used; the view exits only while both view and model are
        // present.
        if (this.view != null && this.model != null) {
            this.view.exitPage();
        }
    }

    @Override
    public void turnOnWifi() {
        if (this.view != null && this.model != null) {
            // Enabling Wi-Fi is posted through the model, not run on the caller's thread.
            this.model.postTask(new Runnable() {
                @Override
                public void run() {
                    WifiListPresenter.this.model.enableWifi();
                }
            });
        }
        // The open event is reported even when the view or model is gone and Wi-Fi was not
        // turned on.
        reportOpenEvent();
    }

    /**
     * Builds a statistics record with a fixed operate id, uploads it, and logs the id under the
     * devlog tag; nothing here depends on the presenter's state.
     */
    private void reportOpenEvent() {
        Statistics101Bean create = Statistics101Bean.create();
        create.operateId = "c000_wifi_open";
        StatsUploader.upload101(create);
        Logger.d("devlog", "operateId>>" + create.operateId);
    }
}
