package unnamed;

import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;

/**
 * Contract of the first hotspot screen: its view, the presenter and the platform support it uses.
 */
public interface HotspotContract {
    interface View2 {
        void setSsid(String ssid);
        void setPassword(String password);
        void disableSsidInput();
        void enableSsidInput();
        void disablePasswordInput();
        void enablePasswordInput();
        void stopOperateAnim();
        void showPasswordMode();
        void showOpenIcon();
        void enableSwitch();
        void detachView();
        void stopAnimation();
        void showSecuredIcon();
        void showConnectedDevices(int count);
        void showApOnOffRow();
        void setPasswordSwitchEnabled(boolean enabled);
        void hideHeartAnim();
        void setSecurityEnabled(boolean isOn);
        void showNoSim();
        void showNoSimHint();
        void showPasswordTooShort();
        void showSsidEmpty();
        void startOperateHeartAnim();
        void startApScanAnim();
        void clearPendingUpdates();
        void showApConnecting();
        void hideOperateHeart();
        void hideApInfo();
        void showConnecting();
        void showSimReadyState();
        void showPasswordField();
        void hidePasswordField();
        void showApStopped();
        void showApStarting();
        void showApReady();
        void setToggleChecked(boolean isEnabled);
        boolean isPasswordEditable();
        boolean isSsidEditable();
        void showNetworkUnavailable();
        void showNetworkAvailable();
        void showWifiOff();
        void showApScanning();
        void clearPasswordInput();
        void refreshApUi();
        void hideApSettings();
        String readSsid();
        String readPassword();
        void showConnectResult(int entrance);
        void setApStatus(int entrance);
    }

    interface Presenter {
        void start();
        void onOperateClicked();
        void release();
        void onApStateChanged(int wifiApState);
        /**
         * Implementations should accept null. ConnectivityManager.getActiveNetworkInfo returns
         * null when no network is connected.
         */
        void onNetworkChanged(NetworkInfo activeNetworkInfo);
        void togglePasswordProtection();
        void restoreSsid();
        void restorePassword();
        boolean isApDisabled();
        boolean canToggle();
    }

    interface Support {
        WifiConfiguration getWifiApConfig();
        int getWifiApState();
        boolean enableWifiAp(WifiConfiguration cfg, boolean isEnabled);
        void releaseHandler();
        void postToMain(Runnable r);
        int countConnectedDevices();
        boolean isMobileDataAvailable();
        boolean isSimReady();
        void enableWifi();
    }
}
