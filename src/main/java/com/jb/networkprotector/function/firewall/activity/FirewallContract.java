package com.jb.networkprotector.function.firewall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppEntry;
import unnamed.AppTraffic;
import unnamed.AppTrafficRecord;

/**
 * Contracts of the firewall screen
 */
public class FirewallContract {
    /**
     * Firewall main screen
     */
    interface FirewallMainView {
        /**
         * Set title
         *
         * @param resId String resource id
         */
        void setDetailTitle(int resId);

        /**
         * Start an activity for a result
         *
         * @param intent Intent
         * @param code   Request code
         */
        void startActivityForResult2(Intent intent, int code);

        /**
         * Open the specified class
         *
         * @param cls class object
         */
        void startActivity2(Class<?> cls);

        /**
         * Setting switch state
         *
         * @param on On/off state
         */
        void setSwitchChecked(boolean on);

        /**
         * Show application lists
         *
         * @param apps  APP list
         * @param apps2 APP list
         */
        void showAppGroups(ArrayList<AppTraffic> apps, ArrayList<AppTraffic> apps2);

        /**
         * Change selected item status View
         *
         * @param view View
         */
        void changeItemSelectedState(View view);

        /**
         * Message prompt
         *
         * @param message Message prompt content (string resource ID)
         */
        void showMessage(int message);

        /**
         * Page closed
         */
        void finishPage();

        /**
         * Check whether the specified activity is running
         *
         * @param cls The activity class to check
         * @return Whether it is running
         */
        boolean isActivityRunning(Class<?> cls);

        /**
         * Display message dialog
         *
         * @param message Message prompt (String resource id)
         */
        void showDialogMessage(int message);

        /**
         * Show Toast
         *
         * @param message Message prompt (String resource id)
         */
        void showToast(int message);

        /**
         * Show Progress
         */
        void showProgress();

        /**
         * Hide Progress
         */
        void hideProgress();

        /**
         * Show Error State
         *
         * @param resId Prompt message (string resource ID)
         */
        void showError(int resId);
    }

    /**
     * Block list page
     */
    interface AppListView {
        /**
         * Application list
         *
         * @param apps APP list
         */
        void showApps(List<AppEntry> apps);

        /**
         * Query the traffic of a package in a date range
         *
         * @param packageName Package name
         * @param startDate   Statistical start date
         * @param endDate     Statistical end date
         * @return Traffic statistics information
         */
        AppTrafficRecord queryTraffic(String packageName, Date startDate, Date endDate);

        /**
         * App name of a package
         *
         * @param packageName Package name
         * @return App name
         */
        String getAppName(String packageName);

        /**
         * Installed packages
         *
         * @return Package info list
         */
        List<PackageInfo> getInstalledPackages();

        /**
         * handler
         *
         * @return handler
         */
        Handler getHandler();

        /**
         * eventBus
         *
         * @return eventBus
         */
        EventBus getEventBus();

        /**
         * context
         *
         * @return context
         */
        Context getContext();

        /**
         * Filter flag of the app list, read and set through this view.
         */
        boolean isFilterEnabled();

        void setRefreshing(boolean enabled);

        /**
         * Returns the entries the view currently holds, as last passed to showApps.
         */
        List<AppEntry> getAppList();
    }

    /**
     * Presenter driven by the app list page. The page forwards its lifecycle and user actions
     * here.
     */
    interface AppListPresenter {
        /**
         * Called when the page receives a new intent while it is already open.
         */
        void onNewIntent(Intent intent);

        /**
         * Called once to begin loading, before resume.
         */
        void start2();

        /**
         * resume and pause mirror the page's own lifecycle callbacks.
         */
        void resume();

        void pause();

        /**
         * Selects every entry in the list.
         */
        void selectAll();

        /**
         * Stores the current selection.
         */
        void save();

        /**
         * isBack tells apart the system back key from other close actions, like onSwitchChanged on
         * the record screen.
         */
        void closePage(boolean isBack);

        /**
         * Reloads the list data.
         */
        void refresh();

        /**
         * Result of a page started by this module
         *
         * @param requestCode Request code
         * @param resultCode  Result code
         * @param data        Return data
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Child item click callback
         *
         * @param parent            List
         * @param v                 View
         * @param groupPosition     Group position
         * @param childPosition     Item position in the group
         */
        void onChildClick(ExpandableListView parent, View v, int groupPosition,
                          int childPosition);
    }
}
