package com.jb.networkprotector.function.vpn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import unnamed.AdSlot;
import unnamed.DailyCheckinBean;

/**
 * Contract of the VPN screen: the view, the presenter that drives the connection, data and
 * rewards, and the environment the presenter reads.
 */
public interface VpnContract {
    /**
     * Screen side of the VPN page. The presenter calls these to show a connection state, a dialog
     * or an ad, or to open another page.
     */
    interface VpnView {
        void setFreeDataLoading(boolean start);
        void showUnavailableState();
        void showNoNetworkState();
        void showDisconnected();
        void showConnecting();
        /**
         * startTime is when the connection began, so the view can show the time connected.
         */
        void showConnectedState(long startTime);
        void showConnectFailedState();
        void showNoTimeLeftState();
        void showRewardAd(AdSlot adSlot);
        void showNoNetworkDialog();
        void showConnectFailedDialog();
        void showFirstOpenTip();
        void showUnusedData(long unusedBytes);
        void showUnusedDataText(String text);
        void showStatusMessage(String statusDesc);
        void showHomeAd(AdSlot homeAd);
        void openServerSelect(String operatorInitial, String carrierId, String chooseId);
        void openIntegralWall();
        void showTrafficStats(long connectTime, String downloadSpeed, String usedData, String savedData, String ip);
        void openWifiSettings();
        void openAddAccountSettings();
        void closePage();
        void showIntegral(int integral);
        void openIntegralStore();
        void openFreeDataResult(float freeData, String freeDataUnit, long nextExchangeTime);
        void showFreeDataError(String errorMessage);
        void refreshFreeDataTip(String nextGetFreeDataTip);
        void showDayCheckAd(AdSlot dayCheckAd);
        /**
         * The check-in result bean is passed as is, for the view to read the granted data from.
         */
        void showCheckinResult(DailyCheckinBean freeData);
    }

    /**
     * Page lifecycle calls first, then one call per user action or dialog confirmation.
     */
    interface VpnPresenter {
        void handleIntent(Intent intent);
        void onResume();
        void onPause();
        void onDestroy();
        void onActivityResult(int requestCode, int resultCode, Intent data);
        /**
         * isConnecting comes from the view, which knows whether a connect is in progress when back
         * is pressed.
         */
        void onBack(boolean isConnecting);
        void onHomePressed();
        void onCoinClick();
        void onShieldClick();
        void onServerLocationClick();
        void onNoNetworkConfirmed();
        void onDisconnectConfirmed();
        void onDataClick();
        void onConnectFailedConfirmed();
        void onGetFreeDataClick();
        void onDayCheckClick(Activity activity, View bottomContentView);
    }

    /**
     * What the presenter reads from the platform: the contexts and whether a network is up.
     */
    interface VpnEnvironment {
        Context getContext();
        Application getApplication();
        boolean isNetworkAvailable();
    }
}
