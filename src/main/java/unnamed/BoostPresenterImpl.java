/*
 * Drives a boost screen: attach starts a running-app scan, setShowSystemApps(true) lists the
 * scanned apps by traffic with recently boosted ones removed, and clean kills the enabled apps'
 * processes. detach must run first, because it creates the Handler, the apps list and the start
 * time that the later calls read, and it does so only when both view and store are set. getAppList
 * recomputes the selected size, app count and level on every call. showResult and clean report
 * through the store callback, and onDestroy cancels any delayed refresh.
 */
package unnamed;

import android.os.Handler;

import com.jb.networkprotector.R;
import com.jb.networkprotector.manager.AppServices;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class BoostPresenterImpl implements BoostContract.Presenter {
    private BoostContract.View2 view;
    private BoostContract.ScanResultCallback store;
    private Handler handler;
    private long startTime;
    private PhoneAppsManager model;
    private ArrayList<AppInfo2> apps;
    private int appCount;
    private int level;
    private long totalSize;
    private long selectedSize;
    private boolean autoBoost;

    public BoostPresenterImpl(BoostContract.View2 view, BoostContract.ScanResultCallback storeCallback) {
        this.view = view;
        this.store = storeCallback;
    }

    @Override
    public void detach() {
        // With either collaborator missing, nothing is set up, so handler and apps stay null.
        if (view != null && store != null) {
            handler = new Handler();
            startTime = System.currentTimeMillis();
            view.showLoading();
            view.showEmpty();
            view.hideLoading();
            apps = new ArrayList<>();
        }
    }

    @Override
    public void attach(PhoneAppsManager.ScanListener scanListener, PhoneAppsManager phoneAppsManager) {
        this.model = phoneAppsManager;
        this.model.scanRunningApps(scanListener);
    }

    @Override
    public void setShowSystemApps(boolean isSystem) {
        Logger.debug("NewOptimizePresenter:showQueryResult", "[isNeedBoost]:" + isSystem);

        // False means there is nothing to list, and the refresh is held until 1500 ms after
        // detach. A call 400 ms in posts it 1100 ms later, while a call 2000 ms in refreshes at
        // once.
        if (!isSystem) {
            long cost = System.currentTimeMillis() - startTime;
            if (cost < 1500) {
                if (handler != null)
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.refreshList();
                        }
                    }, 1500 - cost);
            } else {
                view.refreshList();
            }
            return;
        }

        // The list is refilled from the model on each call, so a repeated result replaces the list
        // rather than extending it.
        apps.clear();
        apps.addAll(model.getRunningApps());
        Collections.sort(apps, new ScoreComparator());
        // filterRecent removes entries from apps itself and returns that same list, so apps and
        // allApps are one object afterwards.
        ArrayList<AppInfo2> allApps = filterRecent(apps);

        if (allApps == null || allApps.isEmpty()) {
            view.refreshList();
            return;
        }

        formatSizes(allApps);
        totalSize = model.getTotalTraffic();
        selectedSize = model.getRunningTraffic();
        // The third argument is ten times the level, so level 5 gives 50.
        int newLevel = calcLevel(selectedSize, totalSize);
        if (OptimizeHelper.isAccessibilityEnabled()) {
            view.showIdle();
        } else {
            view.showCleaning();
        }

        view.showError();
        view.showAppList(allApps, newLevel, newLevel * 10);
    }

    /**
     * Apps without a boost record are kept. For the others it takes the later of the two boost
     * times and drops the app if that was less than a random 60,000 to 179,999 ms ago, with the
     * threshold drawn afresh for each app. An app boosted 50 s ago is always dropped, and one
     * boosted 200 s ago is always kept.
     */
    private ArrayList<AppInfo2> filterRecent(ArrayList<AppInfo2> backups) {
        if (backups == null || backups.isEmpty()) {
            return null;
        }
        NetBoostStore tracker = AppServices.getInstance().getNetBoostStore();
        ArrayList<AppInfo2> result = backups;
        Iterator<AppInfo2> iterator = result.iterator();
        while (iterator.hasNext()) {
            AppInfo2 info = iterator.next();
            AppBoostRecord record = tracker.getAppBoost(info.packageName);
            if (record == null) {
                continue;
            }

            long latest;
            if (record.commonBoostTime > record.powerBoostTime) {
                latest = record.commonBoostTime;
            } else {
                latest = record.powerBoostTime;
            }

            Logger.debug("NewPowerBoostView:dealTheBoostHistory", info.label + "[appRunningApps]:" + latest);
            long pass = System.currentTimeMillis() - latest;
            long expected = (new Random()).nextInt(2 * 60 * 1000) + 60 * 1000;

            if (pass < expected) {
                iterator.remove();
                Logger.debug("NewPowerBoostView::dealTheBoostHistory", "[appRunningApps]:" + info.label);
            }
        }
        return result;
    }

    @Override
    public void refresh() {
        model.clearListener();
        // The overlay check comes first: when any channel rule applies and overlay isn't allowed,
        // progress is hidden and accessibility is never consulted.
        if ((ChannelUtils.NEED_OVERLAY_CHECK || ChannelUtils.isOverlayRestrictedModel() || ChannelUtils.isOverlayRestrictedBrand() ||
                ChannelUtils.isOverlayRestrictedVersion()) && !OptimizeHelper.isOverlayAllowed()) {
            view.hideProgress();
        } else if (OptimizeHelper.isAccessibilityEnabled()) {
            if (autoBoost) {
                model.cleanCache();
            }
            view.showCleanDone();
        } else {
            view.showPermissionHint();
        }
    }

    @Override
    public void clean() {
        // The selection comes from getAppList, which also refreshes selectedSize, level and the
        // model's pending apps. When auto clean is on, the cache is cleaned before the processes
        // are killed.
        model.clearListener();
        List<String> selected = new ArrayList<>();
        List<AppInfo2> all = getAppList();
        for (AppInfo2 app : all) {
            if (app.enabled) {
                selected.add(app.packageName);
            }
        }
        if (autoBoost) {
            model.cleanCache();
        }
        model.killProcesses(selected);
        // getAppList runs again here and rebuilds the same enabled list for the store callback.
        store.onAppsScanned(getAppList(), true);
    }

    @Override
    public void showResult() {
        loadAd(101);
        // getAppList runs before showProgress so that the level and appCount passed there are
        // current.
        store.onAppsScanned(getAppList(), false);
        view.showProgress(level, appCount, 0);
    }

    /**
     * Binds the ad layout's views to a MoPub static native renderer and hands the resulting config
     * to AdManager2 for the given position.
     */
    private void loadAd(int position) {
        ViewBinder.Builder builder = new ViewBinder
                .Builder(R.layout.ad_twitter_layout)
                .iconImageId(R.id.iv_ad_icon)
                .mainImageId(R.id.iv_ad_cover)
                .titleId(R.id.tv_ad_title)
                .textId(R.id.tv_ad_desc)
                .callToActionId(R.id.btn_ad_download)
                .privacyInformationIconImageId(R.id.iv_ad_privacy);
        ViewBinder viewBinder = builder.build();
        MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(viewBinder);
        MoPubAdConfig config = new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(renderer, null));

        AdManager2.getInstance().loadAd(position,
                1, config, true);
    }

    @Override
    public List<AppInfo2> getAppList() {
        // A fresh list is built on each call. selectedSize restarts at zero and sums the enabled
        // apps' traffic, and the level is measured against the totalSize captured in
        // setShowSystemApps.
        List<AppInfo2> result = new ArrayList<AppInfo2>();
        selectedSize = 0;
        for (AppInfo2 info : apps) {
            if (info.enabled) {
                result.add(info);
                selectedSize += info.traffic;
            }
        }
        appCount = result.size();
        model.setPendingApps(result);

        level = calcLevel(selectedSize, totalSize);
        return result;
    }

    @Override
    public int getBoostPercent() {
        // Returns the level computed by the last getAppList call.
        return level;
    }

    @Override
    public boolean isAutoClean() {
        return autoBoost;
    }

    @Override
    public void setAutoClean(boolean autoClean) {
        autoBoost = autoClean;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops any pending delayed refresh so the view isn't touched after destroy; a later
            // setShowSystemApps(false) then refreshes nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void formatSizes(List<AppInfo2> apps) {
        if (apps == null || apps.size() == 0)
            return;

        for (AppInfo2 app : apps) {
            app.displayText = SizeFormatter.format(app.traffic);
        }
    }

    /**
     * @return level from 3 to 10, or 2 when sub is 0
     */
    private int calcLevel(long sub, long whole) {
        if (sub == 0) {
            return 2;
        }

        // A zero whole would divide by zero below, and a sub larger than whole is pinned to the
        // floor.
        if (whole == 0 || sub > whole) {
            return 3;
        }

        // Integer division: 40 of 100 gives 4000/100/8 = 5, 90 of 100 gives 11 capped to 10, and
        // 10 of 100 gives 1 raised to 3.
        long percent = sub * 100 / whole / 8;
        return (int) (percent > 10 ? 10 : (percent < 3 ? 3 : percent));
    }

    /**
     * Orders apps by descending traffic, and ties return 0, so the stable Collections.sort keeps
     * their scan order.
     */
    private class ScoreComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            AppInfo2 s0 = (AppInfo2) o1;
            AppInfo2 s1 = (AppInfo2) o2;
            if (s0.getTraffic() > s1.getTraffic()) {
                return -1;
            } else if (s0.getTraffic() == s1.getTraffic()) {
                return 0;
            } else {
                return 1;
            }
        }

    }
}
