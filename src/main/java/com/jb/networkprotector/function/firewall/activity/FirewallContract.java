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
         * Stop the service of the specified class
         *
         * @param cls The service class to stop
         * @return Whether it was running
         */
        boolean stopServiceByClass(Class<?> cls);

        /**
         * Set the list's over-scroll mode
         *
         * @param mode Over-scroll mode
         */
        void setListOverScrollMode(int mode);

        /**
         * Set the list's bottom padding
         *
         * @param padding Bottom padding in pixels
         */
        void setListBottomPadding(int padding);

        /**
         * Perform the default back action, which closes the page
         */
        void exitPage();

        /**
         * Toast that at least one app must stay blocked
         */
        void showKeepOneToast();

        /**
         * Set the background of the list area
         *
         * @param resId Background (drawable resource ID)
         */
        void setListBackground(int resId);
    }

    /**
     * Block list page
     */
    interface AppListView {
        /**
         * Replace the stored blacklist
         *
         * @param apps APP list
         */
        void saveBlacklist(List<AppEntry> apps);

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
         * Firewall on/off flag, read and set through this view.
         */
        boolean isFirewallOn();

        void setFirewallOn(boolean enabled);

        /**
         * Returns the stored blacklist, as last passed to saveBlacklist.
         */
        List<AppEntry> loadBlacklist();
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
         * Begins loading, unless it has already loaded.
         */
        void loadIfNeeded();

        /**
         * saveSelectionIfLoaded is called from the page's onPause, and release from its onDestroy.
         */
        void saveSelectionIfLoaded();

        void release();

        /**
         * Turns the firewall on, asking for VPN consent first when needed.
         */
        void turnOnFirewall();

        /**
         * Turns the firewall off.
         */
        void turnOffFirewall();

        /**
         * isBack tells apart the system back key from other close actions, like onSwitchChanged on
         * the record screen.
         */
        void closePage(boolean isBack);

        /**
         * Called when system dialogs close (home key, recent apps); it only reports an exit event.
         */
        void onCloseSystemDialogs();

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
