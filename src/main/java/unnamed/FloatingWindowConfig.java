/*
 * Parses floating window ad settings from the first "cfgs" entry and falls back silently to zeros
 * and a closed switch. canShowFloatingAd runs four checks in order and stops at the first failure:
 * the switch, the local hour, today's show count and the cooldown in minutes. It reads the last
 * show time and count from ConfigStore but never writes them.
 */
package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * <p/>
 * Title: 悬浮窗广告配置
 * <p/>
 */
public class FloatingWindowConfig {
    private static final String TAG = "RemoteConfigManager_FloatingWindowConfig";
    private static final String MASK = "float_window_ad";

    private int startTime;// 显示时间段的开始时间
    private int endTime;// 显示时间段的结束时间
    private int upperLimit;// 当天最多显示次数
    private int popSplit;// 单位(分钟)显示间隔
    private int adShowTime;
    private boolean hangAdSwitch;// 悬浮窗广告开关
    private int hangAdModuleId;// 广告模块ID

    public FloatingWindowConfig(JSONObject jsonObject) {
        Logger.log(TAG, "悬浮窗配置解析");
        try {
            JSONObject jsonBody = jsonObject.getJSONArray("cfgs").getJSONObject(0);
            startTime = jsonBody.optInt("start_time");
            endTime = jsonBody.optInt("end_time");
            upperLimit = jsonBody.optInt("upper_limit");
            popSplit = jsonBody.optInt("pop_split");
            adShowTime = jsonBody.optInt("ad_show_time");
            // Only the number 1 opens the switch; a missing key gives 0.
            hangAdSwitch = (jsonBody.optInt("hang_ad_switch") == 1);
            hangAdModuleId = jsonBody.optInt("hang_ad_moduleid");
        } catch (Exception e) {
            startTime = 0;
            endTime = 0;
            upperLimit = 0;
            popSplit = 0;
            adShowTime = 0;
            hangAdSwitch = false;
            hangAdModuleId = 0;
        }
    }

    public boolean canShowFloatingAd() {
        boolean result = false;
        if (!hangAdSwitch) {
            Logger.log(MASK, "开关未打开");
            return result;
        }
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Both hour bounds are inclusive: start 9 and end 21 allow 21:59 but not 22:00.
        if (hour < startTime || hour > endTime) {
            Logger.log(MASK, "不在规定时间段内");
            return result;
        }
        long currentTimeMillis = System.currentTimeMillis();
        ConfigStore configStore = ConfigStore.getInstance(TheApplication.getAppContext());
        long lastShowAdTime = configStore.getLong("sp_key_long_floating_ad_last_time_show", 0L);
        int adShowCount = configStore.getInt("sp_key_int_floating_ad_show_count", 0);
        long startTimeOfDay = DateUtils.getTodayStartTime();
        // A last show before today's start means the stored count belongs to an earlier day, so it
        // is treated as 0.
        adShowCount = (lastShowAdTime < startTimeOfDay) ? 0 : adShowCount;
        // With upperLimit 0, as after a parse failure, no ad passes.
        if (adShowCount >= upperLimit) {
            Logger.log(MASK, "超出次数限制");
            return result;
        }
        // popSplit is in minutes: 30 needs at least 1,800,000 ms since the last show, and a stored
        // time of 0 passes.
        if (currentTimeMillis - lastShowAdTime < popSplit * 60000L) {
            Logger.log(MASK, "两次冷却间隔不足");
            return result;
        }
        result = true;
        return result;
    }

    public int getHangAdModuleId() {
        return hangAdModuleId;
    }

    public int getAdShowTime() {
        return adShowTime;
    }
}
