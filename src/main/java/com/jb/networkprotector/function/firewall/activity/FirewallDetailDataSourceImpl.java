/*
 * Supplies the firewall detail presenter with everything it needs from outside itself: the
 * application context, a main-looper handler, the on/off flag in ConfigStore, installed packages,
 * per-app traffic summaries from NetTrafficStore, app labels from PackageManager, and the
 * blacklist kept by VpnBlackListDao. It keeps no state of its own and looks up its backing service
 * on every call. Lookups that cannot be served return null instead of throwing, and the presenter
 * treats those nulls as empty data.
 */
package com.jb.networkprotector.function.firewall.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppEntry;
import unnamed.AppTrafficRecord;
import unnamed.AppUtils2;
import unnamed.NetTrafficStore;
import unnamed.VpnBlackListDao;

public class FirewallDetailDataSourceImpl implements FirewallContract.AppListView {
    @Override
    public Context getContext() {
        return TheApplication.getInstance();
    }

    /**
     * Each call builds a new Handler on the main looper. The presenter keeps the one it gets in
     * its constructor, because removeCallbacksAndMessages in release() only clears what was posted
     * through that same instance.
     */
    @Override
    public Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean isFirewallOn() {
        // "key_firewall_on" is the shared on/off flag. It is also read by
        // FirewallStatusDataSourceImpl and written by setFirewallOn.
        return ConfigStore.getInstance(TheApplication.getInstance())
            .getBoolean("key_firewall_on", false);
    }

    @Override
    public List<PackageInfo> getInstalledPackages() {
        return AppUtils2.getInstalledPackages(TheApplication.getInstance());
    }

    /**
     * Returns null when the package name is empty, either date is null, or no NetTrafficStore is
     * available; the presenter then builds a record by hand.
     */
    @Override
    public AppTrafficRecord queryTraffic(String packageName, Date start, Date end) {
        AppTrafficRecord record = null;
        if(!TextUtils.isEmpty(packageName) && start!=null && end!=null) {
            NetTrafficStore store = AppServices.getInstance().getNetTrafficStore();
            if(store!=null) {
                record = store.getTrafficSummary(packageName, start, end);
            }
        }
        return record;
    }

    /**
     * Returns null when PackageManager does not know the package; the exception is printed, not
     * rethrown.
     */
    @Override
    public String getAppName(String packageName) {
        String appName = null;
        PackageManager pm = TheApplication.getInstance().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            CharSequence label = packageInfo.applicationInfo.loadLabel(pm);
            appName = label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Returns null when the DAO is unavailable; the presenter treats null like an empty blacklist
     * and falls back to its default selection.
     */
    @Override
    public List<AppEntry> loadBlacklist() {
        List<AppEntry> appList = null;
        VpnBlackListDao vpnBlackListDao = AppServices.getInstance().getVpnBlackListDao();
        if(vpnBlackListDao != null)
            appList = vpnBlackListDao.queryAll();
        return appList;
    }

    @Override
    public void setFirewallOn(boolean enabled) {
        ConfigStore.getInstance(TheApplication.getInstance()).putBoolean("key_firewall_on", enabled);
    }

    /**
     * Does nothing when the DAO is unavailable.
     */
    @Override
    public void saveBlacklist(List<AppEntry> appList) {
        VpnBlackListDao vpnBlackListDao = AppServices.getInstance().getVpnBlackListDao();
        if(vpnBlackListDao != null)
            vpnBlackListDao.replaceAll(appList);
    }

    @Override
    public EventBus getEventBus() {
        return TheApplication.getEventBus();
    }


}
