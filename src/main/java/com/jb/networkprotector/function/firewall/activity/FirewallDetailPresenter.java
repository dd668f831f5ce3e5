/*
 * Drives the firewall detail page. The stored firewall state sets up the header, and a loader
 * gathers three days of traffic for every non-system app and splits the apps into a blocked group
 * and an unblocked group for the view. Taps on list rows edit blockedList in place, and
 * saveSelectionIfLoaded writes that list to the blacklist store. turnOnFirewall and
 * turnOffFirewall flip the shared on/off flag, start or stop LocalVPNService, post a
 * FirewallStatusChangedEvent and open the result page. Statistics events tagged with entrance and
 * tab codes are uploaded along the way.
 */
package com.jb.networkprotector.function.firewall.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.VpnService;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.function.fakefullscreen.FakeFullScreenManager;
import com.jb.networkprotector.function.firewall.service.LocalVPNService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppEntry;
import unnamed.AppTraffic;
import unnamed.AppTrafficRecord;
import unnamed.FirewallStatusChangedEvent;
import unnamed.Logger;
import unnamed.ReportEvent;
import unnamed.StatsUploader;

/**
 * Presenter for the firewall detail page. It builds the blocked and unblocked app groups on a
 * worker thread and hands them back through the main-thread handler. Once release() has run, every
 * entry point is a no-op because view, dataSource and handler are null.
 */
class FirewallDetailPresenter implements FirewallContract.AppListPresenter {

    /**
     * These three fields are volatile because the loading thread reads them while release() may
     * null them from another thread.
     */
    private volatile FirewallContract.FirewallMainView view;
    private volatile FirewallContract.AppListView dataSource;
    private volatile Handler handler;
    /**
     * Set to true only inside the runnable posted after a load finishes, on the handler's thread.
     * Until then loadIfNeeded starts a load and saveSelectionIfLoaded does not save.
     */
    private boolean dataLoaded;
    /**
     * The blocked group as the loader first built it. The view shows it, and saveSelection
     * compares against it to decide whether to report a change.
     */
    volatile ArrayList<AppTraffic> initialBlockedList;
    /**
     * Starts with the same AppTraffic objects as initialBlockedList and is then edited by
     * onChildClick; this is the list that gets persisted.
     */
    volatile ArrayList<AppTraffic> blockedList;

    /**
     * Counts the whitelisted entries met so far while building the default selection. It widens
     * the top-three window so that whitelisted apps do not use up slots.
     */
    private int pinnedCount;

    /**
     * With a null dataSource the handler stays null, so the loader and every method that checks
     * handler does nothing.
     */
    FirewallDetailPresenter(FirewallContract.FirewallMainView view, FirewallContract.AppListView dataSource) {
        this.view = view;
        this.dataSource = dataSource;
        if(dataSource!=null) handler = dataSource.getHandler();
        dataLoaded = false;
        initialBlockedList = new ArrayList<>();
        blockedList = new ArrayList<>();
    }

    /**
     * Reports the display event with entrance "1" when the firewall is on and "2" when it is off;
     * reportEvent also records that state as the tab.
     */
    @Override
    public void onNewIntent(Intent intent) {
        reportEvent(String.valueOf(dataSource.isFirewallOn() ? 1 : 2));
    }

    /**
     * dataLoaded stays false if the loader found no installed packages or was released before
     * posting, so a later call retries the whole load.
     */
    @Override
    public void loadIfNeeded() {
        if (!dataLoaded && view != null) {
            loadFirewallData();
        }
    }

    @Override
    public void saveSelectionIfLoaded() {
        // saveSelectionIfLoaded() persists the current selection; saveSelection needs both lists to be non-null.
        if(view!=null && dataSource!=null && dataLoaded)
            saveSelection();
    }

    /**
     * Pending posts are removed first so that the result runnable of an unfinished load is
     * dropped. Nulling the fields afterwards makes the loader thread and the guarded methods stop
     * at their null checks.
     */
    @Override
    public void release() {
        if(handler!=null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(initialBlockedList!=null) {
            initialBlockedList.clear();
            initialBlockedList = null;
        }
        if(blockedList!=null) {
            blockedList.clear();
            blockedList = null;
        }
        view = null;
        dataSource = null;
    }

    /**
     * This method is not guarded by dataLoaded, so calling it directly reloads even after a load
     * has finished; loadIfNeeded is the guarded path.
     */
    public void loadFirewallData() {
        if(view!=null && dataSource!=null) {
            // The header, switch and list styling follow the stored flag. When the firewall is on,
            // overscroll mode is 0 (View.OVER_SCROLL_ALWAYS). When it is off, the list gets bottom
            // padding from a dimension resource and mode 2 (View.OVER_SCROLL_NEVER).
            if(dataSource.isFirewallOn()) {
                view.setDetailTitle(R.string.firewall_detail_header_open_title);
                view.showMessage(R.string.firewall_detail_header_open_desc);
                view.setListBackground(R.drawable.firewall_detail_on_bg);
                view.setSwitchChecked(true);
                view.setListBottomPadding(0);
                view.setListOverScrollMode(0);
            }else {
                view.setDetailTitle(R.string.firewall_detail_header_close_title);
                view.showMessage(R.string.firewall_detail_header_close_desc);
                view.setListBackground(R.drawable.firewall_detail_off_bg);
                view.setSwitchChecked(false);
                view.setListBottomPadding((int) dataSource.getContext()
                    .getResources()
                    .getDimension(R.dimen.firewall_detail_black_list_padding_bottom));
                    view.setListOverScrollMode(2);
                }
                view.finishPage();


            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This runs off the main thread. Fields may be nulled by release() at any time,
                    // so each is read once and checked again before use.
                    final FirewallContract.AppListView source = dataSource;
                    if (source!=null && view != null && handler!=null) {
                        final List<PackageInfo> installedPackages = source.getInstalledPackages();
                        if (installedPackages != null && !installedPackages.isEmpty()) {
                            // The traffic window ends now and starts 3 × 24 × 3600 × 1000 =
                            // 259,200,000 ms, which is three days, earlier.
                            final Date start = new Date(System.currentTimeMillis() - 3L * 24L * 3600L * 1000L);
                            Date end = new Date(System.currentTimeMillis());
                            final ArrayList<AppTrafficRecord> trafficList = new ArrayList<AppTrafficRecord>();

                            // Only apps whose ApplicationInfo lacks FLAG_SYSTEM are kept; entries
                            // with no ApplicationInfo are skipped too.
                            for (PackageInfo installedPackage : installedPackages) {
                                if (installedPackage.applicationInfo != null
                                    && (installedPackage.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    if(dataSource!=null) {
                                        AppTrafficRecord record = source.queryTraffic(installedPackage.packageName, start, end);

                                        // When there is no stored traffic for an app, a record is
                                        // built with only package name, uid and label set, so the
                                        // app still appears in a group.
                                        if (record == null || TextUtils.isEmpty(record.packageName)) {
                                            record = new AppTrafficRecord();
                                            record.packageName = installedPackage.packageName;
                                            record.uid = installedPackage.applicationInfo.uid;
                                            record.label = source.getAppName(installedPackage.packageName);
                                        }

                                        // The entry whose package name equals this code's own root
                                        // package is left out of both groups.
                                        if (!record.packageName.equals("com.jb.networkprotector")) {
                                            trafficList.add(record);
                                        }
                                    }
                                }
                            }


                            // Stops without posting anything if release() ran during the traffic
                            // queries.
                            if (dataSource == null) return;
                            List<AppEntry> blackList = source.loadBlacklist();

                            final ArrayList<AppTraffic> unBlockedList = new ArrayList<AppTraffic>();
                            // A null or empty blacklist means there is no saved selection, so a
                            // default one is computed. Otherwise the saved blacklist decides each
                            // app's group.
                            if (blackList == null || blackList.size() <= 0) {
                                // Sorts by received plus sent bytes, largest first, so the blocked
                                // group built below is already in descending traffic order.
                                Collections.sort(trafficList, new UsageComparator());
                                Logger.log("BlackList", "\u9ed1\u540d\u5355\u4e3a\u7a7a\u7684\u903b\u8f91");
                                int size = trafficList.size();
                                //黑名单为空时，默认选中流量最大的前3个应用（白名单中的应用除外）
                                pinnedCount = 0;
                                // i counts every entry and pinnedCount counts the whitelisted ones
                                // seen so far, so i < 3 + pinnedCount holds for exactly the first
                                // three non-whitelisted entries. Example: for the order W, B, C,
                                // D, E with W whitelisted, pinnedCount is 1 from i=1 on. B, C and
                                // D (i=1..3) are blocked, and E is not because 4 < 4 fails.
                                for (int i = 0; i < size; i++) {
                                    AppTrafficRecord traffic = trafficList.get(i);
                                    AppTraffic appTraffic = new AppTraffic();
                                    appTraffic.packageName = traffic.packageName;
                                    appTraffic.uid = traffic.uid;
                                    appTraffic.appName = traffic.label;
                                    appTraffic.bytes = traffic.receivedBytes + traffic.sentBytes;
                                    List<String> systemWhiteList = getSystemWhiteList();

                                    // Whitelisted apps always go to the unblocked group, whatever
                                    // their traffic.
                                    if (systemWhiteList != null && systemWhiteList.size() > 0
                                        && systemWhiteList.contains(appTraffic.packageName)) {
                                        appTraffic.selected = false;
                                        unBlockedList.add(appTraffic);
                                        pinnedCount++;


                                    } else if (i < (3+pinnedCount)) {
                                        appTraffic.selected = true;
                                        // If release() has cleared the lists, the entry is dropped
                                        // and added to neither group.
                                        if(initialBlockedList==null || blockedList==null)
                                            continue;
                                        initialBlockedList.add(appTraffic);
                                        blockedList.add(appTraffic);
                                    } else {
                                        appTraffic.selected = false;
                                        unBlockedList.add(appTraffic);

                                    }

                                }

                            } else {
                                Logger.log("BlackList", "\u9ed1\u540d\u5355\u6709\u5185\u5bb9\u7684\u903b\u8f91");
                                // An app is blocked when some blacklist entry's label equals its
                                // package name. saveSelection writes package names into label, so
                                // the two sides match.
                                for (AppTrafficRecord trafficRecord : trafficList) {
                                    if (!TextUtils.isEmpty(trafficRecord.packageName)) {
                                        boolean isBlock = false;
                                        for (AppEntry appEntry : blackList) {
                                            if (!TextUtils.isEmpty(appEntry.label) && trafficRecord.packageName.equals(
                                                appEntry.label)) {
                                                isBlock = true;
                                                break;
                                            }
                                        }
                                        AppTraffic appTraffic = new AppTraffic();
                                        appTraffic.packageName = trafficRecord.packageName;
                                        appTraffic.uid = trafficRecord.uid;
                                        appTraffic.appName = trafficRecord.label;
                                        appTraffic.bytes = trafficRecord.receivedBytes + trafficRecord.sentBytes;
                                        appTraffic.selected = isBlock;

                                        if (isBlock) {
                                            if(initialBlockedList==null || blockedList==null)
                                                continue;
                                            initialBlockedList.add(appTraffic);
                                            blockedList.add(appTraffic);
                                        } else {
                                            unBlockedList.add(appTraffic);
                                        }
                                    }
                                }
                                // Both groups are sorted by bytes, largest first. The blocked
                                // group from the default branch needs no sort because trafficList
                                // was already ordered.
                                TrafficDescComparator comparator = new TrafficDescComparator();

                                if(initialBlockedList!=null && !initialBlockedList.isEmpty())
                                    Collections.sort(initialBlockedList, comparator);
                                if(unBlockedList!=null && !unBlockedList.isEmpty())
                                    Collections.sort(unBlockedList, comparator);
                            }
                            // unBlockedList is a final local captured here, while
                            // initialBlockedList is read from the field when the runnable runs.
                            // Setting dataLoaded on this thread is what allows
                            // saveSelectionIfLoaded to persist afterwards.
                            if(handler!=null)
                                handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dataLoaded = true;
                                    if(view!=null) {
                                        view.showAppGroups(initialBlockedList, unBlockedList);
                                    }
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Builds a fresh list of package names on each call. Apps in it are never picked by the
     * default selection, but they can still be blocked by a saved blacklist or by a tap.
     */
    private List<String> getSystemWhiteList() {
        ArrayList<String> systemWhiteList = new ArrayList<String>();
        systemWhiteList.add("com.google.android.gms");
        systemWhiteList.add("com.facebook.katana");
        systemWhiteList.add("com.sec.android.inputmethod");
        systemWhiteList.add("com.sec.android.app.easylauncher");
        systemWhiteList.add("com.instagram.android");
        systemWhiteList.add("com.android.providers.userdictionary");
        systemWhiteList.add("com.nuance.swype.input");
        systemWhiteList.add("com.lge.launcher2");
        systemWhiteList.add("com.lge.easyhome");
        systemWhiteList.add("com.android.launcher3");
        systemWhiteList.add("com.skype.raider");
        systemWhiteList.add("com.android.inputmethod.latin");
        systemWhiteList.add("com.lge.email");
        systemWhiteList.add("com.lge.sizechangable.weather");
        systemWhiteList.add("com.android.launcher");
        systemWhiteList.add("com.emoji.coolkeyboard");
        systemWhiteList.add("com.lge.launcher3");
        systemWhiteList.add("com.htc.launcher");
        systemWhiteList.add("com.evrotia.alock");
        systemWhiteList.add("com.htc.sense.ime");
        systemWhiteList.add("com.gau.go.launcherex");
        systemWhiteList.add("com.gau.go.launcherex.gowidget.weatherwidget");
        systemWhiteList.add("com.tct.launcher");
        systemWhiteList.add("com.callpod.android_apps.keeper");
        systemWhiteList.add("jp.kyocera.kyocerahome.launcher");
        systemWhiteList.add("com.motorola.motlauncher");
        systemWhiteList.add("emoji.keyboard.emoticonkeyboard");
        systemWhiteList.add("com.facebook.lite");
        systemWhiteList.add("com.touchtype.swiftkey");
        systemWhiteList.add("com.ksmobile.launcher");
        systemWhiteList.add("com.cyanogenmod.trebuchet");
        systemWhiteList.add("com.qisiemoji.inputmethod");
        systemWhiteList.add("com.dotc.ime.latin.flash");
        systemWhiteList.add("com.apusapps.launcher");
        systemWhiteList.add("com.zoodles.kidmode");
        systemWhiteList.add("com.emoji.keyboard.touchpal");
        systemWhiteList.add("com.sec.android.app.kidshome");
        systemWhiteList.add("com.android.stk2");
        systemWhiteList.add("com.zte.milauncher");
        systemWhiteList.add("com.jb.gokeyboardpro");
        systemWhiteList.add("com.jrdcom.launcher");
        systemWhiteList.add("com.bitstrips.imoji");
        systemWhiteList.add("com.facebook.orca");
        systemWhiteList.add("com.twitter.android");
        systemWhiteList.add("com.skype.rover");
        systemWhiteList.add("com.linkedin.android");
        systemWhiteList.add("com.devicebee.linkedinChat");
        systemWhiteList.add("com.instagram.android");
        systemWhiteList.add("com.whatsapp");
        systemWhiteList.add("com.thirtymatches.vineflow");
        systemWhiteList.add("com.snapchat.android");
        systemWhiteList.add("google+");
        systemWhiteList.add("com.tencent.mm");
        systemWhiteList.add("jp.naver.line.android");
        systemWhiteList.add("com.tencent.mobileqq");
        return systemWhiteList;
    }


    @Override
    public void closePage(boolean isEnabled) {
        if(view!=null) {
            // "2" means enabled and "1" means disabled; onCloseSystemDialogs() reports "3".
            reportExitEvent(isEnabled ? "2" : "1");
            view.exitPage();
        }
    }

    /**
     * Unlike closePage, this only reports: it neither checks the view first nor exits the page.
     * reportExitEvent still skips the upload once release() has run.
     */
    @Override
    public void onCloseSystemDialogs() {
        reportExitEvent("3");
    }

    /**
     * reportCloseEvent runs before the flag changes, so its tab records the state before the
     * switch. VpnService.prepare returns an Intent when the user must still grant VPN consent and
     * null when consent already exists. In the null case, onActivityResult(15, -1, null) is called
     * directly, and -1 is Activity.RESULT_OK, so both paths end in the same enable code.
     */
    @Override
    public void turnOnFirewall() {
        if(view!=null && dataSource!=null) {
            reportCloseEvent();

            Intent intent = VpnService.prepare(dataSource.getContext());
            if (intent != null) {
                view.startActivityForResult2(intent, 15);
            } else {
                onActivityResult(15, -1, null);
            }
        }
    }

    /**
     * The steps run in order: stop LocalVPNService, clear the flag, post
     * FirewallStatusChangedEvent, open the result page, exit. The flag therefore already holds
     * false when the event is posted and the result page opens.
     */
    @Override
    public void turnOffFirewall() {
        if (view != null && dataSource != null && handler!=null) {
            reportCloseEvent();
            view.stopServiceByClass(LocalVPNService.class);
            dataSource.setFirewallOn(false);
            EventBus eventBus = dataSource.getEventBus();
            if(eventBus!=null)
                eventBus.post(new FirewallStatusChangedEvent());
            view.startActivity2(FirewallStatusChangeResultActivity.class);
            view.exitPage();

        }
    }

    /**
     * The view parameter is the tapped row and shadows the field, so the presenter's view is
     * reached through this.view. Membership in blockedList is checked by package name, not by
     * object identity.
     */
    @Override
    public void onChildClick(ExpandableListView parent, View view, int group, int child) {
        if(this.view!=null && dataSource!=null && handler!=null) {
            ExpandableListAdapter adapter = parent.getExpandableListAdapter();
            AppTraffic item = (AppTraffic) adapter.getChild(group, child);
            if (item == null || TextUtils.isEmpty(item.packageName)) return;

            boolean dataChanged = false;
            boolean contains = false;
            int index = 0;
            for (int n=0, size=blockedList.size(); n<size; n++) {
                AppTraffic entry = blockedList.get(n);
                if (entry != null && !TextUtils.isEmpty(entry.packageName) && entry.packageName.equals(item.packageName)) {
                    contains = true;
                    index = n;
                    break;
                }
            }

            if (contains) {
                // Removing the last blocked app is refused; the selection stays unchanged and a
                // toast says at least one app must stay blocked.
                if (blockedList.size() != 1) {
                    blockedList.remove(index);
                    dataChanged = true;
                }
            } else {
                blockedList.add(item);
                dataChanged = true;
            }

            // selected is toggled on the object taken from the adapter, and then the view is asked
            // to redraw the tapped row.
            if (dataChanged) {
                item.selected = !item.selected;
                this.view.changeItemSelectedState(view);

            } else {
                this.view.showKeepOneToast();
            }
        }
    }

    /**
     * Only request code 15 with RESULT_OK enables the firewall; a refused consent or any other
     * request leaves the flag unchanged. The flag is set before LocalVPNService starts and before
     * the event and result page, the same order turnOffFirewall uses.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(this.view!=null && dataSource!=null && handler!=null) {
            if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
                dataSource.setFirewallOn(true);
                Intent intent = new Intent(dataSource.getContext(), LocalVPNService.class);
                dataSource.getContext().startService(intent);
                EventBus eventBus = dataSource.getEventBus();
                if(eventBus!=null)
                    eventBus.post(new FirewallStatusChangedEvent());
                view.startActivity2(FirewallStatusChangeResultActivity.class);
                //进入开启成功页面
                view.exitPage();
                FakeFullScreenManager.getInstance().showAd(true, 113);
            }
        }
    }

    /**
     * Orders records by receivedBytes + sentBytes, largest first, by comparing b's total to a's.
     * Example: totals of 100 for a and 50 for b give Long(50).compareTo(100) < 0, so a sorts
     * before b.
     */
    private static class UsageComparator implements Comparator<AppTrafficRecord> {
        public int compare(AppTrafficRecord a, AppTrafficRecord b) {
            return compareByUsage(a, b);
        }

        public int compareByUsage(AppTrafficRecord a, AppTrafficRecord b) {
            return ((Long) (b.receivedBytes + b.sentBytes)).compareTo(a.receivedBytes + a.sentBytes);
        }
    }

    /**
     * Same descending order as UsageComparator, applied to the precomputed bytes field of
     * AppTraffic.
     */
    private static class TrafficDescComparator implements Comparator<AppTraffic> {
        public int compare(AppTraffic a, AppTraffic b) {
            return compareByTraffic(a, b);
        }

        public int compareByTraffic(AppTraffic a, AppTraffic b) {
            return ((Long) b.bytes).compareTo(a.bytes);
        }
    }
    /**
     * Writes blockedList to the blacklist store as label = package name and count = uid. Throws if
     * release() has already nulled the lists.
     */
    private void saveSelection() {
        final ArrayList<AppEntry> appList = new ArrayList<AppEntry>();
        for (AppTraffic appTraffic : blockedList) {
            AppEntry appEntry = new AppEntry();
            appEntry.label = appTraffic.packageName;
            appEntry.count = appTraffic.uid;
            appList.add(appEntry);
        }

        // A change is reported when the sizes differ or, with equal sizes, when some package in
        // blockedList is missing from initialBlockedList. For example, initial {A, B} and current
        // {A, C} differ at C. The blacklist is saved whether or not anything changed.
        boolean changed = false;
        if (blockedList.size() != initialBlockedList.size()) {
            changed = true;
        } else {
            int size1 = blockedList.size();
            int size2 = initialBlockedList.size();

            loop1:
            for (int n1 = 0; n1 < size1; n1++) {
                AppTraffic appTraffic = blockedList.get(n1);
                boolean contains = false;

                for (int n2 = 0; n2 < size2; n2++) {
                    AppTraffic appTraffic2 = initialBlockedList.get(n2);
                    if (appTraffic2.packageName.equals(appTraffic.packageName)) {
                        contains = true;
                        break;
                    }
                }

                if (!contains) {
                    changed = true;
                    break loop1;
                }
            }
        }

        if (changed) {
            reportOperateEvent();
        }

        dataSource.saveBlacklist(appList);
    }
    /**
     * Uploads the display event with the given entrance and tab "1" when the firewall is on, "2"
     * when it is off; nothing is sent after release().
     */
    private void reportEvent(String entrance){
        if(view!=null && dataSource!=null){
            ReportEvent reportEvent=ReportEvent.create();
            reportEvent.operateId="f000_wall_zhanshi";
            reportEvent.entrance=entrance;
            reportEvent.tab=dataSource.isFirewallOn()?"1":"2";
            StatsUploader.upload101(reportEvent);
        }
    }
    /**
     * The tab holds the firewall state at the moment of the call, "1" for on and "2" for off.
     */
    private void reportCloseEvent(){
        if(this.view!=null && dataSource!=null){
            ReportEvent reportEvent=ReportEvent.create();
            reportEvent.operateId="c000_wall_close";
            reportEvent.tab=dataSource.isFirewallOn()?"1":"2";
            StatsUploader.upload101(reportEvent);
        }
    }
    /**
     * saveSelection sends this only when the blocked set differs from the one first loaded.
     */
    private void reportOperateEvent(){
        if(this.view!=null && dataSource!=null){
            ReportEvent reportEvent=ReportEvent.create();
            reportEvent.operateId="c000_wall_caozuo";
            StatsUploader.upload101(reportEvent);
        }
    }
    /**
     * Carries only the entrance; no tab is set for this event.
     */
    private void reportExitEvent(String entrance){
        if(this.view!=null && dataSource!=null){
            ReportEvent reportEvent=ReportEvent.create();
            reportEvent.operateId="f000_wall_exit";
            reportEvent.entrance=entrance;
            StatsUploader.upload101(reportEvent);
        }
    }
}
