/*
 * Presents the firewall's block records as a list. onLoadData turns each TrafficSummary into an
 * ItemInfo and shows either the list or an empty state. A row click loads the app's size, then
 * builds an AppInfo and posts it to the main-looper handler for the detail view. Whitelist edits
 * go straight to AppUtils2, and start, close and switch actions upload statistics events. There is
 * no release step, so view and dataSource stay set for the presenter's whole lifetime.
 */
package com.jb.networkprotector.function.firewall.activity;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.jb.networkprotector.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo;
import unnamed.AppUtils2;
import unnamed.ItemInfo;
import unnamed.ReportEvent;
import unnamed.StatsUploader;
import unnamed.AppSizeLoader;
import unnamed.TrafficSummary;

class FirewallListPresenterImpl implements FirewallListContract.ListPresenter{

    private FirewallListContract.ListView2 view;
    private FirewallListContract.ListDataSource dataSource;
    private Handler handler;


    FirewallListPresenterImpl(FirewallListContract.ListView2 view, FirewallListContract.ListDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
        if (dataSource!=null)
            this.handler = dataSource.createHandler();
    }

    @Override
    public void onStart() {
        if(view!=null && dataSource!=null) reportPlayEvent();
    }

    /**
     * Runs entirely on the calling thread, including the DAO query and each label lookup. Each
     * record's date field is used as the package name: it becomes the title, is passed to
     * getAppLabel, and is later passed to getPackageInfo on click. iconResId receives totalCount.
     */
    @Override
    public void onLoadData() {
        if (view != null && dataSource != null) {
            ArrayList<ItemInfo> itemList = new ArrayList<>();
            List<TrafficSummary> items = dataSource.getItems();
            if (items != null) {
                for (TrafficSummary item : items) {
                    ItemInfo itemInfo = new ItemInfo();
                    itemInfo.title = item.date;
                    itemInfo.iconResId = item.totalCount;

                    String appName = dataSource.getAppLabel(item.date);
                    // A null or empty label falls back to the common_unknown string, so every row
                    // has detail text.
                    if (!TextUtils.isEmpty(appName)) {
                        itemInfo.detail = appName;
                    } else {
                        itemInfo.detail = dataSource.getContext().getString(R.string.common_unknown);
                    }

                    itemList.add(itemInfo);
                }
            }

            // A null or empty result shows the empty state and hint. Otherwise header, content and
            // list are shown in that order.
            if (itemList.size() > 0) {
                view.showHeader();
                view.showListContent();
                view.showAppList(itemList);
            } else {
                view.showEmptyState();
                view.showEmptyHint();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, int position) {
        if(parent!=null) {
            Adapter adapter = parent.getAdapter();
            final ItemInfo item = (ItemInfo) adapter.getItem(position);
            if (item == null) return;
            // The size arrives through a callback, after which the package info is read again; if
            // the package is gone, no detail is shown. The AppInfo is posted to the handler so
            // showAppDetail runs on the main thread, whichever thread delivers the callback.
            new AppSizeLoader(new AppSizeLoader.SizeCallback() {
                @Override
                public void onSizeLoaded(final long bytes) {
                    if(view!=null && dataSource!=null && handler!=null) {
                        final PackageInfo packageInfo = dataSource.getPackageInfo(item.title);
                        if (packageInfo != null) {
                            final AppInfo appInfo = new AppInfo();
                            appInfo.packageName = item.title;
                            appInfo.label = item.detail;
                            appInfo.bytes = bytes;
                            appInfo.time = packageInfo.firstInstallTime;
                            appInfo.summary = packageInfo.versionName;
                            // isSystem comes from AppUtils2 by package name, not from the flags in
                            // packageInfo.
                            appInfo.isSystem = AppUtils2.isSystemApp(item.title);
                            appInfo.icon = dataSource.getAppIcon(item.title);

                            handler.post(new Runnable() {
                                public void run() {
                                    view.showAppDetail(appInfo);
                                }
                            });
                        }
                    }
                }
            }).loadSize(dataSource.getContext(), item.title);
        }
    }

    /**
     * Empty package names are ignored. The whitelist change is left to AppUtils2, and nothing in
     * the view is refreshed here.
     */
    @Override
    public void onAddToWhiteList(String packageName) {
        if(dataSource!=null && view!=null) {
            if(TextUtils.isEmpty(packageName)) return;
            AppUtils2.addToWhiteList(dataSource.getContext(), packageName);
        }
    }

    @Override
    public void onRemoveFromWhiteList(String packageName) {
        if(dataSource!=null && view!=null) {
            if(TextUtils.isEmpty(packageName)) return;
            AppUtils2.removeFromWhiteList(dataSource.getContext(), packageName);
        }
    }

    @Override
    public void onCloseClicked() {
        if(this.view!=null && dataSource!=null){
            reportCloseEvent("3");
        }
    }

    /**
     * Reports entrance "2" when checked and "1" when unchecked, then finishes the page;
     * onCloseClicked reports "3" and leaves the page open.
     */
    @Override
    public void onSwitchChanged(boolean checked) {
        if(view!=null) {
            reportCloseEvent(checked ? "2":"1");
            view.finishPage();
        }
    }

    /**
     * Entrance "1" means block records exist and "2" means there are none. This method runs its
     * own getItems query, separate from onLoadData's.
     */
    private void reportPlayEvent(){
        if(view!=null && dataSource!=null){
            ReportEvent reportEvent=ReportEvent.create();
            reportEvent.operateId="f000_wall_play";
            List<TrafficSummary> list=dataSource.getItems();
            if(list!=null && list.size()>0){
                reportEvent.entrance="1";
            }else{
                reportEvent.entrance="2";
            }
            StatsUploader.upload101(reportEvent);
        }
    }
    private void reportCloseEvent(String entrance){
        if(this.view!=null && dataSource!=null){
            ReportEvent reportEvent=ReportEvent.create();
            reportEvent.operateId="f000_wall_guanbi";
            reportEvent.entrance=entrance;
            StatsUploader.upload101(reportEvent);
        }
    }
}
