package com.go.news.engine.ad;

import java.util.Calendar;
import java.util.Date;

import com.go.news.engine.UserManager2;
import com.go.news.utils.AppLog;

import unnamed.PreferencesWrapper;

/**
 * <p>广告展示政策 </p>
 * <p>控制广告展示的策略 </p>
 */
public class AdShowPolicy {

    /**
     * Every policy value and counter below is stored in this one preferences file, keyed by a name
     * prefix plus the module id, so each module id has its own switch, limits, last show time and
     * daily count.
     */
    private static PreferencesWrapper configStore = PreferencesWrapper.get2("sp_go_config_news");

    public static boolean canShowFullScreenAd() {
        // Checks run in order and stop at the first false one; all four use module "2". Each one
        // logs, so the log shows how far the chain got.
        boolean result =    isAdSwitchOn  ("2")
                // 第一次请求限制
                && isFirstRequestAllowed("2")
                // 间隔限制
                && isIntervalElapsed("2")
                // 展示的次数不能超过总次数
                && !isOverShowLimit("2");
        AppLog.log("是否可以加载二级页面返回全屏广告 : " + result);
        return result;
    }


    /**
     * 是否满足时间间隔限制
     *
     * @param modelId 模块id
     * @return {@linkplain false} 不满足 {@linkplain true}满足
     */
    public static boolean isIntervalElapsed(String modelId) {
        // The interval is counted in whole minutes. Integer division drops the remainder, so
        // 119999 ms since the last show counts as 1 minute. When nothing has been recorded,
        // lastShowTime is 0 and the check passes.
        int split = getShowSplit(modelId);
        long lastShowTime = getLastShowTime( modelId);
        long now = System.currentTimeMillis();
        boolean result = false;
        // A last show time in the future, such as after the clock was moved back, always fails the
        // check and does not underflow.
        if (now < lastShowTime) {
            AppLog.log("是否大于规定的广告展示时间间隔 : " + result);
        } else {
            result = (now - lastShowTime) / 1000 / 60 >= split;
            AppLog.log("是否大于规定的广告展示时间间隔 : " + result + " split : " + (now - lastShowTime) / 1000 / 60);
        }
        return result;
    }

    /**
     * 是否是同一天
     */
    public static boolean isSameDay(long sample1, long sample2) {
        // Compares year, month and day in the device's default time zone. Two times on either side
        // of local midnight are different days.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(sample1));
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date(sample2));
        final boolean sameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        final boolean sameMonth = calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
        return sameYear && (sameMonth && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 过了首次广告请求时间限制
     * 规定在用户第一次启动后x分钟才能请求广告，此参数即为此x的值
     *
     * @param modelId 模块id
     * @return {@linkplain false} 不满足 {@linkplain true}满足
     * @see UserManager2#getInstallTime()
     */
    public static boolean isFirstRequestAllowed(String modelId) {
        // Minutes since install time must be at least this many. When the key is missing, the
        // value depends on the wrapper's default for getInt.
        int firstTime = getFirstTime( modelId);
        long installTime = UserManager2.getInstance().getInstallTime();
        long now = System.currentTimeMillis();
        boolean result = false;
        // An install time in the future always blocks the request.
        if (now < installTime) {
            AppLog.log("是否满足第一请求的时间限制 : " + result);
        } else {
            result = (now - installTime) / 1000 / 60 >= firstTime;
            AppLog.log("是否满足第一请求的时间限制 : " + result);
        }
        return result;
    }

    /**
     * 是否超过广告展示总次数
     * 规定用户当天能看广告的次数
     *
     * @param modelId 模块id
     * @return {@linkplain true} 超过 {@linkplain false} 未超过
     */
    public static boolean isOverShowLimit(String modelId) {
        int adShowCount =    getTodayShowCount(modelId);
        int adLimitCount = getShowLimit( modelId);
        // Uses greater-than-or-equal, so with a limit of 3 the third show is the last one allowed
        // and the fourth is blocked. A show count above the limit can only come from earlier
        // recordings.
        boolean result = adShowCount >= adLimitCount;
        AppLog.log("是否超过广告次数限制 : " + result + " adShowCount : " + adShowCount + " adLimitCount : " + adLimitCount);
        return result;
    }

    /**
     * 是否开启广告
     * 总开关 1开启
     *
     * @param modelId 模块id
     * @return <code>true</code> 开启广告
     */
    public static boolean isAdSwitchOn(String modelId) {
        String key = "AD_SWITCH" + modelId;
        // Only the exact string "1" turns the switch on. A missing key reads as "", so the switch
        // is off.
        boolean isSwitchOn = configStore.getString(key, "").equals("1");
        AppLog.log("是否开启广告展示 : " + isSwitchOn);
        return isSwitchOn;
    }

    /**
     * 获取首次广告请求时间 (分钟)
     * 规定在用户第一次启动后x分钟才能请求广告，此参数即为此x的值
     *
     * @param modelId 模块id
     */
    public static int getFirstTime(String modelId) {
        String key = "AD_FIRST_TIME" + modelId;
        return configStore.getInt(key);
    }

    /**
     * 获取广告展示时间限制 (分钟)
     *
     * @param modelId 模块id
     */
    public static int getShowSplit(String modelId) {

        String key = "AD_SHOW_SPLIT" + modelId;
        // Defaults to 0 minutes, so when the key is missing the interval check always passes once
        // the last show time is not in the future.
        return configStore.getInt(key, 0);
    }

    /**
     * 获取展示次数限制
     *
     * @param modelId 模块id
     */
    public static int getShowLimit(String modelId) {
        String key = "AD_SHOW_COUNT" + modelId;
        return configStore.getInt(key);
    }


    /**
     * 当广告展示过后调用，记录时间， 该值每次都更新
     *
     * @param modelId 模块id
     */
    public static void recordAdShow(String modelId) {
        long time = System.currentTimeMillis();
        String key = "AD_SHOW_TIME" + modelId;
        configStore.putLong3(key, time);
    }

    /**
     * 最后一次广告展示时间
     *
     * @param modelId 模块id
     * @return 返回 时间戳 毫秒
     */
    public static long getLastShowTime(String modelId) {
        String key = "AD_SHOW_TIME" + modelId;
        return configStore.getLong(key, 0L);
    }

    /**
     * 当广告展示过后调用，记录次数，
     *
     * @param modelId 模块id
     */
    public static void recordShowCount(String modelId) {
        // Must be called before recordAdShow. The day check uses the previous show time, and the
        // count is read again against that same time.
        final long lastShowTime = getLastShowTime(modelId);
        final long now = System.currentTimeMillis();

        String key = "AD_SHOW_COUNT_CURRENT" + modelId;
        // On the first show of a new local day the counter restarts at 1. It does not add to
        // yesterday's value.
        if (isSameDay(lastShowTime, now)) {
            int todayCount = getTodayShowCount(modelId);
            configStore.putInt3(key, todayCount + 1);
        } else {
            configStore.putInt3(key, 1);
        }
    }


    /**
     * 当天的广告展示次数
     *
     * @param modelId 模块id
     */
    public static int getTodayShowCount(String modelId) {
        String key = "AD_SHOW_COUNT_CURRENT" + modelId;
        // The stored count is only valid for the day of the last show. A stored value from an
        // earlier day reads as 0 without being cleared.
        final long lastShowTime = getLastShowTime(modelId);
        final long now = System.currentTimeMillis();
        if (isSameDay(lastShowTime, now)) {
            return configStore.getInt(key, 0);
        }
        return 0;
    }

}
