/*
 * Parses the WiFi auto-scan switch, the scan gap in hours and the ad module id from the first
 * "cfgs" entry. isWifiAutoScanEnabled lets a user choice stored in ConfigStore override the remote
 * switch. canShowWifiScan compares the caller's last scan time with the configured gap.
 */
package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import org.json.JSONObject;

public class WifiAutoScanConfig {
    private static final String TAG = "RemoteConfigManager_WifiAutoScan";

    private boolean wifiSafeSwitch; // wifi自动扫描开关
    private int wifiScanSplit; // wifi自动扫描间隔(小时)
    private int wifiAdModuleId;// wifi广告模块ID

    public WifiAutoScanConfig(JSONObject jsonObject) {
        Logger.log(TAG, "wifi自动扫描配置解析");
        try {
            JSONObject jsonBody = jsonObject.getJSONArray("cfgs").getJSONObject(0);
            // Only an explicit "0" disables; a missing key reads as an empty string and leaves the
            // switch on.
            wifiSafeSwitch = !jsonBody.optString("wifi_safe_switch").equals("0");
            wifiScanSplit = jsonBody.optInt("wifi_scan_split");
            wifiAdModuleId = jsonBody.optInt("wifi_ad_moduleid");
        } catch (Exception e) {
            Logger.log(TAG, "wifi自动扫描配置解析失败");
            e.printStackTrace();
            wifiSafeSwitch = false;
            wifiScanSplit = 0;
            wifiAdModuleId = 0;
        }
    }

    public boolean isWifiAutoScanEnabled() {
        boolean funcEnable = false;
        boolean hasChanged = ConfigStore.getInstance(TheApplication.getInstance()).getBoolean("key_auto_scan_wifi_user_has_change", false);
        boolean userChangedEnable = ConfigStore.getInstance(TheApplication.getInstance()).getBoolean("key_auto_scan_wifi_enable", false);
        // When has_change is set, the stored enable flag decides, even against the remote switch.
        if (hasChanged) {
            Logger.log(TAG, "funcEnable:用户修改过功能开关");
            funcEnable = userChangedEnable;
        } else {
            if (wifiSafeSwitch) {
                Logger.log(TAG, "funcEnable:功能开启:远程配置");
            } else {
                Logger.log(TAG, "funcEnable:功能关闭:远程配置");
            }
            funcEnable = wifiSafeSwitch;
        }
        Logger.log(TAG, "funcEnable:wifi自动检测:" + String.valueOf(funcEnable));
        return funcEnable;
    }

    public boolean canShowWifiScan(long lastShowScanWifiTime) {
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        // The test is strictly greater: with wifiScanSplit 6, more than 21,600,000 ms must pass. A
        // last time of 0 passes, and a gap of 0 lets any positive elapsed time through.
        if (currentTime - lastShowScanWifiTime > wifiScanSplit * 3600000L) {
            result = true;
            Logger.log(TAG, "enable:true, " + "距离上次显示时间大于配置时间" + String.valueOf(wifiScanSplit * 3600000L));
        } else {
            result = false;
            Logger.log(TAG, "enable:false, " + "距离上次显示时间小于等于配置时间" + String.valueOf(wifiScanSplit * 3600000L));
        }
        return result;
    }

    public int getWifiAdModuleId() {
        return wifiAdModuleId;
    }

}
