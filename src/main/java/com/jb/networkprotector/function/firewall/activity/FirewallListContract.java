/*
 * Declares the three roles of the firewall record list screen. A presenter reacts to lifecycle,
 * clicks and the switch, a view is driven by it, and a data source supplies records, package info,
 * labels and icons. FirewallListPresenterImpl and FirewallListDataSourceImpl implement two of
 * these roles.
 */
package com.jb.networkprotector.function.firewall.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo;
import unnamed.ItemInfo;
import unnamed.TrafficSummary;

public class FirewallListContract {

    interface ListPresenter {
        void onStart();

        void onLoadData();

        /**
         * The presenter reads the clicked ItemInfo from the parent's adapter at this position.
         */
        void onItemClick(AdapterView parent, int position);

        void onAddToWhiteList(String packageName);

        void onRemoveFromWhiteList(String packageName);

        void onCloseClicked();

        void onSwitchChanged(boolean checked);
    }

    interface ListView2 {
        void showAppList(ArrayList<ItemInfo> trafficSummaries);

        void finishPage();

        void showEmptyState();

        void showEmptyHint();

        void showHeader();

        void showListContent();

        void showAppDetail(AppInfo data);
    }

    interface ListDataSource {
        Context getContext();

        /**
         * FirewallListPresenterImpl calls this once, in its constructor.
         */
        Handler createHandler();

        PackageInfo getPackageInfo(String packageName);

        List<TrafficSummary> getItems();

        String getAppLabel(String packageName);

        Drawable getAppIcon(String packageName);

    }
}
