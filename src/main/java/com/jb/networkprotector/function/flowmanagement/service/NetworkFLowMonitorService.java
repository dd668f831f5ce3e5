/*
 * Samples the per-app byte counters of every installed package and folds the growth since the last
 * sample into one provider row per package per day, split into mobile and WiFi totals and into
 * screen-locked and unlocked subtotals. Three dynamically registered receivers run a forced sample
 * before they change the shared networkType or screenState, so traffic is credited to the state it
 * happened in. A Handler-posted task resamples without forcing, derives the next delay from the
 * largest per-app growth, and compares this period's mobile usage with a monthly allowance from
 * system settings to raise one-shot warnings.
 */
package com.jb.networkprotector.function.flowmanagement.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppTrafficMapper;
import unnamed.AppTrafficRecord;
import unnamed.AppUtils2;
import unnamed.DateUtils;
import unnamed.FlowNotification;
import unnamed.Logger;
import unnamed.TrafficStatsHelper;

public class NetworkFLowMonitorService extends Service {

    /**
     * Network states (1 to 3) and screen states (4 to 6) are kept in networkType and screenState.
     * They are compared only with ==, so the values just need to be distinct within each group.
     */
    private static final int NO_CONNECT = 1;
    private static final int MOBILE_CONNECT = 2;
    private static final int WIFI_CONNECT = 3;
    private static final int SCREEN_ON = 4;
    private static final int SCREEN_OFF = 5;
    private static final int SCREEN_USER_ON = 6;
    /**
     * Every detail query, update and insert in this service goes through this single provider URI.
     * The daily summary is also read from it, using a grouped query.
     */
    private static final String URI_CONTENT_NETWORK_TRAFFIC_DETAILS =
            "content://com.jb.networkprotector.database.contentprovider.TrafficContentProvider/network_traffic_detail";

    /**
     * The delay before the next refresh. It starts at 5 s, the screen receiver resets it to 20 s,
     * and updateSpeedAndPeriod rewrites it. It is also the divisor when growth is turned into a
     * speed, and no path shown sets it to zero.
     */
    private long periodMillis = 5000L;
    /**
     * Created lazily by scheduleNextCheck and reused, so removing the pending callbacks always
     * targets the same posted task.
     */
    private Runnable refreshTask;
    private ServiceHandler handler;
    private PackageManager packageManager;
    private ContentResolver contentResolver;
    private SharedPreferences preferences;
    private ConnectivityManager connectivityManager;
    /**
     * Runs a forced sample before networkType changes, so counter growth up to the switch is
     * credited to the old network. Coming from NO_CONNECT, that sample returns at once, and the
     * first sample on the new network takes the whole gap.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                // Only a real change of state triggers a flush. A repeated broadcast for the same
                // network type only logs.
                if (networkType != NO_CONNECT) {
                    updateTraffic(true); //切换网络类型时需要更新所有流量
                    networkType = NO_CONNECT;
                }
                Logger.e("NetworkFLowMonitorService", "判断网络类型 : NO_CONNECT");
                return;
            }
            // Network types other than mobile and WiFi match no case, so networkType keeps its
            // previous value.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    if (networkType != MOBILE_CONNECT) {
                        updateTraffic(true);
                        networkType = MOBILE_CONNECT;
                    }
                    Logger.e("NetworkFLowMonitorService", "判断网络类型 : MOBILE_CONNECT");
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    if (networkType != WIFI_CONNECT) {
                        updateTraffic(true);
                        networkType = WIFI_CONNECT;
                    }
                    Logger.e("NetworkFLowMonitorService", "判断网络类型 : WIFI_CONNECT");
                    break;
            }
        }
    };
    /**
     * Like the network receiver, it flushes a forced sample under the old screenState before
     * storing the new one. Every intended action then sets the period to 20 s and reposts the
     * refresh, replacing whatever delay updateTraffic just scheduled.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.e("NetworkFLowMonitorService", "当前屏幕状态 : " + action);
            if (action != null) {
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // SCREEN_ON and SCREEN_USER_ON count as separate states here, so the user
                    // unlocking after the screen turns on causes a second flush. Both are still
                    // credited to the unlocked subtotals.
                    if (screenState != SCREEN_ON) {
                        updateTraffic(true);
                        screenState = SCREEN_ON;
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (screenState != SCREEN_OFF) {
                        updateTraffic(true);
                        screenState = SCREEN_OFF;
                    }
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    if (screenState != SCREEN_USER_ON) {
                        updateTraffic(true);
                        screenState = SCREEN_USER_ON;
                    }
                }
                Logger.e("NetworkFLowMonitorService", "当前屏幕状态 : " + action);
            }
            // This runs even when the action is null, so every broadcast resets the period to 20
            // s.
            periodMillis = 20000L;
            scheduleNextCheck();
        }
    };
    /**
     * Runs a forced sample when the boot-completed broadcast reaches this receiver.
     */
    private BroadcastReceiver bootReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTraffic(true);
        }
    };
    /**
     * Both fields are read by updateTraffic and updateSpeedAndPeriod and written by the receivers.
     * They default to 0 until onCreate initializes them.
     */
    private int networkType;
    private int screenState;
    /**
     * Passed to FlowNotification when a threshold warning is shown. It is refreshed from the
     * "isTestUser" extra on each bind or start.
     */
    private boolean testUser = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no binder, but the extra is still read so a bind request can set the
        // flag.
        if(intent != null) {
            testUser = intent.getBooleanExtra("isTestUser",false);
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        contentResolver = getContentResolver();
        preferences = getSharedPreferences("network_flow_cfg", MODE_APPEND);
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, networkFilter);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, screenFilter);
        IntentFilter bootFilter = new IntentFilter();
        bootFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        registerReceiver(bootReceiver, bootFilter);
        packageManager = getPackageManager();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A lit screen at start-up is recorded as SCREEN_USER_ON, not SCREEN_ON, so the first
        // interval uses the user-present timing rules.
        if (pm.isScreenOn()) {
            screenState = SCREEN_USER_ON;
        } else {
            screenState = SCREEN_OFF;
        }
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // networkType must be set before the first sample, because updateTraffic returns
        // immediately when it equals NO_CONNECT. The first forced sample then creates today's rows
        // and starts the refresh chain.
        initNetworkType(connectivityManager.getActiveNetworkInfo());
        updateTraffic(true);
        scheduleNextCheck();
    }

    /**
     * A null info means no active network. A type other than mobile or WiFi leaves networkType at
     * its current value, which is 0 on first creation. With 0, samples still advance the baselines
     * but add to no totals.
     */
    private void initNetworkType(NetworkInfo info) {
        if (info == null) {
            networkType = NO_CONNECT;
            Logger.e("NetworkFLowMonitorService", "初始化网络类型 : NO_CONNECT");
            return;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                networkType = MOBILE_CONNECT;
                Logger.e("NetworkFLowMonitorService", "初始化网络类型 : MOBILE_CONNECT");
                break;
            case ConnectivityManager.TYPE_WIFI:
                networkType = WIFI_CONNECT;
                Logger.e("NetworkFLowMonitorService", "初始化网络类型 : WIFI_CONNECT");
                break;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The null check is needed because a restarted service may be handed a null intent.
        if(intent != null){
            testUser = intent.getBooleanExtra("isTestUser",false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkChangeReceiver);
        unregisterReceiver(screenReceiver);
        unregisterReceiver(bootReceiver);
        // Removing the callbacks and dropping the handler stops the refresh chain. A later
        // scheduleNextCheck would create a fresh handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Builds the task that runs an unforced sample and then the threshold check. Clearing all
     * pending callbacks before posting keeps at most one refresh queued, whichever caller
     * scheduled it last.
     */
    private void scheduleNextCheck() {
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    updateTraffic(false);
                    notifyTrafficThreshold();
                }
            };
        }
        if (handler == null) {
            handler = new ServiceHandler();
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshTask, periodMillis);
    }

    /**
     * Synchronized because receivers and the refresh task both call it. With force, any growth is
     * recorded. Without force, growth of 1024 bytes or less is left pending. It ends by
     * recomputing the period and rescheduling, which the NO_CONNECT early return skips, stopping
     * the chain until a receiver reschedules.
     */
    private synchronized void updateTraffic(boolean force) {
        if (networkType == NO_CONNECT) {
            return;
        }
        // Each installed package is sampled by its uid. Packages sharing a uid read the same
        // counters, and each is credited separately.
        List<PackageInfo> packageInfos = AppUtils2.getInstalledPackages(getApplicationContext());
        // Only today's rows are loaded, so the first sample of a new day inserts fresh rows with
        // zero totals, carrying each app's baseline over from yesterday's row.
        List<AppTrafficRecord> records = queryTrafficDetails(new Date());
        List<AppTrafficRecord> previousRecords = null;
        long maxReceiveBytes = 0;
        long maxSubmitBytes = 0;
        for (PackageInfo packageInfo : packageInfos) {
            String packageNmae = packageInfo.packageName;
            int uid = packageInfo.applicationInfo.uid;
            // These counters are cumulative per uid, so only growth over the stored
            // lastReceiveBytes and lastSubmitBytes baselines is new traffic.
            long receiveBytes = TrafficStatsHelper.getReceiveBytes(uid);
            long submitBytes = TrafficStatsHelper.getSubmitBytes(uid);
            boolean isRecordExist = false;
            // Every row for the day with a matching package name is updated. Duplicate rows would
            // each receive the same growth.
            for (AppTrafficRecord r : records) {
                if (r.packageName != null && packageNmae.equals(r.packageName)) {
                    isRecordExist = true;
                    boolean needUpdate = false;
                    //当前计数小于上次记录值时，视为计数已重置，整个计数都计入
                    if (receiveBytes < r.lastReceiveBytes) {
                        needUpdate = true;
                        // Growth is credited to mobile or WiFi by networkType. The locked subtotal
                        // is chosen when screenState is SCREEN_OFF, and the unlocked one for
                        // SCREEN_ON or SCREEN_USER_ON. Any other networkType adds to no total.
                        if (networkType == MOBILE_CONNECT) {
                            r.mobileReceiveBytes += receiveBytes;
                            if (screenState == SCREEN_OFF) {
                                r.lockMobileReceiveBytes += receiveBytes;
                            } else if (screenState == SCREEN_ON || screenState == SCREEN_USER_ON) {
                                r.unlockMobileReceiveBytes += receiveBytes;
                            }
                        } else if (networkType == WIFI_CONNECT) {
                            r.wifiReceiveBytes += receiveBytes;
                            if (screenState == SCREEN_OFF) {
                                r.lockWifiReceiveBytes += receiveBytes;
                            } else if (screenState == SCREEN_ON || screenState == SCREEN_USER_ON) {
                                r.unlockWifiReceiveBytes += receiveBytes;
                            }
                        }
                        r.lastReceiveBytes = receiveBytes;
                        // After a reset, the full current counter is compared when tracking the
                        // largest growth, since that whole amount is what was just credited.
                        maxReceiveBytes = maxReceiveBytes >= receiveBytes ? maxReceiveBytes : receiveBytes;
                    } else if (receiveBytes > r.lastReceiveBytes) {
                        long bytes = receiveBytes - r.lastReceiveBytes;
                        maxReceiveBytes = maxReceiveBytes >= bytes ? maxReceiveBytes : bytes;
                        // A forced sample records any positive growth, however small, because the
                        // state it belongs to is about to change.
                        if (force) {
                            if (networkType == MOBILE_CONNECT) {
                                r.mobileReceiveBytes += bytes;
                                if (screenState == SCREEN_OFF) {
                                    r.lockMobileReceiveBytes += bytes;
                                } else if (screenState == SCREEN_ON || screenState == SCREEN_USER_ON) {
                                    r.unlockMobileReceiveBytes += bytes;
                                }
                            } else if (networkType == WIFI_CONNECT) {
                                r.wifiReceiveBytes += bytes;
                                if (screenState == SCREEN_OFF) {
                                    r.lockWifiReceiveBytes += bytes;
                                } else if (screenState == SCREEN_ON || screenState == SCREEN_USER_ON) {
                                    r.unlockWifiReceiveBytes += bytes;
                                }
                            }
                            needUpdate = true;
                            r.lastReceiveBytes = receiveBytes;
                        } else {
                            // Growth of 1024 bytes or less leaves the baseline unchanged, so it
                            // keeps building up. For example, +800 is skipped now, and a later
                            // total of +1,500 is recorded in one step. Such growth still counts
                            // toward maxReceiveBytes for the interval calculation.
                            if (!force && bytes > 1024L) {
                                needUpdate = true;
                                if (networkType == MOBILE_CONNECT) {
                                    r.mobileReceiveBytes += bytes;
                                    if (screenState == SCREEN_OFF) {
                                        r.lockMobileReceiveBytes += bytes;
                                    } else if (screenState == SCREEN_ON || screenState == SCREEN_USER_ON) {
                                        r.unlockMobileReceiveBytes += bytes;
                                    }
                                } else if (networkType == WIFI_CONNECT) {
                                    r.wifiReceiveBytes += bytes;
                                    if (screenState == SCREEN_OFF) {
                                        r.lockWifiReceiveBytes += bytes;
                                    } else if (screenState == SCREEN_ON || screenState == SCREEN_USER_ON) {
                                        r.unlockWifiReceiveBytes += bytes;
                                    }
                                }
                                r.lastReceiveBytes = receiveBytes;
                            }
                        }

                    }

                    // Sent bytes follow the same rules as received bytes: full credit after a
                    // reset, any growth when forced, and only growth over 1024 bytes otherwise.
                    if (submitBytes < r.lastSubmitBytes) {
                        needUpdate = true;
                        if (networkType == MOBILE_CONNECT) {
                            r.mobileSubmitBytes += submitBytes;
                            if (screenState == SCREEN_OFF) {
                                r.lockMobileSubmitBytes += submitBytes;
                            } else if (screenState == SCREEN_ON || screenState == SCREEN_USER_ON) {
                                r.unlockMobileSubmitBytes += submitBytes;
                            }
                        } else if (networkType == WIFI_CONNECT) {
                            r.wifiSubmitBytes += submitBytes;
                            if (screenState == SCREEN_OFF) {
                                r.lockWifiSubmitBytes += submitBytes;
                            } else if (screenState == SCREEN_ON || screenState == SCREEN_USER_ON) {
                                r.unlockWifiSubmitBytes += submitBytes;
                            }
                        }
                        r.lastSubmitBytes = submitBytes;
                        maxSubmitBytes = maxSubmitBytes >= submitBytes ? maxSubmitBytes : submitBytes;
                    } else if (submitBytes > r.lastSubmitBytes) {
                        long bytes = submitBytes - r.lastSubmitBytes;
                        maxSubmitBytes = maxSubmitBytes >= bytes ? maxSubmitBytes : bytes;
                        if (force) {
                            if (networkType == MOBILE_CONNECT) {
                                r.mobileSubmitBytes += bytes;
                                if (screenState == SCREEN_OFF) {
                                    r.lockMobileSubmitBytes += bytes;
                                } else if (screenState == SCREEN_ON || screenState == SCREEN_USER_ON) {
                                    r.unlockMobileSubmitBytes += bytes;
                                }
                            } else if (networkType == WIFI_CONNECT) {
                                r.wifiSubmitBytes += bytes;
                                if (screenState == SCREEN_OFF) {
                                    r.lockWifiSubmitBytes += bytes;
                                } else if (screenState == SCREEN_ON || screenState == SCREEN_USER_ON) {
                                    r.unlockWifiSubmitBytes += bytes;
                                }
                            }
                            needUpdate = true;
                            r.lastSubmitBytes = submitBytes;
                        } else {
                            if (!force && bytes > 1024L) {
                                needUpdate = true;
                                if (submitBytes < bytes) {
                                    submitBytes = bytes;
                                }
                                if (networkType == MOBILE_CONNECT) {
                                    r.mobileSubmitBytes += bytes;
                                    if (screenState == SCREEN_OFF) {
                                        r.lockMobileSubmitBytes += bytes;
                                    } else if (screenState == SCREEN_ON || screenState == SCREEN_USER_ON) {
                                        r.unlockMobileSubmitBytes += bytes;
                                    }
                                } else if (networkType == WIFI_CONNECT) {
                                    r.wifiSubmitBytes += bytes;
                                    if (screenState == SCREEN_OFF) {
                                        r.lockWifiSubmitBytes += bytes;
                                    } else if (screenState == SCREEN_ON || screenState == SCREEN_USER_ON) {
                                        r.unlockWifiSubmitBytes += bytes;
                                    }
                                }
                                r.lastSubmitBytes = submitBytes;
                            }
                        }
                    }
                    // Only rows whose totals or baselines changed are written back, keyed by
                    // package and date.
                    if (needUpdate) {
                        Logger.e("NetworkFLowMonitorService", "更新数据 : " + r.appName + "手机接收>>" + r.mobileReceiveBytes + ">>" + r.appName + "手机发送>>" + r.mobileSubmitBytes);
                        Logger.e("NetworkFLowMonitorService", "更新数据 : " + r.appName + "WIFI接收>>" + r.wifiReceiveBytes + ">>" + r.appName + "WIFI发送>>" + r.wifiSubmitBytes);
                        updateTrafficRecord(r);
                    }
                }
            }
            // A new row starts with zero totals and yesterday's baseline where one exists; an app
            // with no row yesterday takes the current counters, so its earlier traffic is never
            // counted.
            if (!isRecordExist) {
                // A new row needs the display label, uid and today's date value, so
                // updateTrafficRecord can later find it by package and date.
                AppTrafficRecord record = new AppTrafficRecord();
                record.packageName = packageNmae;
                record.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                record.uid = uid;
                record.date = DateUtils.toDateValue(new Date());

                record.wifiReceiveBytes = 0;
                record.wifiSubmitBytes = 0;
                record.lockWifiReceiveBytes = 0;
                record.lockWifiSubmitBytes = 0;
                record.unlockWifiReceiveBytes = 0;
                record.unlockWifiSubmitBytes = 0;

                record.mobileReceiveBytes = 0;
                record.mobileSubmitBytes = 0;
                record.lockMobileReceiveBytes = 0;
                record.lockMobileSubmitBytes = 0;
                record.unlockMobileReceiveBytes = 0;
                record.unlockMobileSubmitBytes = 0;
                // These baselines are overwritten by yesterday's row when one exists.
                record.lastReceiveBytes = receiveBytes;
                record.lastSubmitBytes = submitBytes;
                // Yesterday's rows are loaded at most once per sample, and only when some package
                // has no row yet today.
                if (previousRecords == null) {
                    previousRecords = queryTrafficDetails(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
                }
                // If yesterday has several rows for the package, the last one matched supplies the
                // baseline.
                for (AppTrafficRecord p : previousRecords) {
                    if (p.packageName != null && packageNmae.equals(p.packageName)) {
                        record.lastReceiveBytes = p.lastReceiveBytes;
                        record.lastSubmitBytes = p.lastSubmitBytes;
                    }
                }
                Logger.e("NetworkFLowMonitorService", "新增记录 :" + record.appName);
                insertTrafficRecord(record);
            }
        }
        Logger.e("NetworkFLowMonitorService", "最大接收量 : " + maxReceiveBytes + ">>最大发送量 : " + maxSubmitBytes);
        // The largest single-app growth drives the next interval, not the sum over all apps.
        updateSpeedAndPeriod(maxReceiveBytes, maxSubmitBytes);
        // Rescheduling here keeps the periodic chain going after every sample that passed the
        // NO_CONNECT check.
        scheduleNextCheck();
    }

    /**
     * The speed from the previous sample. Only the change from it, not the speed itself, decides
     * the next period.
     */
    private long lastMaxSpeed = 0;

    private synchronized void updateSpeedAndPeriod(long maxReceiveBytes, long maxSubmitBytes) {
        // Bytes divided by milliseconds, using integer division. For example, 600,000 bytes over a
        // 20,000 ms period gives 30, and any growth smaller than the period rounds down to 0.
        long receiveSpeed = maxReceiveBytes / periodMillis;
        long submitSpeed = maxSubmitBytes / periodMillis;
        Logger.e("NetworkFLowMonitorService", "计算速度(KB/S) : 上传 : " + receiveSpeed + ">>下载 : " + submitSpeed);
        long currMaxSpeed = Math.max(receiveSpeed, submitSpeed);
        // spd is the absolute change in peak speed between samples. Steady traffic at any rate
        // gives 0 and stretches the interval like idle traffic does.
        long spd = Math.abs(currMaxSpeed - lastMaxSpeed);
        Logger.e("NetworkFLowMonitorService", "变化率 : " + spd);
        // Only SCREEN_OFF and SCREEN_USER_ON change the period. With SCREEN_ON, the previous
        // period is reused unchanged.
        if (screenState == SCREEN_OFF) {
            if (networkType == WIFI_CONNECT) {
                if (spd == 0) {
                    //当 spd = 0 时，扫描的时间间隔增加10分钟
                    periodMillis += 10 * 60 * 1000;
                } else {
                    // Example: spd = 4 gives 2,000,000 / 4 + 30,000 = 530,000 ms. The result is
                    // capped at 4 hours (14,400,000 ms). With spd = 0, each idle sample adds
                    // another 10 minutes, with no cap on that branch.
                    periodMillis = (long) (2000 * 1000.0 / (float) spd) + 30 * 1000;
                    if (periodMillis > (long) 4 * 60 * 60 * 1000) {
                        periodMillis = (long) 4 * 60 * 60 * 1000;
                    }
                }
            } else if (networkType == MOBILE_CONNECT) {
                if (spd == 0) {
                    //当 spd = 0 时，扫描的时间间隔增加10分钟
                    periodMillis += 10 * 60 * 1000;
                } else {
                    // Mobile with the screen off uses half the WiFi scale and a 1-hour cap. For
                    // example, spd = 10 gives 100,000 + 30,000 = 130,000 ms.
                    periodMillis = (long) (1000 * 1000.0 / (float) spd) + 30 * 1000;
                    if (periodMillis > (long) 60 * 60 * 1000) {
                        periodMillis = (long) 60 * 60 * 1000;
                    }
                }
            } else if (networkType == NO_CONNECT) {
                periodMillis = 4 * 60 * 60 * 1000;
            }

        } else if (screenState == SCREEN_USER_ON) {
            if (networkType == WIFI_CONNECT) {
                if (spd == 0) {
                    //当 spd = 0 时，扫描的时间间隔增加1分钟
                    periodMillis += 1 * 60 * 1000;
                } else {
                    //当 spd != 0 时，扫描的时间间隔设置为[spd越小扫描间隔越长，1->1,000秒]+增加30秒
                    periodMillis = (long) (1000 * 1000.0 / (float) spd) + 30 * 1000;
                    //超过1小时则改为10分钟扫描
                    if (periodMillis > (long) 60 * 60 * 1000) {
                        // Going past an hour drops the period to 10 minutes rather than capping it
                        // at the hour.
                        periodMillis = 10 * 60 * 1000;
                    }
                }
            } else if (networkType == MOBILE_CONNECT) {

                if (spd == 0) {
                    //当 spd = 0 时，扫描的时间间隔增加1分钟
                    periodMillis += 1 * 60 * 1000;
                } else {
                    //当 spd != 0 时，扫描的时间间隔设置为[spd越小扫描间隔越长，1->300秒]+增加30秒
                    periodMillis = (long) (5 * 60 * 1000.0 / (float) spd) + 30 * 1000;
                    //最长10分钟扫描
                    if (periodMillis > (long) 10 * 60 * 1000) {
                        // Example: spd = 1 gives 300,000 + 30,000 = 330,000 ms, which is under the
                        // 10-minute cap of 600,000 ms.
                        periodMillis = 10 * 60 * 1000;
                    }
                }
            } else if (networkType == NO_CONNECT) {
                periodMillis = 30 * 60 * 1000;
            }
        }
        // The speed is stored even when the screen state changed nothing, so the next comparison
        // is against this sample.
        lastMaxSpeed = currMaxSpeed;
        Logger.e("NetworkFLowMonitorService", "下次执行的间隔时间period : " + periodMillis);
    }

    /**
     * Example: an allowance of 1,000 with 950 used gives remaining 0.05, which shows the
     * ten-percent warning once. Reaching 1,000 gives 0 and the zero warning. The preference flags
     * stop repeats until usage falls back above 10% remaining and clears them.
     */
    private void notifyTrafficThreshold() {
        double totalTraffic = getTotalTraffic(new Date());
        double monthTotalTraffic = getMonthTotalTraffic();
        // An allowance of 0, which is the default when the setting is absent, turns the check off
        // and also avoids dividing by zero.
        if (monthTotalTraffic != 0) {
            double remaining = 1 - totalTraffic / monthTotalTraffic;
            if (remaining > 0.1) {
                preferences.edit().putBoolean("notificaiton_zero", false).apply();
                preferences.edit().putBoolean("notificaiton_ten", false).apply();
            } else if (remaining > 0) {
                if (!preferences.getBoolean("notificaiton_ten", false)) {
                    FlowNotification notification = new FlowNotification(getApplicationContext(),testUser);
                    notification.showTenFlowNotice();
                    preferences.edit().putBoolean("notificaiton_ten", true).apply();
                }
                // Being back above zero clears the zero flag, so the zero warning can show again
                // if the allowance runs out once more.
                preferences.edit().putBoolean("notificaiton_zero", false).apply();
            } else {
                if (!preferences.getBoolean("notificaiton_zero", false)) {
                    FlowNotification notification = new FlowNotification(getApplicationContext(),testUser);
                    notification.showZeroFlowNotice();
                    preferences.edit().putBoolean("notificaiton_zero", true).apply();
                }
            }
        }

    }

    /**
     * Adds the mobile bytes recorded in the provider for the current period to a separately stored
     * figure of usage that was never recorded.
     */
    private long getTotalTraffic(Date d) {
        return getRecordedTraffic(d) + getUnrecordedTraffic();
    }

    private long getMonthTotalTraffic() {
        // The allowance is read from system settings on each check, so a change there applies at
        // the next refresh.
        return Settings.System.getLong(getContentResolver(), "month_total_traffic", 0L);
    }

    /**
     * Only mobile totals are summed. WiFi traffic never counts against the monthly allowance.
     */
    private long getRecordedTraffic(Date date) {
        int recordStartDay = getRecordStartDay();
        List<AppTrafficRecord> records = queryTrafficSummary(recordStartDay, date);
        long recordTraffic = 0;
        for (AppTrafficRecord record : records) {
            recordTraffic += record.mobileReceiveBytes;
            recordTraffic += record.mobileSubmitBytes;
        }
        return recordTraffic;
    }

    private int getRecordStartDay() {
        // The day the billing period starts, defaulting to 1. DateUtils.getRecordPeriod turns it
        // into the start and end date values.
        return Settings.System.getInt(getContentResolver(), "record_start_day", 1);
    }

    private long getUnrecordedTraffic() {
        return Settings.System.getLong(getContentResolver(), "unrecord_used_traffic", 0);
    }

    /**
     * Returns all rows whose date value equals the given day's value. A failed query is logged and
     * yields an empty list, which updateTraffic treats as having no rows for that day.
     */
    private List<AppTrafficRecord> queryTrafficDetails(Date date) {
        List<AppTrafficRecord> result = new ArrayList<>();
        String[] projection = AppTrafficMapper.COLUMNS;
        String selection = "date=?";
        String[] args = new String[]{String.valueOf(DateUtils.toDateValue(date))};
        String order = null;
        Uri uri = Uri.parse(URI_CONTENT_NETWORK_TRAFFIC_DETAILS);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, selection, args, order);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AppTrafficRecord record = AppTrafficMapper.fromCursor(cursor);
                    result.add(record);
                }
            }
        } catch (Exception ex) {
            // Exceptions are printed rather than thrown, so a sample continues with whatever rows
            // were read.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Matches on package name and date value, the same key updateTraffic uses to pair samples with
     * rows. The whole mapped record, baselines included, is written.
     */
    public void updateTrafficRecord(AppTrafficRecord record) {
        ContentValues cv = AppTrafficMapper.toContentValues(record);
        String where = "app_package_name=? AND date=?";
        String whereArgs[] = new String[]{record.packageName, String.valueOf(record.date)};
        Uri uri = Uri.parse(URI_CONTENT_NETWORK_TRAFFIC_DETAILS);
        contentResolver.update(uri, cv, where, whereArgs);
    }

    /**
     * Inserts the full record as mapped by AppTrafficMapper. Nothing here checks whether the
     * package already has a row for that date.
     */
    public void insertTrafficRecord(AppTrafficRecord record) {
        ContentValues cv = AppTrafficMapper.toContentValues(record);
        Uri uri = Uri.parse(URI_CONTENT_NETWORK_TRAFFIC_DETAILS);
        contentResolver.insert(uri, cv);
    }

    /**
     * Sums each package's daily totals between the period start and end. Each returned record
     * holds those sums, while the lock and unlock subtotals stay at their defaults.
     */
    public List<AppTrafficRecord> queryTrafficSummary(int recordStartDay, Date d) {
        List<AppTrafficRecord> result = new ArrayList<>();
        String[] projection = new String[]{
                "app_package_name",
                "app_name",
                "date",
                "app_uid",
                "sum(app_mobile_receive_bytes)",
                "sum(app_mobile_submit_bytes)",
                "sum(app_wifi_receive_bytes)",
                "sum(app_wifi_submit_bytes)"};
        // The GROUP BY is placed inside the selection string, so it only takes effect if the
        // provider puts the selection at the end of the WHERE clause it builds.
        String selection = "date>=? AND date<=? GROUP BY app_package_name";
        long[] dt = DateUtils.getRecordPeriod(recordStartDay, d);
        // A null period from DateUtils skips the query and returns an empty list, which makes
        // recorded traffic 0.
        if (dt != null) {
            long startDt = dt[0];
            long endDt = dt[1];
            String[] args = new String[]{String.valueOf(startDt), String.valueOf(endDt)};
            String order = null;
            Uri uri = Uri.parse(URI_CONTENT_NETWORK_TRAFFIC_DETAILS);
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, projection, selection, args, order);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        AppTrafficRecord record = new AppTrafficRecord();
                        // Columns are found by their exact projection text, so the sum(...) names
                        // must match the projection strings character for character.
                        record.packageName = cursor.getString(cursor.getColumnIndex("app_package_name"));
                        record.appName = cursor.getString(cursor.getColumnIndex("app_name"));
                        record.date = cursor.getLong(cursor.getColumnIndex("date"));
                        record.uid = cursor.getInt(cursor.getColumnIndex("app_uid"));
                        record.mobileReceiveBytes = cursor.getLong(cursor.getColumnIndex("sum(app_mobile_receive_bytes)"));
                        record.wifiReceiveBytes = cursor.getLong(cursor.getColumnIndex("sum(app_wifi_receive_bytes)"));
                        record.wifiSubmitBytes = cursor.getLong(cursor.getColumnIndex("sum(app_wifi_submit_bytes)"));
                        record.mobileSubmitBytes = cursor.getLong(cursor.getColumnIndex("sum(app_mobile_submit_bytes)"));
                        result.add(record);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * A Handler with no overrides, used only to post refreshTask. Its default constructor binds it
     * to the creating thread's looper, which here is the thread that calls scheduleNextCheck.
     */
    private static class ServiceHandler extends Handler {

    }

}
