/*
 * Connects the settings view to the model: attach stores both, pushes each model value into the
 * view once, applies the buy-user visibility rules and picks the description wording. Later calls
 * mostly forward to the model. Only updatePermissionAlarm and updateDailyReport check for a
 * detached state; the other forwarding methods use model directly, so they must run between attach
 * and detach.
 */
package com.jb.networkprotector.function.setting;

public class SettingPresenter {
    private SettingContract.WifiApControl view;
    private SettingContract.HotspotPresenter model;

    public SettingPresenter() {
    }

    public boolean attach(SettingContract.WifiApControl view, SettingContract.HotspotPresenter model) {
        // Returns false without storing anything when either argument is null, and the activity's
        // onResume then retries.
        if (view == null || model == null) {
            return false;
        }
        this.view = view;
        this.model = model;
        // initViews runs first so the view fields exist before the setters below use them.
        this.view.initViews();
        view.setRealTimeSpeedOn(model.isRealTimeSpeedOn());
        view.setChargeBoosterVisible(model.isChargeBoosterVisible());
        view.setNetworkBoostOn(model.isNetworkBoostOn());
        // In the activity, this also starts or stops the Wi-Fi auto scan service.
        view.setWifiAutoScanOn(model.isWifiAutoScanOn());
        view.setPermissionAlarmOn(model.isPermissionAlarmOn());
        view.setDayReportOn(model.isDayReportOn());
        view.setLockerEnabled(model.isLockerEnabled());
        view.setSmartLockerVisible(model.isSmartLockerVisible());
        view.syncRealTimeSpeed(model.isRealTimeSpeedOn());

        // For buy users the Wi-Fi auto scan row is always hidden. Their permission alarm and day
        // report rows also stay hidden unless the matching stored flag, which defaults to false,
        // is true.
        if (model.isBuyUser()) {
            view.hideWifiAutoScanLayout();
            //购买用户：根据开关决定是否展示权限监控和日报
            if (!model.isPermissionAlertShownForBuyUser()) {
                view.hidePermissionAlarmLayout();
            }
            if (!model.isDayReportShownForBuyUser()) {
                view.hideDayReportLayout();
            }
        }
        // Descriptions are set last, from the model's buy-user check and install age.
        view.setDescriptions(model.useAdDescriptions());
        return true;
    }

    public void detach() {
        // After this the two guarded update methods do nothing until attach runs again.
        if (view != null) {
            view = null;
        }
        if (model != null) {
            model = null;
        }
    }

    public void toggleRealTimeSpeed() {
        model.toggleRealTimeSpeed();
    }

    public boolean isRealTimeSpeedOn() {
        return model.isRealTimeSpeedOn();
    }

    public boolean isChargeBoosterOn() {
        return model.isChargeBoosterOn();
    }

    public boolean isSimReady() {
        return model.isSimReady();
    }

    public void toggleNetworkBoost() {
        model.toggleNetworkBoost();
    }

    public boolean isNetworkBoostOn() {
        return model.isNetworkBoostOn();
    }

    public boolean isWifiAutoScanOn() {
        return model.isWifiAutoScanOn();
    }

    public void toggleWifiAutoScan() {
        model.toggleWifiAutoScan();
    }

    public void updatePermissionAlarm() {
        if (model != null && view != null) {
            // The toggled state goes straight into the view, so the icon always matches what the
            // model returned.
            view.setPermissionAlarmOn(model.updatePermissionAlarm());
        }
    }

    public void updateDailyReport() {
        if (model != null && view != null) {
            view.setDayReportOn(model.updateDayReport());
        }
    }
}
