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
    interface VpnView {
        void setLoading(boolean start);
        void showIdle();
        void showDisconnecting();
        void showDisconnected();
        void showConnecting();
        void showConnectTime(long startTime);
        void showConnected();
        void showLoading();
        void showRewardAd(AdSlot adSlot);
        void showUsageHint();
        void showReconnecting();
        void showFirstOpenTip();
        void showRemainingTime(long unused);
        void showError(String country);
        void showStatusMessage(String statusDesc);
        void showHomeAd(AdSlot homeAd);
        void showVpnInfo(String operatorInitial, String carrierId, String chooseId);
        void showDetail();
        void showTrafficStats(long connectTime, String downloadSpeed, String usedData, String savedData, String ip);
        void showNotConnected();
        void showIdleHint();
        void showConnectedDetail();
        void showIntegral(int integral);
        void hideLoading();
        void showUsageData(float freeData, String freeDataUnit, long nextExchangeTime);
        void showUsageError(String errorMessage);
        void showUsageEmpty(String nextGetFreeDataTip);
        void showConnectAd(AdSlot dayCheckAd);
        void showCheckinResult(DailyCheckinBean freeData);
    }

    interface VpnPresenter {
        void handleIntent(Intent intent);
        void onResume();
        void onPause();
        void onDestroy();
        void onActivityResult(int requestCode, int resultCode, Intent data);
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

    interface VpnEnvironment {
        Context getContext();
        Application getApplication();
        boolean isNetworkAvailable();
    }
}
