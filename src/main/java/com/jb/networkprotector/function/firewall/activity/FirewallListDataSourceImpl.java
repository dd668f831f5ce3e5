/*
 * Backs the firewall record list with Android and app services: block records from the VPN block
 * record DAO, and package info, labels and icons from PackageManager. It holds no state and looks
 * up its service on each call. Failed package lookups print the exception and return null.
 */
package com.jb.networkprotector.function.firewall.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;

import java.util.List;

import unnamed.TrafficSummary;

class FirewallListDataSourceImpl implements FirewallListContract.ListDataSource {
    @Override
    public Context getContext() {
        return TheApplication.getInstance();
    }

    /**
     * Builds a new main-looper Handler on each call; the presenter keeps the one it gets at
     * construction.
     */
    @Override
    public Handler createHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public PackageInfo getPackageInfo(String packageName) {
        PackageInfo packageInfo = null;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = TheApplication.getInstance().getPackageManager();
            try {
                packageInfo = pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    /**
     * Passes the current time in milliseconds as the cut-off, so records are read again on every
     * call; reportPlayEvent and onLoadData each make their own query.
     */
    @Override
    public List<TrafficSummary> getItems() {
        return AppServices.getInstance().getVpnBlockRecordDao().queryRecordsEndedBefore(System.currentTimeMillis());
    }

    /**
     * Unlike getPackageInfo and getAppIcon, this does not filter out an empty name first. A
     * missing package yields null, which the presenter shows as the unknown label.
     */
    @Override
    public String getAppLabel(String packageName) {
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

    @Override
    public Drawable getAppIcon(String packageName) {
        Drawable appIcon = null;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = TheApplication.getInstance().getPackageManager();
            try {
                appIcon = pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appIcon;
    }

}
