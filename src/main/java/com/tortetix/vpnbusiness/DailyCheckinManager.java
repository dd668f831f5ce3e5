/*
 * Runs daily and timed check-ins and keeps their local history in PrefsStore. checkin either
 * decides on the device that only one check-in passes per calendar day, or asks the server through
 * CheckinApi. Each accepted check-in appends its time to a comma-separated list, and that run is
 * reset once a day is skipped or once seven entries reach a new day. Rules fetched from the server
 * are cached as raw JSON, and loadCachedDailyRules rebuilds them into a seven-day rule list
 * alongside the stored records. All state lives in static fields and preference keys shared by
 * every caller.
 */
package com.tortetix.vpnbusiness;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import unnamed.CheckinBean;
import unnamed.CheckinCallback;
import unnamed.CheckinRuleBean;
import unnamed.CheckinRuleCallback;
import unnamed.DailyCheckinBean;
import unnamed.DailyCheckinCallback;
import unnamed.DailyCheckinInfoBean;
import unnamed.PrefsStore;
import unnamed.SdkLogger;
import unnamed.TimingCheckinBean;
import unnamed.TimingCheckinCallback;

public class DailyCheckinManager {
    public static Context appContext = null;
    public static String apiKey = "";
    public static String channel = "";
    public static String vendor = "";
    public static String secretKey = "";
    public static long delayMillis = 5000;
    /**
     * When true, checkin decides on the device alone and never contacts the server.
     */
    public static boolean useLocalRules = false;
    /**
     * Day of month of the last local check-in. It is held only in memory and starts at 0, so after
     * a restart only the stored timestamp blocks a second check-in on the same day.
     */
    public static int lastCheckinDay = 0;
    /**
     * Preference key under which saveTimeValue stores a positive balance; while it is empty,
     * balances are not stored.
     */
    private static String timeKey = "";

    public static String getTimeKey(){
        return timeKey;
    }

    public static void setTimeKey(String key){
        timeKey = key;
    }

    public static void setDelayMillis(long time){
        delayMillis = time;
    }

    /**
     * With local rules the result arrives immediately on the calling thread. Otherwise it arrives
     * later on the main thread through CheckinApi, and each server check-in sends a fresh random
     * UUID as its batch key.
     */
    public static void checkin(final Context context, final String secretKey, final String vendor, final String apiKey, final String connectToken, final DailyCheckinCallback callback) {
        if(useLocalRules){
            boolean meetCondition = true;
            final Calendar cal = Calendar.getInstance();
            final int day = cal.get(Calendar.DAY_OF_MONTH);
            final long lastTime = PrefsStore.getInstance(context).getLong("daily_checkin_time", 0);
            final Calendar lastCal = Calendar.getInstance();
            lastCal.setTimeInMillis(lastTime);
            // A local check-in is refused in three cases: the in-memory day matches, the clock is
            // at or before the stored time, or the stored time falls on the same year and day of
            // year. Example: a last time of 23:50 on 3 March and a current time of 00:10 on 4
            // March give different days of year, so the check-in passes unless lastCheckinDay is
            // already 4.
            if(day == lastCheckinDay || System.currentTimeMillis() <= lastTime
                    || (lastCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && lastCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))){
                meetCondition = false;
            }

            if(meetCondition){
                lastCheckinDay = day;
                saveCheckinTime(context, System.currentTimeMillis());
                if(callback != null){
                    DailyCheckinBean dailyCheckinBean = new DailyCheckinBean();
                    // The local path has no server values, so balance, flow and interval are
                    // reported as -1.
                    dailyCheckinBean.setBalance(-1);
                    dailyCheckinBean.setDeltaFlow(-1);
                    dailyCheckinBean.setInterval(-1);
                    callback.onSuccess(dailyCheckinBean);
                }
            }else if(callback != null){
                callback.onError(-30, "NOT_TIME_TO_CHECKIN","NOT_TIME_TO_CHECKIN", new Exception("NOT_TIME_TO_CHECKIN"));
            }
        }else {
            CheckinApi.postCheckin(context, secretKey, vendor, apiKey, connectToken, UUID.randomUUID().toString(), new CheckinCallback() {
                @Override
                public void onSuccess(CheckinBean checkinBean) {
                    // Only a reply with success true records a check-in time. A reply with success
                    // false becomes the same -30 error the local path uses.
                    if(checkinBean.isSuccess()){
                        saveCheckinTime(context, System.currentTimeMillis());
                        if(callback != null){
                            DailyCheckinBean dailyCheckinBean = new DailyCheckinBean();
                            dailyCheckinBean.setBalance(checkinBean.getBalance());
                            dailyCheckinBean.setDeltaFlow(checkinBean.getDelta());
                            dailyCheckinBean.setInterval(checkinBean.getInterval());
                            dailyCheckinBean.setLastTime(checkinBean.getLastTime());
                            dailyCheckinBean.setNextTime(checkinBean.getNextTime());
                            callback.onSuccess(dailyCheckinBean);
                        }
                    }else if(callback != null){
                        callback.onError(-30, "NOT_TIME_TO_CHECKIN","NOT_TIME_TO_CHECKIN", new Exception("NOT_TIME_TO_CHECKIN"));
                    }
                    // The rule map is stored whether or not the check-in succeeded, and even when
                    // there is no callback.
                    saveCheckinRules(context, checkinBean.getRules());
                }
                @Override
                public void onError(int code, String error, String err, Exception e) {
                    if(callback != null){
                        callback.onError(code, error, err, e);
                    }
                }
            });
        }
    }

    /**
     * Any failure while converting or storing is swallowed, which leaves the previous rules in
     * place.
     */
    public static void saveCheckinRules(Context context, Map<String, Object> rules){
        try {
            JSONObject jsonObject = new JSONObject(rules);
            PrefsStore.getInstance(context).putString2("daily_checkin_rules", jsonObject.toString());
        }catch (Exception e){

        }
    }

    /**
     * A null context or an empty token is logged and nothing is written, so an earlier token
     * stays.
     */
    public static void saveConnectToken(Context context, String token){
        if(context == null){
            SdkLogger.logError("context be null");
            return;
        }

        if(TextUtils.isEmpty(token)){
            SdkLogger.logError("connectToken be null");
            return;
        }

        PrefsStore.getInstance(context).putString2("connect_token", token);
    }

    // Appends the time to the stored record list, starting a new list when a day was skipped.
    private static void saveCheckinTime(Context context, long time){
        PrefsStore prefsStore = PrefsStore.getInstance(context);
        String times = prefsStore.getString("daily_checkin_times", "");
        final Calendar cal = Calendar.getInstance();
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        String newTimes = "";
        if(TextUtils.isEmpty(times)){
            newTimes = String.valueOf(time);
            prefsStore.putInt2("last_daily_checkin_day", day);
        }else {
            final int lastCheckinDay = prefsStore.getInt("last_daily_checkin_day", 0);
            // A gap of 0 (same day) or 1 (next day) extends the run, and anything larger restarts
            // it. Example: with 100,200 stored and a last day of 5, today being the 6th gives
            // 100,200,time, while the 8th gives just time.
            final int gap = dayGap(cal, lastCheckinDay);
            if(gap > 1){
                newTimes = String.valueOf(time);
            }else {
                newTimes = times + "," + time;
            }
            prefsStore.putInt2("last_daily_checkin_day", day);
        }
        prefsStore.putString2("daily_checkin_times", newTimes);

        // daily_checkin_time holds only the latest time, and it is what the local branch of
        // checkin compares against.
        prefsStore.putLong2("daily_checkin_time", time);
    }

    /**
     * Entries that don't parse as longs are logged and skipped, so the list may be shorter than
     * the stored string suggests.
     */
    private static List<DailyCheckinInfoBean.CheckinRecordBean> loadCheckinHistory(Context context){
        String times = PrefsStore.getInstance(context).getString("daily_checkin_times", "");
        List<DailyCheckinInfoBean.CheckinRecordBean> records = new ArrayList<>();
        if(!TextUtils.isEmpty(times)){
            String[] s = times.split(",");
            for(int i = 0; i < s.length; i++){
                try {
                    DailyCheckinInfoBean.CheckinRecordBean recordBean = new DailyCheckinInfoBean.CheckinRecordBean();
                    recordBean.setCheckinTime(Long.valueOf(s[i]));
                    records.add(recordBean);
                }catch (NumberFormatException e){
                    SdkLogger.logError(String.valueOf(e));
                }
            }
        }
        return records;
    }

    /**
     * Days from the stored day of month to today's; a negative value across a month change is
     * corrected by the length of the previous month, so the 31st to the 1st gives 1.
     */
    private static int dayGap(Calendar cal, int lastCheckinDay){
        int gap = cal.get(Calendar.DAY_OF_MONTH) - lastCheckinDay;
        if(gap < 0){
            // Works on a clone so the caller's calendar is not moved back a month. Example: on 2
            // March in a non-leap year with 28 stored, 2-28 is -26, and adding February's 28 days
            // gives 2.
            final Calendar prev = (Calendar) cal.clone();
            prev.add(Calendar.MONTH, -1);
            gap += prev.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        return gap;
    }

    /**
     * Returns 0 when nothing has been stored, in which case dayGap yields today's day of month,
     * which is always at least 1.
     */
    public static int getLastCheckinDay(Context context){
        return PrefsStore.getInstance(context).getInt("last_daily_checkin_day", 0);
    }

    public static List<DailyCheckinInfoBean.CheckinRecordBean> getCheckinRecords(Context context){
        List<DailyCheckinInfoBean.CheckinRecordBean> records = loadCheckinHistory(context);
        final int lastCheckinDay = getLastCheckinDay(context);
        Calendar cal = Calendar.getInstance();
        final int gap = dayGap(cal, lastCheckinDay);
        // Reading the records can also reset them. A full week of seven records is cleared on any
        // later day, and a skipped day clears the run; an empty string is written so the next
        // saveCheckinTime starts over. Example: seven records, a last day of 10 and today the 11th
        // give gap 1, so they are cleared, while on the 10th itself the gap is 0 and they are
        // kept.
        if((gap >= 1 && records.size() == 7) || gap > 1){
            records.clear();
            PrefsStore.getInstance(context).putString2("daily_checkin_times", "");
        }
        return records;
    }

    /**
     * Performs a check-in of the given type through CheckinApi.postCheckin with a fresh batch key
     * and maps the result to a TimingCheckinBean. Unlike checkin, it stores no check-in time and
     * no rules.
     */
    public static void fetchRules(final Context context, String secretKey, final String type, String apiKey, String connectToken, final TimingCheckinCallback callback){
        CheckinApi.postCheckin(context, secretKey, type, apiKey, connectToken, UUID.randomUUID().toString(), new CheckinCallback() {
            @Override
            public void onSuccess(CheckinBean checkinBean) {
                // With no callback the reply is dropped here, before any bean is built.
                if(callback  == null) return;
                if(checkinBean.isSuccess()){
                    TimingCheckinBean checkinRuleBean = new TimingCheckinBean();
                    checkinRuleBean.setBalance(checkinBean.getBalance());
                    checkinRuleBean.setDeltaFlow(checkinBean.getDelta());
                    checkinRuleBean.setInterval(checkinBean.getInterval());
                    checkinRuleBean.setLastTime(checkinBean.getLastTime());
                    checkinRuleBean.setNextTime(checkinBean.getNextTime());
                    callback.onSuccess(checkinRuleBean);
                }else {
                    callback.onError(-30, "NOT_TIME_TO_CHECKIN","NOT_TIME_TO_CHECKIN", new Exception("NOT_TIME_TO_CHECKIN"));
                }
            }

            @Override
            public void onError(int code, String error, String err, Exception e) {
                if(callback != null){
                    callback.onError(code, error, err, e);
                }
            }
        });
    }

    /**
     * CheckinApi.postCheckin calls this with the balance from the server reply.
     */
    public static void saveTimeValue(Context context, long value){
        if(!TextUtils.isEmpty(timeKey) && value > 0){
            PrefsStore.getInstance(context).putLong2(timeKey, value);
        }
    }

    /**
     * Fetches rules through CheckinApi.fetchRules, which already caches the raw JSON by type. On
     * success, the fetch time for DAILY or CUSTOM is recorded after the callback has run; on error
     * nothing is recorded.
     */
    public static void checkinAndRefreshRules(final Context context, String secretKey, final String type, String apiKey, String connectToken, final CheckinRuleCallback callback){
        CheckinApi.fetchRules(context, secretKey, type, apiKey, connectToken, new CheckinRuleCallback() {
            @Override
            public void onSuccess(CheckinRuleBean checkinRuleBean) {
                if(callback != null){
                    callback.onSuccess(checkinRuleBean);
                }

                if(CheckinType.DAILY.getType().equals(type)){
                    saveDailyFetchTime(context);
                }else if(CheckinType.CUSTOM.getType().equals(type)){
                    saveTimingFetchTime(context);
                }
            }

            @Override
            public void onError(int code, String error, String err, Exception e) {
                if(callback != null){
                    callback.onError(code, error, err, e);
                }
            }
        });
    }

    private static void saveDailyFetchTime(Context context){
        PrefsStore.getInstance(context).putLong2("dailycheckin_fromserver_time", System.currentTimeMillis());
    }

    /**
     * Returns 0 until a DAILY rule fetch has succeeded.
     */
    public static long getDailyFetchTime(Context context){
        return PrefsStore.getInstance(context).getLong("dailycheckin_fromserver_time", 0);
    }

    private static void saveTimingFetchTime(Context context){
        PrefsStore.getInstance(context).putLong2("timingCheckin_fromserver_time", System.currentTimeMillis());
    }

    public static void saveCachedDailyRules(Context context, String rules){
        PrefsStore.getInstance(context).putString2("cache_dailyCheckin_rules", rules);
    }

    /**
     * Throws when the cached text is not a JSON object or when continuous is missing, and fails
     * with a NullPointerException when items is missing.
     */
    public static DailyCheckinInfoBean loadCachedDailyRules(Context context) throws Exception{
        String rules = PrefsStore.getInstance(context).getString("cache_dailyCheckin_rules", "");
        JSONObject jsonObject = new JSONObject(rules);
        final long interval = jsonObject.optLong("interval");
        final long max_interval = jsonObject.optLong("max_interval");
        final boolean continuous = jsonObject.getBoolean("continuous");
        final long min_delta = jsonObject.optLong("min_delta");
        JSONObject items = jsonObject.optJSONObject("items");
        long delta = 0;
        long randomDelta = 0;
        Map<String, Object> itemMap = new HashMap<>();
        // Each day takes its own item; a day with no item takes the last item's values.
        for(Iterator<String> it = items.keys(); it.hasNext() ;){
            String day2 = it.next();
            JSONObject obj = items.optJSONObject(day2);
            itemMap.put(day2, obj);
            delta = obj.optLong("delta");
            randomDelta = obj.optLong("random_max_delta");
        }

        List<DailyCheckinInfoBean.DailyCheckinRuleBean> ruleList = new ArrayList<>();
        // Days are numbered 1 to 7 and looked up by their string form. Keys outside that range
        // still feed the fallback values but are never placed. Example: items containing only 1
        // and 2 give days 3 to 7 the values of whichever of the two was iterated last.
        for(int i = 0; i < 7; i++){
            DailyCheckinInfoBean.DailyCheckinRuleBean ruleItem = new DailyCheckinInfoBean.DailyCheckinRuleBean();
            JSONObject dayItem = (JSONObject) itemMap.get(String.valueOf(i + 1));
            ruleItem.setDay(i+1);
            ruleItem.setFlow(dayItem != null ? dayItem.optLong("delta") : delta);
            ruleItem.setRandomMaxDelta(dayItem != null ? dayItem.optLong("random_max_delta") : randomDelta);
            ruleList.add(ruleItem);
        }

        DailyCheckinInfoBean checkinInfoBean = new DailyCheckinInfoBean();
        // getCheckinRecords may clear the stored history as a side effect of building this bean.
        checkinInfoBean.setRecords(getCheckinRecords(context));
        checkinInfoBean.setInterval(interval);
        checkinInfoBean.setMaxInterval(max_interval);
        checkinInfoBean.setContinuous(continuous);
        checkinInfoBean.setMinDelta(min_delta);
        checkinInfoBean.setRules(ruleList);
        return checkinInfoBean;
    }

    public static void saveCachedTimingRules(Context context, String rules){
        PrefsStore.getInstance(context).putString2("cache_timingCheckin_rules", rules);
    }
}
