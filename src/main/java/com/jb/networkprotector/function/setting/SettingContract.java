package com.jb.networkprotector.function.setting;

/**
 * Contract of the settings screen: the view with its switches and the model that reads and
 * flips the stored settings.
 */
public interface SettingContract {
    /**
     * The settings screen's view side: setters show switch states, hide rows the user doesn't get
     * and pick which descriptions to show.
     */
    interface WifiApControl {
        void initViews();
        void setRealTimeSpeedOn(boolean isOn);
        void setWifiAutoScanOn(boolean isOn);
        void setLockerEnabled(boolean isOn);
        void setSmartLockerVisible(boolean isEnabled);
        void setChargeBoosterVisible(boolean isEnabled);
        void setNetworkBoostOn(boolean isOn);
        void setPermissionAlarmOn(boolean isOn);
        void setDayReportOn(boolean isOn);
        void syncRealTimeSpeed(boolean isOn);
        void hideWifiAutoScanLayout();
        void hidePermissionAlarmLayout();
        void hideDayReportLayout();
        /**
         * The argument comes from the model's useAdDescriptions.
         */
        void setDescriptions(boolean useAdDescriptions);
    }

    /**
     * The settings model behind the view: is* methods read a stored setting, and toggle* and
     * update* change one.
     */
    interface HotspotPresenter {
        void toggleRealTimeSpeed();
        boolean isRealTimeSpeedOn();
        boolean isChargeBoosterOn();
        boolean isChargeBoosterVisible();
        boolean isSimReady();
        boolean isWifiAutoScanOn();
        void toggleWifiAutoScan();
        boolean isNetworkBoostOn();
        void toggleNetworkBoost();
        boolean isLockerEnabled();
        boolean isBuyUser();
        boolean isDayReportShownForBuyUser();
        boolean isPermissionAlertShownForBuyUser();
        boolean useAdDescriptions();
        boolean isSmartLockerVisible();
        boolean isPermissionAlarmOn();
        boolean updatePermissionAlarm();
        boolean isDayReportOn();
        boolean updateDayReport();
    }
}
