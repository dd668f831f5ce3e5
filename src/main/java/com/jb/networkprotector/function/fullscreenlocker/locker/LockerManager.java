/*
 * Launches the lock screen activity each time the screen turns off, provided the device has a
 * network, the ad-block check does not block it, and the remote firewall config enables the
 * locker. init() creates the single instance, and its constructor registers the screen receiver on
 * the application. Screen-on broadcasts are received but ignored. NewLockerActivity's isForeground
 * flag keeps a second locker from starting while one is showing.
 */
package com.jb.networkprotector.function.fullscreenlocker.locker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.jb.networkprotector.SafeBroadcastReceiver;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.fullscreenlocker.NewLockerActivity;
import com.jb.networkprotector.manager.AppServices;
import com.evrotia.commerce.ad.AdSdkApi;

import unnamed.Logger;
import unnamed.RemoteConfigManager;
import unnamed.FirewallLockConfig;
import unnamed.ToolLockerAdBlockConfig;

/**
 * <锁屏管理类>
 */
public class LockerManager {
    private static LockerManager instance;

    /**
     * Later calls do nothing once the instance exists.
     */
    public static void init(){
        if(instance==null){
            instance=new LockerManager();
        }
    }
    private LockerManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // screenReceiver is set by a field initializer, so it is already built when this
        // constructor body runs.
        if (!screenReceiver.isRegistered()) {
            TheApplication.getInstance().registerReceiver(screenReceiver, filter);
        }
    }

    private SafeBroadcastReceiver screenReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Logger.debug("LockerManager:onReceive", "[context, intent]:" + "关屏");
                boolean isWifiConnected = isWifiConnected();
                boolean isMobileConnected = isMobileConnected();
                // With neither Wi-Fi nor mobile data, no locker is shown.
                if (!isWifiConnected && !isMobileConnected) {
                    Logger.debug("LockerManager:onReceive", "[context, intent]:" + "无网络");
                    Logger.debug("locker ad test", "无网络 不显示");
                    return;
                }
                ToolLockerAdBlockConfig toolLockConfig = RemoteConfigManager.getInstance().getToolLockConfig();
                boolean isBlock = AdSdkApi.isNoad(TheApplication.getAppContext());
                if (toolLockConfig != null) {
                    Logger.debug("locker ad test", "有屏蔽配置 配置结果为" + toolLockConfig.isToolLockerBlocked()  + "   ||  sdk判断结果为" + isBlock);

                    // With a config, blocking needs both the config flag and the SDK no-ad result:
                    // true and true blocks, while true and false does not. Without a config, the
                    // SDK result alone decides.
                    isBlock = toolLockConfig.isToolLockerBlocked() && isBlock;
                } else {
                    Logger.debug("locker ad test", "没有拿到配置或者配置为空, sdk判断结果为 " + isBlock);
                }
                if (isBlock) {
                      Logger.debug("locker ad test", "屏蔽判断结果为true 锁屏被屏蔽");
                    return;
                }

                FirewallLockConfig lockerConfig = RemoteConfigManager.getInstance().getFirewallConfig();
                // A missing firewall config counts as disabled.
                boolean isEnable =  lockerConfig!=null ? lockerConfig.isLockerEnabled() : false;
                if(!isEnable){
                    Logger.debug("locker ad test", "远程配置条件不满足 不显示");
                    Logger.debug("LockerManager:onReceive", "[context, intent]:" + "配置显示不展示");
                    return;
                }else{
                    Logger.debug("LockerManager:onReceive", "[context, intent]:" + "显示锁屏");
                }

                // Skips the launch while a locker activity is already alive.
                if(!NewLockerActivity.isForeground){
                    NewLockerActivity.start(TheApplication.getInstance());
                }
            }
        }
    };

    private boolean isMobileConnected() {
        NetworkInfo info = AppServices.getInstance().getSystemServices().getConnectivityManager().getActiveNetworkInfo();

        // Requires an active network that is connected and of mobile type.
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    private boolean isWifiConnected() {
        WifiManager mMainWifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
        ConnectivityManager connectivityManager = AppServices.getInstance().getSystemServices().getConnectivityManager();
        NetworkInfo info = null;
        // If either service is missing, the device counts as not on Wi-Fi.
        if (mMainWifiManager == null || connectivityManager == null) {
            return false;
        }
        info = connectivityManager.getActiveNetworkInfo();
        // Needs Wi-Fi to be enabled and the active network to be of Wi-Fi type.
        return (mMainWifiManager.isWifiEnabled() && info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregisters from the application only when the receiver is still registered.
        if (TheApplication.getInstance() != null && screenReceiver!=null && screenReceiver.isRegistered()) {
            TheApplication.getInstance().unregisterReceiver(screenReceiver);
        }
        super.finalize();
    }

}
