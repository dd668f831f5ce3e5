/*
 * Reads and writes the state behind the settings screen: booleans in ConfigStore under fixed keys,
 * the ChargeLockerAPI switch, and switches held by AutoScanModel, SpeedManager, DayReportManager
 * and remote config. Each ConfigStore toggle reads the current value through its getter, inverts
 * it and writes it back, so a toggle and its getter must share the same key and default. The class
 * has no fields and every call goes to those singletons, so separate instances see the same state.
 */
package com.jb.networkprotector.function.setting;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.shortcut.BoostShortcut;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;
import com.evrotia.commerce.dyload.pl.chargelocker.CLProductType;
import com.evrotia.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import unnamed.AppUtils2;
import unnamed.AutoScanModel;
import unnamed.BuyChannelManager;
import unnamed.DayReportManager;
import unnamed.FirewallLockConfig;
import unnamed.RemoteConfigManager;
import unnamed.SpeedManager;

public class SettingModel implements SettingContract.HotspotPresenter {

    public SettingModel() {
    }

    public Context getContext() {
        // The application instance serves as the context for ChargeLockerAPI and the shortcut
        // calls.
        return TheApplication.getInstance();
    }

    @Override
    public void toggleRealTimeSpeed() {
        // Inverting through the getter means the false default applies on the first toggle: when
        // no value is stored, true is written.
        boolean realTimeSpeedOn = !isRealTimeSpeedOn();
        ConfigStore.getInstance(TheApplication.getAppContext()).putBoolean("key_open_real_time_speed", realTimeSpeedOn);
    }

    @Override
    public boolean isRealTimeSpeedOn() {
        return ConfigStore.getInstance(TheApplication.getAppContext()).getBoolean("key_open_real_time_speed", false);
    }

    @Override
    public boolean isChargeBoosterOn() {
        // Uses the same product type and key "1" as the charge booster click in SettingActivity,
        // so this read sees that write.
        CLProductType clProductType = CLProductType.fromValue(CLProductType.GoNetworkSecurity.getValue());
        return ChargeLockerAPI.getLockerSwitch(getContext(), clProductType, "1");
    }

    @Override
    public boolean isChargeBoosterVisible() {
        // A constant false keeps the charge booster row GONE after attach.
        return false;
    }

    @Override
    public boolean isSimReady() {
        TelephonyManager telephonyManager = AppServices.getInstance().getSystemServices().getTelephonyManager();
        // A null TelephonyManager, or any SIM state other than READY, gives false.
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public boolean isWifiAutoScanOn() {
        // A new AutoScanModel is built on every call; this class keeps no copy of the value.
        return new AutoScanModel().isAutoScanEnabled();
    }

    @Override
    public void toggleWifiAutoScan() {
        boolean wifiAutoScanOn = !isWifiAutoScanOn();
        // Marks that the user chose explicitly; it is written before the new value, and
        // AutoScanModel.isAutoScanEnabled presumably honours it.
        ConfigStore.getInstance(TheApplication.getAppContext()).putBoolean("key_auto_scan_wifi_user_has_change", true);
        ConfigStore.getInstance(TheApplication.getAppContext()).putBoolean("key_auto_scan_wifi_enable", wifiAutoScanOn);
    }

    @Override
    public boolean isNetworkBoostOn() {
        // Defaults to true, so before anything is stored the first toggle writes false and removes
        // the shortcut.
        return ConfigStore.getInstance(TheApplication.getAppContext()).getBoolean("key_open_network_boost_shortcut", true);
    }

    @Override
    public void toggleNetworkBoost() {
        boolean networkBoostOn = !isNetworkBoostOn();
        ConfigStore.getInstance(TheApplication.getAppContext()).putBoolean("key_open_network_boost_shortcut", networkBoostOn);
        // The shortcut is created or removed only after the new value has been stored.
        if (networkBoostOn) {
            BoostShortcut.create(getContext());
        } else {
            BoostShortcut.remove(getContext());
        }
    }

    @Override
    public boolean isLockerEnabled() {
        FirewallLockConfig config = RemoteConfigManager.getInstance().getFirewallConfig();
        // Gives false when no firewall config is available.
        return config != null ? config.isLockerEnabled() : false;
    }

    @Override
    public boolean isBuyUser() {
        return BuyChannelManager.getInstance().isBuyUser();
    }

    @Override
    public boolean isDayReportShownForBuyUser() {
        boolean show = ConfigStore.getInstance(TheApplication.getAppContext()).getBoolean("key_day_report_switcher_buy_user_show", false);
        return show;
    }

    @Override
    public boolean isPermissionAlertShownForBuyUser() {
        boolean isShow = ConfigStore.getInstance(TheApplication.getAppContext()).getBoolean("key_permission_alert_switcher_buy_user_show", false);
        return isShow;
    }

    @Override
    public boolean useAdDescriptions() {
        boolean descriptionUpdate = false;
        if (!isBuyUser()) {
            long lastTime = AppUtils2.getInstallTime(TheApplication.getInstance(), "com.jb.networkprotector");
            // Counts whole days since install by integer division: 30.9 days gives 30, which is
            // not above 30, so the result is true; 31 days gives false. Buy users always get
            // false.
            if ((System.currentTimeMillis() - lastTime) / (24 * 60 * 60 * 1000) > 30) {
                descriptionUpdate = false;
            } else {
                descriptionUpdate = true;
            }
        } else {
            descriptionUpdate = false;
        }
        return descriptionUpdate;
    }

    @Override
    public boolean isSmartLockerVisible() {
        // A constant false keeps the smart locker row GONE after attach.
        return false;
    }

    @Override
    public boolean isPermissionAlarmOn() {
        return SpeedManager.getInstance().isPermissionAlarmOn();
    }

    @Override
    public boolean updatePermissionAlarm() {
        // The presenter passes this return value straight to setPermissionAlarmOn as the icon
        // state, and does the same with updateDayReport below.
        return SpeedManager.getInstance().togglePermissionAlarm();
    }

    @Override
    public boolean isDayReportOn() {
        return DayReportManager.getInstance().isDayReportEnabled();
    }

    @Override
    public boolean updateDayReport() {
        return DayReportManager.getInstance().toggleDayReport();
    }
}
