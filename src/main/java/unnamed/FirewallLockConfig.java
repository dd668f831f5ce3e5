/*
 * Reads lock-screen, ad and wallpaper settings from the first "cfgs" entry and gates the firewall
 * lock screen and its ad. isLockerEnabled requires a buy user per BuyChannelManager and the remote
 * switch, and a user toggle overrides the remote value for 8 hours after it was made.
 * canShowLockerAd checks the ad switch, the hours since first install, a per-day show count kept
 * in ConfigStore and a cooldown in seconds. isLockerFunctionEnabled ignores stored user choices. A
 * null JSON object leaves every setting false or 0.
 */
package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * Title:防火墙锁屏配置
 * <p/>
 */
public class FirewallLockConfig {
    private static final String TAG = "RemoteConfigManager_FirewallLockReport";
    private boolean lockScreenSwitch;
    private boolean adSwitch;
    private boolean msgAdSwitch;
    private long showSplit;
    private long showTimes;
    private long firstShowTime;
    private long adModuleId;
    private long msgAdModuleId;
    private boolean wallpaperSelect;

    public FirewallLockConfig(JSONObject jsonObject) {
        Logger.log(TAG, "防火墙锁屏配置解析");
        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("cfgs");
                JSONObject cfgs = jsonArray.getJSONObject(0);
                // getString throws on a missing key, so an absent switch fails the whole parse;
                // only the exact string "1" turns a switch on.
                lockScreenSwitch = cfgs.getString("lock_screen_switch").equals("1");
                adSwitch = cfgs.getString("ad_switch").equals("1");
                msgAdSwitch = cfgs.getString("msg_ad_switch").equals("1");
                showSplit = cfgs.optLong("show_split");
                showTimes = cfgs.optLong("show_times");
                firstShowTime = cfgs.optLong("first_show_time");
                adModuleId = cfgs.optLong("ad_moduleid");
                msgAdModuleId = cfgs.optLong("msg_ad_moduleid");
                // The catch below resets every field except this one; it stays false, since it is
                // assigned last and is never set once an earlier key has thrown.
                wallpaperSelect = "1".equals(cfgs.getString("wallpaper_select"));
            } catch (Exception e) {
                Logger.log(TAG, "防火墙锁屏配置解析失败");
                e.printStackTrace();
                lockScreenSwitch = false;
                adSwitch = false;
                msgAdSwitch = false;
                showSplit = 0;
                showTimes = 0;
                firstShowTime = 0;
                adModuleId = 0;
                msgAdModuleId = 0;
            }
        }
    }

    /**
     * 自然用户不显示;其他用户根据远程配置判断,8小时内用户手动修改过开关时以用户设置为准
     */
    public boolean isLockerEnabled() {
        boolean result = false;
        // A null BuyChannelManager counts as not a buy user here, so the locker stays off.
        if (BuyChannelManager.getInstance() != null && BuyChannelManager.getInstance().isBuyUser()) {
            if (!lockScreenSwitch) {
                Logger.log(TAG, "功能关闭,不显示");
                result = false;
            }
            else {
                LockerPreferences lockerPreferences = LockerPreferences.getInstance();
                boolean hasChanged = lockerPreferences.getBoolean("key_firewall_lock_user_has_change", false);
                boolean isCloseManually = lockerPreferences.getBoolean("key_is_locker_open", false);
                // The default 0 makes the elapsed time huge, so a missing timestamp never keeps a
                // user override in force.
                long lastUserSwitchTime = lockerPreferences.getLong("key_locker_switch_last_user_change_time", 0L);
                // 28,800,000 ms is 8 hours. Example: a toggle 3 hours ago (10,800,000 ms) is still
                // honoured; after 8 hours the remote switch, known to be true on this branch,
                // decides again.
                boolean ignoreUserChangeEnable = (System.currentTimeMillis() - lastUserSwitchTime) > 28800000; // 是否大于8小时
                if (hasChanged && !ignoreUserChangeEnable) {
                    Logger.log(TAG, "lockerFuncEnable:用户修改过功能开关并且时间未到8个小时");
                    // The stored key_is_locker_open value becomes the answer, whether true or
                    // false.
                    result = isCloseManually;
                }
                else {
                    result = lockScreenSwitch;
                }
                Logger.log(TAG, "lockerFuncEnable:防火墙锁屏:" + String.valueOf(result));
            }
        }
        else {
            Logger.log(TAG, "自然用户功能关闭,不显示");
            result = false;
        }
        return result;
    }

    public boolean canShowLockerAd(long lastShowTime) {
        boolean result;
        long currentTime;
        if (!adSwitch) {
            Logger.log(TAG, "锁屏广告开关未打开");
            result = false;
        }
        else {
            currentTime = System.currentTimeMillis();
            ConfigStore tmpStore = ConfigStore.getInstance(TheApplication.getAppContext());
            long adShowCount = tmpStore.getLong("key_locker_ad_show_count", 0L);
            long startTimeOfDay = DateUtils.getTodayStartTime();
            // firstShowTime is in hours; with no stored install time the reference is 0 and this
            // check passes.
            if (currentTime - tmpStore.getLong("key_first_install_time", 0L) < (firstShowTime * 3600000)) {
                Logger.log(TAG, "锁屏广告不满足首次安装时间要求");
                result = false;
            }
            else {
                // A last show before today's start means the stored count is from an earlier day,
                // so it counts as 0.
                adShowCount = lastShowTime < startTimeOfDay ? 0L : adShowCount;
                if (adShowCount >= showTimes) {
                    Logger.log(TAG, "锁屏广告超出次数");
                    result = false;

                }
                else {
                    // showSplit is in seconds here: 600 needs at least 600,000 ms since the last
                    // show, and exactly 600,000 passes.
                    if (currentTime - lastShowTime < showSplit * 1000L) {
                        Logger.log(TAG, "锁屏广告冷却时间不足");
                        result = false;
                    }
                    else {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public int getAdModuleId() {
        return (int) adModuleId;
    }

    public int getMsgAdModuleId() {
        return (int) msgAdModuleId;
    }

    public boolean isWallpaperSelect() {
        return wallpaperSelect;
    }

    public boolean isLockerFunctionEnabled() {
        boolean funcEnable = false;
        if (lockScreenSwitch) {
            Logger.log(TAG, "lockerFuncEnable:功能开启:远程配置");
        }
        else {
            Logger.log(TAG, "lockerFuncEnable:功能关闭:远程配置");
        }
        BuyChannelManager buyChannel = BuyChannelManager.getInstance();
        // Unlike isLockerEnabled, a null BuyChannelManager is treated as a buy user, so the remote
        // switch alone decides.
        if (buyChannel == null || buyChannel.isBuyUser()) { //非自然用户或无法判断
            funcEnable = lockScreenSwitch;
        }
        return funcEnable;
    }
}
