/*
 * On each screen-on broadcast, asks FakeFullScreenManager for the position-103 ad. It does so only
 * for buy-channel users and only when the ad SDK's no-ad check is false; otherwise it logs and
 * returns.
 */
package com.jb.networkprotector.function.fakefullscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jb.networkprotector.TheApplication;
import com.evrotia.commerce.ad.AdSdkApi;

import unnamed.BuyChannelManager;
import unnamed.Logger;

/**
 * 接收屏幕打开的广播
 */
public class UserPresentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BuyChannelManager.getInstance().isBuyUser()) {
            Logger.log("buy_user_ad_block", "自然用户伪全屏广告已屏蔽");
            return;
        }
        if (AdSdkApi.isNoad(TheApplication.getAppContext())) {
            Logger.log("Ad_SDK_noad", "伪全屏广告已屏蔽");
            return;
        }
        // isBuyUser is passed as false, so showAd still applies the remote config and frequency
        // checks.
        FakeFullScreenManager.getInstance().showAd(false, 103);
    }
}
