/*
 * Turns the first entry of a remote "cfgs" array into switch, timing and ad module settings for
 * the fake full-screen feature. isFakeFullScreenUnlocked decides whether the feature is on, and a
 * user choice saved in ConfigStore overrides the remote switch. canShowFakeFullScreen decides
 * whether one more showing is allowed now. It uses the caller's first-entry time, last-show time
 * and show count, and checks an hour-based gap, a daily count and a 12-hour local time window. A
 * parse failure leaves every value zero and the feature off.
 */
package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.TimeZone;

import org.json.JSONObject;

/**
 * <p>Title: 伪全屏配置</p>
 * <p>Description: 用于判断是否解锁用户使用伪全屏功能</p>
 */
public class FakeFullScreenConfig {

    private static final String TAG = "RemoteConfigManager_FakeFullScreen";

    private boolean enabled;// 是否打开功能
    private int firstShowTime;// 首次展示时间间隔
    private int showTimes;// 每天显示次数
    private int showSplit;// 单位(小时)显示间隔
    private int startShowTime;// 显示时间段的开始时间
    private int endShowTime;// 显示时间段的结束时间
    private int adModuleId;// 广告模块ID

    public FakeFullScreenConfig(JSONObject jsonObject) {
        Logger.log(TAG, "伪全屏配置解析");
        try {
            // A null argument, a missing or empty cfgs array, or a non-object entry all throw here
            // and land in the catch below.
            JSONObject jsonBody = jsonObject.getJSONArray("cfgs").getJSONObject(0);
            // optString gives an empty string for a missing key, so only an explicit "0" turns the
            // feature off.
            enabled = !jsonBody.optString("unlock_switch").equals("0");
            firstShowTime = jsonBody.optInt("first_show_time");
            showTimes = jsonBody.optInt("show_times");
            showSplit = jsonBody.optInt("show_split");
            startShowTime = jsonBody.optInt("start_show_time");
            // The window always spans 12 hours and wraps past midnight: start 6 gives end 18,
            // start 20 gives (32 % 24) = 8.
            endShowTime = (startShowTime + 12) % 24;
            adModuleId = jsonBody.optInt("ad_moduleid");
        } catch (Exception e) {
            Logger.log(TAG, "伪全屏配置解析失败");
            e.printStackTrace();
            enabled = false;
            firstShowTime = 0;
            showTimes = 0;
            showSplit = 0;
            adModuleId = 0;
            startShowTime = 0;
            endShowTime = 0;
        }
    }

    public boolean isFakeFullScreenUnlocked() {
        boolean funcEnable = false;
        // When the has_change flag is set, the stored user value wins even over an enabled remote
        // switch; both flags default to false if never written.
        boolean hasChanged = ConfigStore.getInstance(TheApplication.getInstance()).getBoolean("key_fake_full_screen_user_has_change", false);
        boolean userChangedEnable = ConfigStore.getInstance(TheApplication.getInstance()).getBoolean("key_fake_full_screen_user_enable", false);
        if (hasChanged) {
            Logger.log(TAG, "funcEnable:用户修改过功能开关");
            funcEnable = userChangedEnable;
        } else {
            if (enabled) {
                Logger.log(TAG, "funcEnable:功能开启:远程配置");
            } else {
                Logger.log(TAG, "funcEnable:功能关闭:远程配置");
            }
            funcEnable = enabled;
        }
        Logger.log(TAG, "funcEnable:解锁伪全屏:" + String.valueOf(funcEnable));
        return funcEnable;
    }

    public boolean canShowFakeFullScreen(long firstEnterTime, long lastShowTime, int adShowCount) {
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        // The gap since the last show must exceed showSplit hours, and the L suffix keeps the
        // product in long. Example: showSplit 3 needs more than 10,800,000 ms.
        if (currentTime - lastShowTime > showSplit * 3600000L) {
            Logger.log(TAG, "enable:距离上一次显示间隔符合条件");
            // Count 0 means never shown, so the first showing waits firstShowTime hours after
            // firstEnterTime instead of facing the daily limit.
            if (adShowCount == 0) {
                Logger.log(TAG, "enable:没有展示过");
                if (currentTime - firstEnterTime > firstShowTime * 3600000L) {
                    Logger.log(TAG, "enable:超过首次展示时间");
                    // Milliseconds since local midnight: the zone offset, DST included, shifts
                    // epoch time to local before the day remainder is taken. Example: in UTC+8 at
                    // 14:00 UTC, local 22:00 gives 79,200,000; with start 20 and end 8 the wrap
                    // branch sees 79,200,000 > 72,000,000 and allows it.
                    long timeOfDay = (currentTime + TimeZone.getDefault().getOffset(currentTime)) % 86400000L;
                    // Strict comparisons on both ends; when the window wraps (end below start),
                    // either bound alone is enough.
                    boolean isTimeEffe = startShowTime <= endShowTime ? (timeOfDay > startShowTime * 3600000L && timeOfDay < endShowTime * 3600000L) : (timeOfDay > startShowTime * 3600000L || timeOfDay < endShowTime * 3600000L);
                    if (isTimeEffe) {
                        Logger.log(TAG, "enable:在时间段内");
                        result = true;
                    } else {
                        Logger.log(TAG, "enable:不在时间段内");
                    }
                } else {
                    Logger.log(TAG, "enable:没过首次展示时间");
                }
            } else {
                boolean isSameDay = DateUtils.isSameDay(lastShowTime, currentTime);
                // A new calendar day skips the count limit, so the first show of a day needs only
                // the gap and the time window.
                if (!isSameDay) {
                    Logger.log(TAG, "enable:不是同一天");
                    if (currentTime - lastShowTime > showSplit * 3600000L) {
                        Logger.log(TAG, "enable:超过展示间隔时间");
                        long timeOfDay = (currentTime + TimeZone.getDefault().getOffset(currentTime)) % 86400000L;
                        boolean isTimeEffe = startShowTime <= endShowTime ? (timeOfDay > startShowTime * 3600000L && timeOfDay < endShowTime * 3600000L) : (timeOfDay > startShowTime * 3600000L || timeOfDay < endShowTime * 3600000L);
                        if (isTimeEffe) {
                            Logger.log(TAG, "enable:在时间段内");
                            result = true;
                        } else {
                            Logger.log(TAG, "enable:不在时间段内");
                        }
                    }
                } else {
                    // Same day: the count must stay below showTimes. Example: showTimes 2 with
                    // count 2 refuses until the day changes.
                    if (adShowCount < showTimes) {
                        Logger.log(TAG, "enable:和上次展示是同一天，并且显示次数小于规定次数");
                        if (currentTime - lastShowTime > showSplit * 3600000L) {
                            Logger.log(TAG, "enable:超过展示间隔时间");
                            long timeOfDay = (currentTime + TimeZone.getDefault().getOffset(currentTime)) % 86400000L;
                            boolean isTimeEffe = startShowTime <= endShowTime ? (timeOfDay > startShowTime * 3600000L && timeOfDay < endShowTime * 3600000L) : (timeOfDay > startShowTime * 3600000L || timeOfDay < endShowTime * 3600000L);
                            if (isTimeEffe) {
                                Logger.log(TAG, "enable:在时间段内");
                                result = true;
                            } else {
                                Logger.log(TAG, "enable:不在时间段内");
                            }
                        } else {
                            Logger.log(TAG, "enable:没有超过间隔时间");
                        }
                    } else {
                        Logger.log(TAG, "enable:和上次展示是同一天，并且显示次数大于规定次数");
                        result = false;
                    }
                }
            }
        } else {
            Logger.log(TAG, "enable:距离上一次显示间隔不符合条件");
            result = false;
        }
        Logger.log(TAG, "enable:" + String.valueOf(result));
        return result;
    }

    /**
     * Returns 0 when BuyChannelManager reports a buy user and 1 otherwise.
     */
    public int getCheckMode() {
        return BuyChannelManager.getInstance().isBuyUser() ? 0 : 1;
    }

    public int getAdModuleId() {
        return adModuleId;
    }
}
