/*
 * Shows at most one ad as a status-bar notification at a time, and plans when the next one
 * appears. restart starts NotificationSdkService and an 8-hour repeating config alarm.
 * scheduleNextNotification picks a random moment inside a configured hour window and sets an alarm
 * that starts the service with action "showNotification" and the serialized NotificationConfig.
 * loadAdvert requests one ad, loads its icon (and its banner for layout 2), and then
 * showAdNotification posts it under id 666 and records it in currentNotification. Success and
 * failure both end by starting the service with the reschedule intent, after the last shown or
 * last fail time is stored in SettingsManager.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.commerce.notification.main.config.bean.Config;
import com.commerce.notification.main.config.bean.NotificationAdTime;
import com.commerce.notification.main.config.bean.NotificationConfig;
import com.commerce.notification.main.core.HandleNotificationClickBroadcastReceiver;
import com.commerce.notification.main.core.NotificationClickInfo;
import com.commerce.notification.main.core.NotificationSdkService;
import com.commerce.notification.main.exposure.AdClickHandlerHolder2;
import com.facebook.ads.NativeAd;
import com.jb.ga0.commerce.util.CustomAlarm;
import com.jb.ga0.commerce.util.CustomAlarmManager;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.AdSdkLogUtils;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.params.OuterAdLoader;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.evrotia.commerce.utils.NetworkStateHelper;
import com.mopub.mobileads.MoPubView;

import java.util.Calendar;
import java.util.Random;

/**
 * 通知条SDK Manager，调用SDK功能的入口.
 */
public class AdNotificationManager {

    /**
     * Created once by getInstance and reused afterwards; the private constructor is called nowhere
     * else.
     */
    private static AdNotificationManager instance;

    /**
     * The application context from getInstance; every system service, receiver, alarm and service
     * start below goes through it.
     */
    private Context context;

    /** 随机延时的上限，10分钟 */
    private final int randomDelayMillis = 10 * 60 * 1000;

    /**
     * Receiver that waits for connectivity after loadAdvert found no network. loadAdvert
     * unregisters an older one before creating a new one, and the receiver unregisters itself and
     * clears this field once the network returns, so at most one is registered.
     */
    private BroadcastReceiver networkReceiver;

    /** 当前正在显示的通知条 */
    private NotificationClickInfo currentNotification;

    /** 定时获取配置信息的闹钟 */
    private static CustomAlarm configAlarm;

    /**
     * Passed to the ad request builder's detectVpn option. It is private and never assigned in
     * this class, so it stays true.
     */
    private static boolean detectVpn = true;

    /**
     * While true, the interceptor in loadAdvert lets a load go ahead only when AdSdkApi.isNoad
     * returns false; if it were false, every load would be allowed. It is never assigned in this
     * class.
     */
    private static boolean adControlEnabled = true;

    /**
     * Runs once per process. It removes any notification left under id 666 and registers the click
     * receiver before any notification can be posted.
     */
    private AdNotificationManager(Context context) {
        this.context = context;
        cancelNotification();
        HandleNotificationClickBroadcastReceiver.register(context);
    }

    /**
     * A null context throws even when the instance already exists. Only the application context is
     * kept, so a passed Activity is not held by the singleton.
     */
    public static AdNotificationManager getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("Context can not be null.");
        }
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two racing threads from both constructing it.
        if (instance == null) {
            synchronized (AdNotificationManager.class) {
                if (instance == null) {
                    instance = new AdNotificationManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 返回当前通知条的点击信息
     *
     * @return {@link NotificationClickInfo}
     */
    public NotificationClickInfo getCurrentNotification() {
        // Set by showAdNotification just before notify is called, so it is non-null even if
        // posting then failed; null before the first post and after clearCurrentNotification.
        return currentNotification;
    }

    /**
     * <p>清除当前记录的通知条数据</p>
     */
    public void clearCurrentNotification() {
        // Only drops the reference; the notification in the status bar stays.
        currentNotification = null;
    }

    /**
     * 取消状态栏中已显示的通知条
     */
    private void cancelNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        try {
            // 666 is the same id postNotification passes to notify, so this removes the
            // notification this class posted; exceptions from the system service are swallowed.
            mNotificationManager.cancel(666);
        } catch (Exception e) {
        }
    }

    /**
     * <p>启动通知栏SDK{@link NotificationSdkService}，并开启获取配置信息闹钟</p>
     *
     * @param clearConfig 是否清除已保存的配置信息
     * @return Context为null时返回false，否则返回true
     */
    public boolean restart(boolean clearConfig) {
        // context always comes from getApplicationContext in the constructor, so this branch only
        // guards the field.
        if (context == null) {
            return false;
        }
        // 清除已保存的配置信息
        if (clearConfig) {
            // Clearing happens before the service starts and before startConfigAlarm reads
            // isConfigEmpty, so a newly created config alarm then waits the full 8 hours if that
            // check reports empty.
            ConfigManager2.getInstance(context).clearConfig();
        }
        Intent service = NotificationSdkService.createStartIntent(context);
        // A failed start is only reported, with code 2; the method still sets the config alarm and
        // still returns true.
        if (!ServiceStarter.startServiceSafely(context, service)) {
            // 通知栏SDK启动失败，打一条数据记录
            NotificationStatistic.reportNotiData(context, 2);
        }
        // Has no effect while the static config alarm already exists, so calling restart again
        // does not stack repeating alarms.
        startConfigAlarm();
        return true;
    }

    /**
     * <p>停止通知栏SDK{@link NotificationSdkService}，并取消所有闹钟</p>
     */
    public void stop() {
        // The stopped flag is stored first and then every alarm is cancelled; this class never
        // reads the flag, and the posted notification and any network receiver stay as they are.
        SettingsManager.getInstance(context).setStopped(true);
        stopAllAlarms();
    }

    /**
     * 关闭通知条展示闹钟
     */
    private void cancelShowAlarm() {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent scheduleIntent = new Intent(context, NotificationSdkService.class);
        scheduleIntent.setAction("showNotification");
        // Cancelling only works because this PendingIntent matches the one
        // scheduleNextNotification set: same service, action "showNotification" and request code
        // 0. Intent matching ignores extras, so the serialized config in the scheduled intent does
        // not matter.
        alarmMgr.cancel(PendingIntent.getService(context, 0, scheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void stopAllAlarms() {
        // Cancels the show alarm, the start and reschedule service alarms, and the config alarm,
        // each through a PendingIntent built like the one used when it was set.
        cancelShowAlarm();

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 取消启动SDK闹钟
        Intent startIntent = NotificationSdkService.createStartIntent(context);
        // The start-intent alarm is the one scheduleNextNotification sets while the post-install
        // wait is still running.
        alarmMgr.cancel(PendingIntent.getService(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // 取消重调度下一条通知闹钟
        Intent rescheduleIntent = NotificationSdkService.createRescheduleIntent(context);
        alarmMgr.cancel(PendingIntent.getService(context, 0, rescheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // 取消获取配置信息闹钟
        if (configAlarm != null) {
            // The field is nulled after clear so that the next startConfigAlarm creates a fresh
            // alarm instead of returning early.
            configAlarm.clear();
            configAlarm = null;
        }
    }

    /**
     * 设置在指定时间启动服务的闹钟
     */
    private boolean scheduleAlarm(long triggerAtMillis, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means an equal intent reuses the same
        // PendingIntent and replaces its extras, so a newer config serialized into the show intent
        // overwrites the older one.
        PendingIntent pendingIntent = PendingIntent
                .getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The result comes from AlarmHelper. Here it is only logged, and scheduleNextNotification
        // uses it to decide whether to report the alarm.
        boolean isSuccess = AlarmHelper.setAlarm(context, triggerAtMillis, pendingIntent);
        if (isSuccess) {
            SdkLogger2.logDebug(null, "Set alarm success.");
        } else {
            SdkLogger2.logDebug(null, "Set alarm fail.");
        }
        return isSuccess;
    }

    /**
     * 启动获取配置信息闹钟，每隔8小时重新启动{@link NotificationSdkService}
     */
    private void startConfigAlarm() {
        // Only the first call after process start, or after stopAllAlarms, builds the alarm.
        if (configAlarm == null) {
            ConfigManager2 configManager = ConfigManager2.getInstance(context);
            // 28800000 ms is 8 hours; the first firing falls back to this when there is no manager
            // or no saved config.
            long getConfigTimeMillis = 28800000L;
            if (configManager == null) {
                getConfigTimeMillis = 28800000L;
            } else {
                if (configManager.isConfigEmpty()) {
                    getConfigTimeMillis = 28800000L;
                } else {
                    // The first firing is lined up with 8 hours after the last fetch. For a fetch
                    // 3 h ago the delay is 18000000 ms (5 h); for a fetch 10 h ago it is -7200000
                    // ms, passed to alarmRepeat unchanged.
                    long validTime = configManager.getLastGetConfigTime() + 28800000L;
                    long current = System.currentTimeMillis();
                    long delay = validTime - current;
                    getConfigTimeMillis = delay;
                }
            }

            // The named alarm comes from CustomAlarmManager. It is set to fire first after
            // getConfigTimeMillis and then every 8 hours.
            configAlarm = CustomAlarmManager.getInstance(context).getAlarm("notificationSdkGetConfig");
            configAlarm.alarmRepeat(0, getConfigTimeMillis, 28800000L, true, new CustomAlarm.OnAlarmListener() {

                /**
                 * 每隔8小时重新启动SDK获取配置信息
                 */
                @Override
                public void onAlarm(int index) {
                    SdkLogger2.logDebug(null, "Trigger get config alarm.");
                    // Each firing starts the service with the same start intent restart uses.
                    Intent startIntent = NotificationSdkService.createStartIntent(context);
                    ServiceStarter.startServiceSafely(context, startIntent);
                }
            });
            SdkLogger2.logDebug(null, "Start get config alarm, triggerTimeMillis=" + getConfigTimeMillis);
        }
    }

    /**
     * <p>调度下一条通知，SDK会依据配置信息自动规划下一条通知条展示时间</p>
     *
     * @param config 配置信息
     */
    public void scheduleNextNotification(Config config) {
        // Both stay null until the window search below fills them; the two are always assigned
        // together.
        NotificationAdTime notificationAdTime = null;
        NotificationConfig notificationConfig = null;
        // With no configs there is nothing to plan: the pending show alarm and the service's
        // scheduled work are cancelled, and no new alarm is set.
        if (config == null || config.getNotificationConfigList() == null
                || config.getNotificationConfigList().isEmpty()) {
            SdkLogger2.logDebug(null, "Empty configurations.");
            cancelShowAlarm();
            NotificationSdkService.cancelScheduled(context);
            return;
        }
        SettingsManager settings = SettingsManager.getInstance(context);
        // 上一次展示通知条时间
        long lastNotificationShownTime = settings.getLastShownTime();
        // 上一次关闭通知条时间
        long lastNotificationClosedTime = settings.getLastClosedTime();
        // 当前时间
        long currentTime = System.currentTimeMillis();
        // Only when neither time is above zero is the post-install wait applied.
        boolean isNotificationExecuted = lastNotificationShownTime > 0 || lastNotificationClosedTime > 0;
        if (!isNotificationExecuted) {
            long installTime = StatisticsConfigProvider.getProductInfo().getInstallTimeMillis();
            // 安装多少分钟后才可显示通知广告
            long canShowAdAfterInstallTime = config.getCanShowAdAfterInstallTime();
            // 应用程序刚安装，设置闹钟在 应用安装 + 限制显示时间（分钟）时启动下次调度
            if ((currentTime - installTime) < canShowAdAfterInstallTime * 60 * 1000) {
                long triggerTime = installTime + canShowAdAfterInstallTime * 60 * 1000;
                Intent startIntent = NotificationSdkService.createStartIntent(context);
                scheduleAlarm(triggerTime, startIntent);
                // 格式化显示即将触发提示
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTimeInMillis(installTime + canShowAdAfterInstallTime * 60 * 1000);
                String year = mCalendar.get(Calendar.YEAR) + "-";
                String month = (mCalendar.get(Calendar.MONTH) + 1) + "-";
                String day = mCalendar.get(Calendar.DATE) + " ";
                String hour = mCalendar.get(Calendar.HOUR_OF_DAY) + ":";
                String minute = mCalendar.get(Calendar.MINUTE) + ":";
                String second = mCalendar.get(Calendar.SECOND) + "";
                String dateStr = year + month + day + hour + minute + second;
                SdkLogger2.logDebug(null, "App just install, notificationSdk will be restart at: " + dateStr);
                return;
            }
        }
        // 两条通知条之间的距离
        long showAdSplit = config.getShowAdSplit();
        // 避免两条通知离得太近
        long scheduleStartTime = Math.max(currentTime - lastNotificationShownTime < 60 * 1000 * showAdSplit
                ? lastNotificationShownTime + 60 * 1000 * showAdSplit : currentTime, lastNotificationClosedTime);
        // 上一次展示或关闭时间
        Calendar calendarLast = Calendar.getInstance();
        // The hour of the latest show or close; a window that contains this hour is skipped below,
        // which keeps it to one notification per window.
        calendarLast.setTimeInMillis(Math.max(lastNotificationShownTime, lastNotificationClosedTime));
        // 0 - 23，上一次展示或关闭时间所在的小时
        int lastTimeQuantum = calendarLast.get(Calendar.HOUR_OF_DAY);
        // 本次调度显示时间
        Calendar calendarCurrent = Calendar.getInstance();
        // Configured windows are whole hours 0-23, so only the hour of the candidate is compared.
        calendarCurrent.setTimeInMillis(scheduleStartTime);
        // 0 - 23，本次调度时间所在的小时
        int currentTimeQuantum = calendarCurrent.get(Calendar.HOUR_OF_DAY);
        // 当前时间小于安设置的结束时间
        if (currentTimeQuantum < config.getAdEndHourOfDay()) {
            // 开启一个最小时的无穷大，时间配置是以小时为单位的，所以用25
            long minHour = 25L;
            // 是计划时段内，默认为否
            boolean isInTime = false;
            // Windows act as [startTime, endTime) hours. The first window that contains the
            // candidate hour wins, unless the last show or close also fell in it. Otherwise, per
            // config, the first window still to come whose start is below minHour is kept, so the
            // earliest later start wins across configs. Example: hour 10, windows [8,12) and
            // [14,18), last shown at 9: [8,12) is skipped and 14 is chosen.
            for (NotificationConfig tempConfig : config.getNotificationConfigList()) {
                // Configs without a window list take no part in the search.
                if (tempConfig.getAdTimeList() == null) {
                    continue;
                }
                for (NotificationAdTime tempAdTime : tempConfig.getAdTimeList()) {
                    // 当前时段小于广告的结束时段
                    if (currentTimeQuantum < tempAdTime.getEndTime()) {
                        // 当前时间对应在广告配置里的时间段
                        if (currentTimeQuantum >= tempAdTime.getStartTime()) {
                            // 如果上次展示时间介于该时段内，允许调度到当前时间的下一个时段
                            if (lastTimeQuantum >= tempAdTime.getStartTime()
                                    && lastTimeQuantum < tempAdTime.getEndTime()) {
                                // That window already had a notification, so the search moves on
                                // to the next window of this config.
                                continue;
                            }
                            // 当前时间处于该时段内，直接在该时段内调度
                            isInTime = true;
                            // In-time match: scheduleStartTime keeps the candidate itself, and the
                            // random pick below runs from it to this window's end hour.
                            notificationConfig = tempConfig;
                            notificationAdTime = tempAdTime;
                            break;
                        }
                        // Reached only for windows starting after the candidate hour, since a
                        // window containing it was handled above. A smaller start replaces the
                        // pick and ends this config's scan.
                        if (tempAdTime.getStartTime() < minHour) {
                            minHour = tempAdTime.getStartTime();
                            notificationConfig = tempConfig;
                            notificationAdTime = tempAdTime;
                            break;
                        }
                    }
                }
                // An in-time match ends the search over all configs; a later-start pick lets the
                // other configs still compete on minHour.
                if (isInTime) {
                    // 直接退出最外层循环
                    break;
                }
            }
            if (!isInTime) {
                // 预计调度展示的时间点处于无配置时间点内，调度时间取当日配置开始之后，最小时段开始的区间内
                if (notificationConfig != null) {
                    // Same day as the candidate, at minHour:00. Seconds and milliseconds of the
                    // candidate are kept because only the hour and minute are set.
                    calendarCurrent.set(Calendar.HOUR_OF_DAY, (int) minHour);
                    calendarCurrent.set(Calendar.MINUTE, 0);
                    scheduleStartTime = calendarCurrent.getTimeInMillis();
                } else {
                    // 预计调度展示时间处于无通知配置时间内，且当前时段之后无通知配置，调度时间取明日第一条配置时间点内
                    notificationConfig = config.getNotificationConfigList().get(0);
                    notificationAdTime = notificationConfig.getAdTimeList().get(0);
                    calendarCurrent.add(Calendar.DAY_OF_YEAR, 1);
                    calendarCurrent.set(Calendar.HOUR_OF_DAY, (int) notificationAdTime.getStartTime());
                    calendarCurrent.set(Calendar.MINUTE, 0);
                    scheduleStartTime = calendarCurrent.getTimeInMillis();
                }
            }
        } else { // 当前时间大于当日设置的结束时间
            // The candidate hour has reached the configured end of the ad day, so the next slot is
            // tomorrow's first window of the first config, whatever the other windows say.
            notificationConfig = config.getNotificationConfigList().get(0);
            notificationAdTime = notificationConfig.getAdTimeList().get(0);
            calendarCurrent.add(Calendar.DAY_OF_YEAR, 1);
            calendarCurrent.set(Calendar.HOUR_OF_DAY, (int) notificationAdTime.getStartTime());
            calendarCurrent.set(Calendar.MINUTE, 0);
            scheduleStartTime = calendarCurrent.getTimeInMillis();
        }
        // 设定随机展示时间后的通知设置闹钟
        if (notificationAdTime == null) {
            // 随机指定一个时间
            calendarCurrent.add(Calendar.MILLISECOND, new Random(currentTime).nextInt(randomDelayMillis));
            // The offset just added is in [0, 600000) ms, seeded with currentTime. This branch is
            // only reached when the chosen window list held a null element, since every path above
            // sets notificationAdTime.
            scheduleStartTime = calendarCurrent.getTimeInMillis();
        } else {
            // Picks a random time from startTime up to the same day at the window's end hour,
            // keeping the start's minutes and seconds: start 10:30:15 with end hour 12 gives
            // 12:30:15, so the span is 7200000 ms. nextInt throws IllegalArgumentException if the
            // span is not positive, so the end must be after the start.
            long startTime = calendarCurrent.getTimeInMillis();
            calendarCurrent.set(Calendar.HOUR_OF_DAY, (int) notificationAdTime.getEndTime());
            // 在该时段内给用户显示一个随机的时间
            scheduleStartTime = new Random(currentTime).nextInt((int) (calendarCurrent
                    .getTimeInMillis() - startTime)) + startTime;
        }
        // 重调度
        Intent scheduleIntent = new Intent(context, NotificationSdkService.class);
        // The chosen config travels as an extra for the service to use at show time; extras don't
        // affect PendingIntent matching, so cancelShowAlarm still finds this alarm.
        scheduleIntent.putExtra("notificationConfig",
                ParcelHelper.serialize(notificationConfig));
        scheduleIntent.setAction("showNotification");
        // Only a successfully set alarm is reported. The hour sent is calendarCurrent's, which the
        // window branch set to the end hour (18 for [14,18)), not the trigger hour.
        if (scheduleAlarm(scheduleStartTime, scheduleIntent)) {
            NotificationStatistic.reportSetClock(context, calendarCurrent.get(Calendar.HOUR_OF_DAY));
        }
        // Debug output only; calendarCurrent is reused here after the report above has read it.
        if (SdkLogger2.isDebugEnabled()) {
            // 格式化显示下次启动通知条的时间
            calendarCurrent.setTimeInMillis(scheduleStartTime);
            String year = calendarCurrent.get(Calendar.YEAR) + "-";
            String month = (calendarCurrent.get(Calendar.MONTH) + 1) + "-";
            String day = calendarCurrent.get(Calendar.DATE) + " ";
            String hour = calendarCurrent.get(Calendar.HOUR_OF_DAY) + ":";
            String minute = calendarCurrent.get(Calendar.MINUTE) + ":";
            String second = calendarCurrent.get(Calendar.SECOND) + "";
            String dateStr = year + month + day + hour + minute + second;
            SdkLogger2.logDebug(null, "Next notification will be shown at: " + dateStr);
        }
    }

    /**
     * 构建Notification，并显示到通知栏
     */
    private boolean showAdNotification(NotificationConfig config, AdModuleInfoBean adInfo,
            NotificationHelper2.NotificationData data) {
        // Without module info or display data nothing is posted and false tells the caller to
        // report a failure.
        if (adInfo == null || data == null) {
            return false;
        }
        // 构建Notification
        Notification notification = NotificationHelper2.buildNotification(context, data);
        // A null build result also counts as failure, before any impression is recorded.
        if (notification == null) {
            return false;
        }
        //---- 创建通知条点击事件对象 ----//
        NotificationClickInfo info = new NotificationClickInfo();
        // The click info carries the config and display data so the click receiver can act on this
        // notification later.
        info.setConfig(config);
        info.setAdInfo(data);
        //---- 填充通知条点击事件处理对象 ----//
        if (adInfo.getAdType() == 2) {
            // adType 2 is the SDK (online) ad branch. The first wrapper holding a Facebook native
            // ad, a MoPub native ad or a MoPubView is used.
            SdkAdSourceAdWrapper adSource = null;
            Object adObject = null;
            for (SdkAdSourceAdWrapper tempAdSource : adInfo.getSdkAdSourceAdInfoBean()
                    .getAdViewList()) {
                Object tempAdObject = tempAdSource.getAdObject();
                if (tempAdObject instanceof NativeAd || tempAdObject instanceof com.mopub.nativeads.NativeAd
                        || tempAdObject instanceof MoPubView) {
                    adSource = tempAdSource;
                    adObject = tempAdObject;
                    break;
                }
            }
            if (adObject == null) {
                return false;
            }
            // isImpressed decides whether the SDK show statistic is sent; adSourceType codes are 1
            // Facebook native, 3 MoPub native, 4 MoPubView and 2 offline, the same codes
            // loadAdvert uses.
            boolean isImpressed = false;
            int adSourceType = -1;
            info.setExtra(adInfo);
            // 填充Ad相关信息
            if (adObject instanceof NativeAd) {
                // Open modes 2 and 3 skip exposure recording here and leave isImpressed false; any
                // other value records the exposure and counts the impression.
                switch (config.getFbAdOpenMode()) {
                    case 2:
                        break;
                    case 3:
                        break;
                    default:
                        AdClickHandlerHolder2.getInstance(context).recordExposure(context, (NativeAd) adObject);
                        isImpressed = true;
                        break;
                }
                adSourceType = 1;
            } else if (adObject instanceof com.mopub.nativeads.NativeAd) {
                // MoPub native impressions are recorded through AdClickTracker and counted.
                AdClickTracker.recordImpression((com.mopub.nativeads.NativeAd) adObject);
                adSourceType = 3;
                isImpressed = true;
            } else if (adObject instanceof MoPubView) {
                // A MoPubView is not counted as an impression when posted.
                isImpressed = false;
                adSourceType = 4;
            } else {
                isImpressed = true;
            }
            if (isImpressed) {
                // The SDK show statistic gets the module item, the chosen wrapper and the
                // configured module id.
                AdSdkApi.sdkAdShowStatistic(context, adInfo.getModuleDataItemBean(),
                        adSource, config.getAdModuleId());
            }
            // 在线广告展示统计
            NotificationStatistic.reportAdF000(context, adSource.getAppKey(), info.getConfigId(),
                    adSourceType, "" + config.getNotificationTitleId());
        } else {
            // Offline ads use the first bean of the list; a null first bean aborts before any
            // statistic is sent.
            AdInfoBean adBean = adInfo.getAdInfoList().get(0);
            if (adBean == null) {
                return false;
            }
            info.setExtra(adBean);
            // 离线广告展示统计
            AdSdkApi.showAdvert(context, adBean, config.getAdModuleId(), "");
            // Offline shows are reported with source type 2 and the bean's map id as the key.
            NotificationStatistic.reportAdF000(context, "" + adBean.getMapId(), info.getConfigId(), 2, "");
        }
        // 最后发出通知并统计展示
        currentNotification = info;
        // currentNotification is set before posting, so it already points at this ad if notify
        // throws.
        postNotification(notification);
        return true;
    }

    /**
     * 显示通知条
     */
    private void postNotification(Notification notification) {
        // A null notification does nothing at all: neither callback runs, so no reschedule is
        // started from here.
        if (notification != null) {
            // 将构建好的通知显示到状态栏
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager notificationMgr = (NotificationManager) context
                    .getSystemService(ns);
            try {
                // The fixed id 666 makes each post replace the previous notification from this
                // class.
                notificationMgr.notify(666, notification);
                // 显示通知成功
                onNotificationShown();
            } catch (Exception e) {
                // 通知条显示失败
                onShowFailed(e.toString());
                // A failed notify counts as a failed show, which also starts a reschedule, and the
                // exception text is reported.
                NotificationStatistic.reportCatchException(context, "notifyException", e.toString(), "");
                SdkLogger2.logDebug(null, "Call NotificationManager.notify() error: e=" + e.toString());
            }
        }
    }

    /**
     * 加载广告数据
     *
     * @param config 通知条配置
     */
    public void loadAdvert(final NotificationConfig config) {
        // Without a config id there is nothing to load; nothing is reported and no reschedule
        // starts.
        if (config == null || TextUtils.isEmpty(config.getConfigId())) {
            SdkLogger2.logDebug(null, "Show notification fail: config=" + config);
            return;
        }
        // When offline, the failure is reported with code 3, a connectivity receiver is left to
        // retry, and onShowFailed still requests a reschedule right away.
        if (!NetworkStateHelper.isNetworkAvailable(context)) {
            NotificationStatistic.reportDisAdFail(context, 3);
            // Kept so the retry can be dropped if the network returns too late.
            final long start = System.currentTimeMillis();
            // Unregistering an earlier receiver first keeps one retry pending; the exception from
            // an already-unregistered receiver is only printed.
            if (networkReceiver != null) {
                try {
                    context.unregisterReceiver(networkReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // Broadcasts that arrive while still offline are ignored and the receiver
                    // stays registered.
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                            && NetworkStateHelper.isNetworkAvailable(context)) {
                        // The receiver unregisters and clears itself before retrying, so one
                        // network return gives only one retry.
                        if (networkReceiver != null) {
                            try {
                                context.unregisterReceiver(networkReceiver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            networkReceiver = null;
                            // 7200000 ms is 2 hours: offline at 8:00 and back at 10:30 means no
                            // retry.
                            if ((System.currentTimeMillis() - start) > 7200000L) {
                                SdkLogger2.logDebug(null, "Network recovery, but recover time is too long.");
                                return;
                            }
                            SdkLogger2.logDebug(null, "Network recovery, start load advertisement.");
                            // Retries with the same config; a reschedule was already requested
                            // when the load first failed.
                            loadAdvert(config);
                        }
                    }
                }
            };
            // Registered on the application context, so it outlives any component that called
            // loadAdvert.
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            onShowFailed("network unavailable");
            return;
        }
        // adId stays 0 for an empty or non-numeric module id; a digit string beyond int range
        // makes Integer.valueOf throw NumberFormatException.
        int adId = 0;
        if (!TextUtils.isEmpty(config.getAdModuleId()) && TextUtils.isDigitsOnly(config.getAdModuleId())) {
            adId = Integer.valueOf(config.getAdModuleId());
        }

        // Only onAdInfoFinish and onAdFail act; the image, show, click and close callbacks are
        // empty.
        AdSdkManager.ILoadAdvertDataListener statusListener = new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(boolean adIfnoListIsEmpty, AdModuleInfoBean adModuleBean) {
                // A null module bean ends the attempt silently: no show, no failure report and no
                // reschedule.
                if (adModuleBean != null) {
                    // 数据加载完成，开始显示通知条
                    SdkLogger2.logDebug(null, "Load advertisement success.");
                    //---- 填充显示通知条所需的数据，注：同时验证在线广告或离线广告是否可用 ----//
                    final NotificationHelper2.NotificationData data = new NotificationHelper2.NotificationData();
                    // Layout and button style come from the config; the chosen ad source may
                    // override the layout type.
                    data.setType(config.getAdLayout()).setActionType(config.getBtnStyle());
                    // >>>在线广告
                    int adSourceType = -1;
                    Object adObject = null;
                    String requestId = null;
                    // A Facebook or MoPub native ad stops the scan at once. A MoPubView is
                    // remembered but scanning goes on, so a later native ad replaces it, and the
                    // last MoPubView is used only if no native ad follows.
                    if (adModuleBean.getAdType() == 2) {
                        // 使用第一个显示广告源对象
                        for (SdkAdSourceAdWrapper wrapper : adModuleBean.getSdkAdSourceAdInfoBean()
                                .getAdViewList()) {
                            Object tempObject = wrapper.getAdObject();
                            if (tempObject instanceof NativeAd) {
                                adSourceType = 1;
                                adObject = tempObject;
                                break;
                            } else if (tempObject instanceof com.mopub.nativeads.NativeAd) {
                                adSourceType = 3;
                                adObject = tempObject;
                                break;
                            } else if (tempObject instanceof MoPubView) {
                                adSourceType = 4;
                                adObject = tempObject;
                            }
                        }
                        if (adObject != null) {
                            switch (adSourceType) {
                                case 1:
                                    NativeAd facebookAd = (NativeAd) adObject;
                                    // requestId is kept only for the image-failure statistics
                                    // below.
                                    requestId = facebookAd.getId();
                                    // targetUrl carries the cover image URL; for layout 2 it is
                                    // loaded as the banner bitmap.
                                    data.setImageUrl(facebookAd.getAdIcon().getUrl())
                                            .setTitle(facebookAd.getAdTitle())
                                            .setContent2(facebookAd.getAdBody())
                                            .setActionText(facebookAd.getAdCallToAction())
                                            .setTargetUrl(facebookAd.getAdCoverImage().getUrl());
                                    // Open mode 3 switches to the type 3 style with the configured
                                    // title as big title.
                                    if (config.getFbAdOpenMode() == 3) {
                                        // 改用type为3的样式，并以配置的标题作为大标题
                                        data.setType(3)
                                                .setBigTitle(config.getNotificationTitle());
                                    }
                                    SdkLogger2.logDebug(null, "Ready to show facebook advertisement.");
                                    break;
                                case 3:
                                    com.mopub.nativeads.NativeAd moPubAd = (com.mopub.nativeads.NativeAd) adObject;
                                    // MoPub native fields are read through AdClickTracker's
                                    // wrapper, with the same field mapping as the Facebook case.
                                    MoPubAdInfo mopubAdWrapper = AdClickTracker.getAdInfo(moPubAd);
                                    requestId = mopubAdWrapper.getId();
                                    data.setImageUrl(mopubAdWrapper.getIconUrl()).setTitle(mopubAdWrapper.getTitle())
                                            .setContent2(mopubAdWrapper.getText())
                                            .setActionText(mopubAdWrapper.getCallToAction())
                                            .setTargetUrl(mopubAdWrapper.getImageUrl());
                                    SdkLogger2.logDebug(null, "Ready to show MoPub native advertisement.");
                                    break;
                                case 4:
                                    MoPubView moPubIabAd = (MoPubView) adObject;
                                    requestId = moPubIabAd.getAdUnitId();
                                    // A MoPubView has no icon or banner URL, so it uses type 3
                                    // with the configured title, or "" when that is empty.
                                    data.setType(3)
                                            .setTitle(TextUtils.isEmpty(config.getNotificationTitle()) ? "" : config.getNotificationTitle());
                                    SdkLogger2.logDebug(null, "Ready to show MoPub iab advertisement.");
                                    break;
                            }
                        } else {
                            // No usable online object: adObject stays null, so nothing below runs
                            // and only the reschedule from onShowFailed follows.
                            onShowFailed("get online advertisement fail");
                        }
                    } else {
                        //<<<在线广告
                        // >>>离线广告
                        AdInfoBean tempData = adModuleBean.getAdInfoList().get(0);
                        // A null first offline bean means failure; otherwise the bean becomes
                        // adObject with source type 2.
                        if (tempData != null) {
                            adObject = tempData;
                            requestId = "" + tempData.getMapId();
                            adSourceType = 2;
                            // The action text is always "Download Now", and the banner URL goes
                            // into targetUrl for the layout-2 banner load.
                            data.setImageUrl(tempData.getIcon()).setTitle(tempData.getName())
                                    .setContent2(tempData.getRemdMsg()).setActionText("Download Now").setTargetUrl(tempData.getBanner());
                            SdkLogger2.logDebug(null, "Ready to show offline advertisement.");
                        } else {
                            onShowFailed("get offline advertisement fail");
                        }
                        //<<<离线广告
                    }
                    // Posting goes ahead only with a chosen ad object; the log line shows which
                    // fields it will display.
                    if (adObject != null) {
                        SdkLogger2.logDebug(null, "iconUrl=" + data.getImageUrl() + "; title=" + data.getTitle()
                                + "; content=" + data.getContent() + "; action=" + data.getActionText()
                                + "; bannerUrl=" + data.getTargetUrl());
                        // Final copies, because the image callbacks below are anonymous classes.
                        final int adSourceTypeFinal = adSourceType;
                        final String requestIdFinal = requestId;
                        // MoPub Iab广告不加载图标，直接显示
                        if (adSourceType == 4) {
                            // Shown at once without any image loading.
                            if (!showAdNotification(config, adModuleBean, data)) {
                                onShowFailed("show notificaion fail");
                            }
                        } else {
                            SdkLogger2.logDebug(null, "Loading icon......");
                            // Icon loading never blocks the post: success and failure both end in
                            // showAdNotification, and a failure is also reported with stage 1.
                            AsyncImageLoader.loadImageAsync(context, data.getImageUrl(), new AsyncImageLoader.ImageLoadCallback() {

                                @Override
                                public void onSuccess(String url, Bitmap bitmap) {
                                    data.setIcon(bitmap);
                                    // Reads the config's layout, not data's type, so an ad
                                    // switched to type 3 above still loads a banner when the
                                    // config says 2.
                                    if (config.getAdLayout() != 2) {
                                        if (!showAdNotification(config, adModuleBean, data)) {
                                            onShowFailed("show notificaion fail");
                                        }
                                    } else {
                                        // 大图布局需再加载大图
                                        SdkLogger2.logDebug(null, "Loading banner......");
                                        // The banner URL is targetUrl, set from the cover, image
                                        // or banner field above.
                                        AsyncImageLoader.loadImageAsync(context, data.getTargetUrl(),
                                                new AsyncImageLoader.ImageLoadCallback() {

                                                    @Override
                                                    public void onSuccess(String url, Bitmap bitmap) {
                                                        data.setBanner(bitmap);
                                                        if (!showAdNotification(config, adModuleBean, data)) {
                                                            onShowFailed("show notificaion fail");
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(String url, String msg) {
                                                        // 大图加载失败不影响显示的逻辑
                                                        SdkLogger2.logDebug(null, "Load banner fail: " + msg);
                                                        // A missing banner still posts the notification,
                                                        // with only the icon.
                                                        if (!showAdNotification(config, adModuleBean, data)) {
                                                            onShowFailed("show notificaion fail");
                                                        }
                                                        // 大图加载失败， 统计一下
                                                        NotificationStatistic.reportAdLoadFail(context, url, "" + config.getConfigId(),
                                                                adSourceTypeFinal, 2,
                                                                requestIdFinal, msg);
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onFailure(String url, String msg) {
                                    SdkLogger2.logDebug(null, "Load icon fail: " + msg);
                                    // 图标加载失败 不影响显示的逻辑
                                    if (!showAdNotification(config, adModuleBean, data)) {
                                        onShowFailed("show notificaion fail");
                                    }
                                    // 图标加载失败， 统计一下
                                    NotificationStatistic.reportAdLoadFail(context, url, "" + config.getConfigId(),
                                            adSourceTypeFinal, 1, requestIdFinal, msg);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean imageBean) {
            }

            @Override
            public void onAdFail(int errCode) {
                // The error code and its text are logged and onShowFailed starts the reschedule.
                onShowFailed("load advertisement fail: statusCode=" + errCode + "; reason="
                        + AdSdkLogUtils.getFailStatusDescription(errCode));
                // The request failure is reported with the configured module id and the SDK code.
                NotificationStatistic.reportAdRequestFail(context, config.getAdModuleId(), errCode);
            }

            @Override
            public void onAdShowed(Object bean) {
            }

            @Override
            public void onAdClicked(Object bean) {
            }

            @Override
            public void onAdClosed(Object bean) {
            }
        };
        // userFrom equal to Integer.MIN_VALUE counts as unset, which selects the builder that only
        // takes the buy channel.
        ProductInfo product = StatisticsConfigProvider.getProductInfo();
        AdSdkParamsBuilder.Builder builder = null;
        if (product.getUserFrom() == Integer.MIN_VALUE) {
            builder = new AdSdkParamsBuilder.Builder(context, adId, config.getAdModuleId(), statusListener)
                    .buyuserchannel(product.getBuyChannel());
        } else {
            builder = new AdSdkParamsBuilder.Builder(context, adId, product.getBuyChannel(),
                    product.getUserFrom(), config.getAdModuleId(), statusListener);
        }
        // The SDK is told not to download images, since AsyncImageLoader fetches them above, and
        // to return a single ad with shown filtering on.
        builder.cdays((int) StatisticsConfigProvider.getProductInfo().getInstallDays())
                .isNeedDownloadIcon(false) // 不下载图标
                .isNeedDownloadBanner(false) // 不下载大图
                .needShownFilter(true)
                .returnAdCount(1)
                .detectVpn(detectVpn)
                .adControlInterceptor(new AdSdkManager.IAdControlInterceptor() {
                    @Override
                    public boolean isLoadAd(BaseModuleDataItemBean moduleBean) {
                        // With adControlEnabled true, loading is allowed only while isNoad is
                        // false.
                        return !adControlEnabled || !AdSdkApi.isNoad(context);
                    }
                })
                .outerAdLoader(new OuterAdLoader() {
                    @Override
                    public void loadAd(OuterAdLoader.OuterSdkAdSourceListener outerSdkAdSourceListener) {
                        // Only source type 43, loaded as a MoPub native ad, is handled; any other
                        // type is refused with -1.
                        switch (getAdSourceType()) {
                            case 43:
                                // -555 and -556 tell the SDK why the MoPub load could not start.
                                if (!AdClickTracker.isVolleyAvailable(context)) {
                                    SdkLogger2.logError(null, "Can not load MoPub ad: volley is not import.");
                                    outerSdkAdSourceListener.onException(-555);
                                    return;
                                }
                                final String moPubId = getAdRequestId();
                                if (TextUtils.isEmpty(moPubId)) {
                                    SdkLogger2.logError(null, "Can not load MoPub ad: moPub id is null.");
                                    outerSdkAdSourceListener.onException(-556);
                                    return;
                                }
                                // AdClickTracker.loadNativeAd is posted to the main thread;
                                // results go straight to the SDK's listener.
                                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdClickTracker.loadNativeAd(context, moPubId, outerSdkAdSourceListener);
                                    }
                                });
                                break;
                            default:
                                // 其他广告源类型不支持
                                outerSdkAdSourceListener.onException(-1);
                                break;
                        }
                    }

                    @Override
                    public long getTimeOut() {
                        // 30000 ms timeout for type 43; other types return 0.
                        switch (getAdSourceType()) {
                            case 43:
                                return 30000L;
                            default:
                                break;
                        }
                        return 0;
                    }
                });
        // 开始请求广告
        AdSdkApi.loadAdBean(builder.build());
        SdkLogger2.logDebug(null, "Loading advertisement......");
        NotificationStatistic.reportAdRequest(context, config.getAdModuleId());
    }

    /**
     * Success path: the time recorded here feeds the spacing check in scheduleNextNotification.
     */
    private void onNotificationShown() {
        SettingsManager settings = SettingsManager.getInstance(context);
        settings.setLastShownTime(System.currentTimeMillis());
        // 重新调度下一条通知
        ShowRightGuard.releaseShowRight(context);
        // Releasing the show right first, then starting the service with the reschedule intent,
        // plans the next notification.
        Intent scheduleIntent = NotificationSdkService.createRescheduleIntent(context);
        ServiceStarter.startServiceSafely(context, scheduleIntent);
        SdkLogger2.logDebug(null, "Show notificaion success, scheduling next notificaion.");
    }

    /**
     * Failures store only the fail time, so the spacing in scheduleNextNotification, which reads
     * shown and closed times, is not moved by them; the service is still asked to reschedule.
     */
    private void onShowFailed(String msg) {
        SettingsManager settings = SettingsManager.getInstance(context);
        settings.setLastFailTime(System.currentTimeMillis());
        // 重新调度下一条通知
        Intent scheduleIntent = NotificationSdkService.createRescheduleIntent(context);
        ServiceStarter.startServiceSafely(context, scheduleIntent);
        SdkLogger2.logDebug(null, "Show notificaion fail: " + msg + ", rescheduling next notificaion.");
    }
}
