package com.jb.networkprotector.function.hotspot2;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

/**
 * Contract of the hotspot screen: its view, the presenter and the WiFi access point control.
 */
public interface HotspotContract {
    /**
     * Implemented by the hotspot screen; the presenter drives it through these calls and reads the
     * typed SSID and password back.
     */
    interface HotspotView {
        void setSsid(String ssid);
        void setPassword(String password);
        void showConnectedCount(int count);
        void setPasswordSwitchSelected(boolean selected);
        void showNoSimcard();
        void showNoSimcardToast();
        void showPasswordHintToast();
        void showNameHintToast();
        void showNoTrafficState();
        void hideTipsContainer();
        String getSsid();
        String getPassword();
        Context getContext();
        void closeActivity();
        void fillInputs(String defaultSsid, String defaultPsd);
        void showPasswordVisible(String psd);
        void showPasswordHidden();
        void resetOperateState(boolean isSimReady);
        void showWorkingState(boolean isTraffic);
        void showOpeningState();
        void showClosingState();
    }

    /**
     * start and destroy bracket the presenter's work with the screen's life; calls after destroy
     * are outside that span.
     */
    interface HotspotPresenter {
        boolean isApDisabled();
        void start();
        void destroy();
        void onSwitchClicked(boolean isReport);
        void onRetryClicked();
        void onPasswordSwitchChanged(String customPassword);
        void onOperateClicked();
        void syncSsidFromAp();
        void syncPasswordFromAp();
    }

    /**
     * Device access the presenter goes through: access point config and state, switching it, the
     * connected-client count and SIM and WiFi checks.
     */
    interface WifiApControl {
        WifiConfiguration getApConfig();
        int getApState();
        /**
         * enable false switches the access point off; config gives the SSID and password used when
         * switching on.
         */
        boolean setApEnabled(WifiConfiguration config, boolean enable);
        void cancelCallbacks();
        void postToMain(Runnable runnable);
        int countArpClients();
        boolean isWifiConnected();
        boolean isSimReady();
    }
}
