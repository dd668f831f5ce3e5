/*
 * Sets up each process of the app at start: onCreate reads the current process name and runs the
 * matching branch, with the main process doing most of the work (managers, services chosen by
 * stored flags, SDKs, event subscribers), then runs two VPN setup steps in every process. A shared
 * EventBus carries config, app and login events that trigger deferred setup, and the subscribers
 * registered here react on the main thread. Static handlers give a main-thread queue and a single
 * worker thread for posting and cancelling tasks. The instance is stored in the constructor, so
 * getAppContext works only once the application object exists.
 */
package com.jb.networkprotector;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.jb.networkprotector.abtest.ABTest;
import com.jb.networkprotector.function.daemon.AssistantReceiver;
import com.jb.networkprotector.function.daemon.AssistantService;
import com.jb.networkprotector.function.daemon.DaemonReceiver;
import com.jb.networkprotector.function.daemon.DaemonService;
import com.jb.networkprotector.function.fakefullscreen.ScreenOnReceiverRegistrar;
import com.jb.networkprotector.function.firewall.service.LocalVPNService;
import com.jb.networkprotector.function.floatad.FloatWindowService;
import com.jb.networkprotector.function.fullscreenlocker.locker.LockerManager;
import com.jb.networkprotector.function.netspeedprotect.service.NetProtectService;
import com.jb.networkprotector.function.privacy.PrivacyStore;
import com.jb.networkprotector.function.shortcut.BoostShortcut;
import com.jb.networkprotector.function.wifiautoscan.service.WifiAutoScanService;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;
import com.jb.networkprotector.service.RealTimeNetworkSpeedService;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.dyload.manager.DyManager;
import com.evrotia.commerce.dyload.pl.chargelocker.ChargeLockerAPI;
import com.evrotia.commerce.dyload.update.AbsClientParams;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AccountLoginEvent;
import unnamed.AlarmScheduler;
import unnamed.AdManager2;
import unnamed.AppEvent;
import unnamed.AppUtils2;
import unnamed.BuyChannelInfo;
import unnamed.BuyChannelManager;
import unnamed.ChannelHelper;
import unnamed.ChannelUtils;
import unnamed.AdIdHelper;
import unnamed.CommerceClientParams;
import unnamed.ConfigUpdateEvent;
import unnamed.DataStore;
import unnamed.DayReportManager;
import unnamed.FirewallManager;
import unnamed.FlowMonitorManager;
import unnamed.InstallUtils;
import unnamed.LogManager;
import unnamed.Logger;
import unnamed.MainThreadSubscriber;
import unnamed.NewsManager;
import unnamed.PhoneAppsManager;
import unnamed.ProcessUtils;
import unnamed.RemoteConfigManager;
import unnamed.SpeedManager;
import unnamed.SpyScanManager;
import unnamed.StatisticsConfigProvider;
import unnamed.StatsParams;
import unnamed.TaskManager;
import unnamed.VendorDatabase;
import unnamed.VpnManager;
import unnamed.WifiAutoScanConfig;

public class TheApplication extends Application {
    /**
     * Set in the constructor; getAppContext dereferences it, so a call before the application is
     * built fails.
     */
    private static TheApplication instance;
    private static final EventBus eventBus = EventBus.getDefault();
    /**
     * Created only in initMainProcess, so it stays null in every other process.
     */
    private static RequestQueue requestQueue;
    public static int statusCode = -1;
    private final String tag = "TheApplication";
    /**
     * One background looper shared by postToWorker and cancelWorker; tasks on it run one at a time
     * in post order.
     */
    private static final HandlerThread workerThread;
    private static final Handler mainHandler;
    private static final Handler workerHandler;
    private AlarmScheduler appManager;
    private DataStore dataManager;

    public TheApplication() {
        instance = this;
    }

    static {
        // Runs at class load, so the worker thread starts in each process before onCreate;
        // getLooper waits until the started thread has prepared its looper, which is why start
        // comes first.
        workerThread = new HandlerThread("Short-Task-Worker-Thread");
        workerThread.start();
        mainHandler = new Handler(Looper.getMainLooper());
        workerHandler = new Handler(workerThread.getLooper());
    }

    public static TheApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The install marker is recorded on the first start; the per-process setup below runs on
        // every start, so a second start on the same stored data sets everything up again.
        if (!InstallUtils.isInstalled((Context) this)) {
            InstallUtils.markInstalled(this);
        }

        // Times the rest of onCreate for the log line at the end.
        long start = System.currentTimeMillis();
        initTracker();
        // The hidden static get(Context) is found by reflection; an Exception is printed and any
        // other Throwable is dropped, so startup goes on whatever the call does.
        if (Build.VERSION.SDK_INT >= 17) {
            // Creates the UserManager instance early with the application context
            try {
                Class mUserManager = UserManager.class;
                Method get = mUserManager.getMethod("get", Context.class);
                get.setAccessible(true);
                get.invoke(null, this);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
            }
        }

        // Branches are tested in order and the first matching name wins; each test asks
        // ProcessUtils for the name again. A process whose name matches none of the five, such as
        // the assistant process in buildDaemonConfig, gets only the shared steps below.
        if (this.isMainProcess()) {
            this.initMainProcess();
        } else if (this.isPushProcess()) {
            this.initPushProcess();
        } else if (this.isFunctionProcess()) {
            this.initManagerProcess();
        } else if (this.isPreloadProcess()) {
            Logger.debug("liueg", "application\u4e2dOnIntelligentPreloadServiceProcess\u521d\u59cb\u5316\u5e7f\u544asdk");
            this.initStatisticsSdk();
            this.initPreloadSdk();
        } else if (this.isChargeLockerProcess()) {
            this.initStatisticsProcess();
        }

        // These two calls run in every process, not only in the
        // main process.
        this.startBackgroundTasks();
        this.startLateTasks();
        long end = System.currentTimeMillis();
        Logger.info("onCreat\u6267\u884c\u65f6\u95f4", "\u65f6\u95f4 : " + (end - start));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install comes first so classes in secondary dex files can load before the
        // daemon calls below and before onCreate.
        MultiDex.install(this);
        // Hands the two-process config from buildDaemonConfig, then the base context, to the
        // daemon library.
        com.evrotia.commerce.daemon.a.a().a(this.buildDaemonConfig());
        com.evrotia.commerce.daemon.a.a().a(base);
    }

    @Override
    public void onTerminate() {
        // The task shutdown runs in every process; the firewall is disabled and the scan and
        // vendor database are stopped only in the main process, where initMainProcess loads them.
        TaskManager.getInstance().shutdown();
        if (this.isMainProcess()) {
            FirewallManager.setEnabled(false);
            SpyScanManager.getInstance().stop();
            VendorDatabase.getInstance().close();
        }

        // Sends RealTimeNetworkSpeedService an intent with mode 2, while initMainProcess starts it
        // with mode 1.
        Intent intent = RealTimeNetworkSpeedService.createIntent(TheApplication.getAppContext(), 2, null);
        getAppContext().startService(intent);
        super.onTerminate();
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static EventBus getEventBus() {
        return eventBus;
    }

    public static void postEvent(Object object) {
        eventBus.post(object);
    }

    /**
     * Compares the exact process name; the suffixed names in the checks below mark the app's other
     * processes.
     */
    private boolean isMainProcess() {
        String processName = ProcessUtils.getCurrentProcessName(this);
        return "com.jb.networkprotector".equals(processName);
    }

    private boolean isPushProcess() {
        String processName = ProcessUtils.getCurrentProcessName(this);
        return "com.jb.networkprotector:pushservice".equals(processName);
    }

    private boolean isFunctionProcess() {
        String processName = ProcessUtils.getCurrentProcessName(this);
        return "com.jb.networkprotector:function".equals(processName);
    }

    private boolean isChargeLockerProcess() {
        String processName = ProcessUtils.getCurrentProcessName(this);
        return "com.jb.networkprotector:com.evrotia.commerce.chargelocker".equals(processName);
    }

    private boolean isPreloadProcess() {
        String processName = ProcessUtils.getCurrentProcessName(this);
        return "com.jb.networkprotector:com.evrotia.commerce.service.IntelligentPreloadService".equals(processName);
    }

    /**
     * Order matters: initAbTest and reportInstallStats read key_last_launch_version_code before
     * recordLastLaunch overwrites it with 9 at the end, and initFirstLaunch writes
     * key_first_install_time before initPrivacyGate can start the charge locker thread that reads
     * it.
     */
    private void initMainProcess() {
        this.initManagers();
        this.initFirstLaunch();
        requestQueue = Volley.newRequestQueue(getAppContext());
        this.initAbTest();
        this.initStatisticsSdk();
        io.wecloud.message.b.a(this.getApplicationContext());
        FlowMonitorManager.getInstance().startMonitorService();
        AppServices.init(this);

        int viewMode;
        boolean inRamberSdk;
        Intent service;

        // Each service below starts only if its stored flag is true, and a missing key counts as
        // false.
        ConfigStore prefs = ConfigStore.getInstance(this);
        viewMode = 1;
        if (prefs.getBoolean("key_open_real_time_speed", false)) {
            inRamberSdk = prefs.getBoolean("key_protect_net_enable", false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("speedProtect", inRamberSdk);
            service = RealTimeNetworkSpeedService.createIntent(this, viewMode, null);
            this.startService(service);
        }

        if (prefs.getBoolean("key_protect_net_enable", false)) {
            this.startService(new Intent(this, NetProtectService.class));
        }

        if (prefs.getBoolean("key_firewall_on", false)) {
            this.startService(new Intent(this, LocalVPNService.class));
        }

        VendorDatabase.getInstance().loadVendorDataAsync(this);
        SpyScanManager.getInstance().start();
        PhoneAppsManager.init(this);
        BuyChannelManager.getInstance();
        RemoteConfigManager.getInstance();
        // The purchase channel and its id, turned into a string, become the user-from values of
        // the client params handed to DyManager.
        AbsClientParams clientParams = new CommerceClientParams(this);
        BuyChannelInfo buyChannelInfo = com.evrotia.commerce.buychannel.b.a(this);
        clientParams.setUserFrom(buyChannelInfo.getChannel(), String.valueOf(buyChannelInfo.getChannelId()));
        DyManager.setUseTestAbServer(false);
        DyManager.getInstance(this).setClientParams(clientParams);
        AdManager2.init(this);
        // Charge locker setup waits behind the privacy and buy-channel gates, so it may run well
        // after this call returns.
        this.initPrivacyGate();
        this.reportInstallStats(this);

        ScreenOnReceiverRegistrar.init();
        LockerManager.init();
        this.initWifiAutoScan();
        this.startFloatWindow();
        this.initFlurry();
        NewsManager.getInstance().initNewsSdk();
        this.recordLastLaunch();
    }

    /**
     * Configures the analytics agent through chained setters and starts it with the app key from
     * string resources.
     */
    private void initFlurry() {
        new com.flurry.android.c.a()
                .a(true)
                .b(true)
                .a(10L)
                .a(2)
                .a(this, getString(R.string.common_flurry_app_key));
    }

    private void startFloatWindow() {
        Intent intent = new Intent(TheApplication.getAppContext(), FloatWindowService.class);
        intent.putExtra("command", 1);
        startService(intent);
    }

    /**
     * Remote config wins: the local key_auto_scan_wifi_enable flag is read only when no remote
     * scan config exists, so a remote config that disables scanning keeps the service off even
     * when the local flag is true.
     */
    private void initWifiAutoScan() {
        boolean isAutoScanEnabled = false;
        WifiAutoScanConfig scanConfig = RemoteConfigManager.getInstance().getWifiScanConfig();
        if (scanConfig != null) {
            isAutoScanEnabled = scanConfig.isWifiAutoScanEnabled();
        } else {
            ConfigStore prefs = ConfigStore.getInstance(this);
            isAutoScanEnabled = prefs.getBoolean("key_auto_scan_wifi_enable", false);
        }

        if (isAutoScanEnabled) {
            this.startService(new Intent(this, WifiAutoScanService.class));
        }

        SpeedManager.getInstance().refresh();
        DayReportManager.getInstance().refreshReporting();
        // The subscriber stays registered and repeats the same check on every ConfigUpdateEvent,
        // so a later remote config can start the scan service; this handler never stops a running
        // one, and it refreshes the speed and day-report managers each time.
        TheApplication.getEventBus().register(new MainThreadSubscriber<ConfigUpdateEvent>() {
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onEventMainThread(ConfigUpdateEvent event) {
                boolean isAutoScanEnabled = false;
                WifiAutoScanConfig scanConfig = RemoteConfigManager.getInstance().getWifiScanConfig();
                if (scanConfig != null) {
                    isAutoScanEnabled = scanConfig.isWifiAutoScanEnabled();
                } else {
                    ConfigStore prefs = ConfigStore.getInstance(TheApplication.getAppContext());
                    isAutoScanEnabled = prefs.getBoolean("key_auto_scan_wifi_enable", false);
                }

                if (isAutoScanEnabled) {
                    TheApplication.this.startService(new Intent(TheApplication.getAppContext(), WifiAutoScanService.class));
                }

                SpeedManager.getInstance().refresh();
                DayReportManager.getInstance().refreshReporting();
            }
        });
    }

    private void initPushProcess() {
    }

    private void initManagerProcess() {
        AppServices.init(this);
    }

    private void initStatisticsProcess() {
        this.initStatisticsSdk();
    }

    private void initManagers() {
        this.appManager = new AlarmScheduler(this);
        this.dataManager = new DataStore(this);
    }

    /**
     * The first block runs only while key_first_launch_version_code is absent: it stores 9, seeds
     * three system settings and may create the boost shortcut. The launch time and install time
     * are each written at most once, guarded by key presence and by the key_first_install flag.
     */
    private void initFirstLaunch() {
        ConfigStore prefs = ConfigStore.getInstance(this);
        if (!prefs.contains("key_first_launch_version_code")) {
            prefs.putInt("key_first_launch_version_code", 9);
            Settings.System.putInt(this.getContentResolver(), "record_start_day", 1);
            Settings.System.putLong(this.getContentResolver(), "unrecord_used_traffic", 0L);
            Settings.System.putLong(this.getContentResolver(), "month_total_traffic", 0L);
            // The network-boost shortcut setting is on by default.
            if (prefs.getBoolean("key_open_network_boost_shortcut", true)) {
                BoostShortcut.create(this);
            }
        }

        if (!prefs.contains("key_first_launch_time")) {
            prefs.putLong("key_first_launch_time", System.currentTimeMillis());
        }

        if (prefs.getBoolean("key_first_install", true)) {
            prefs.putLong("key_first_install_time", System.currentTimeMillis());
            prefs.putBoolean("key_first_install", false);
        }

    }

    /**
     * Runs last in initMainProcess, so the next start sees 9 as the previous version code.
     */
    private void recordLastLaunch() {
        ConfigStore prefs = ConfigStore.getInstance(this);
        prefs.putInt("key_last_launch_version_code", 9);
        prefs.putLong("key_last_launch_time", System.currentTimeMillis());
    }

    /**
     * upgrade is true only when the stored previous version is neither 0 (nothing recorded yet,
     * the default) nor 9 (the same version); for example a stored 7 gives true and a fresh install
     * gives false.
     */
    private void initAbTest() {
        ConfigStore prefs = ConfigStore.getInstance(this);
        String prefsKey = prefs.getString("key_ab_test_user", "");
        int lastLaunch = prefs.getInt("key_last_launch_version_code", 0);
        boolean upgrade = lastLaunch != 0 && lastLaunch != 9;
        ABTest.initSingleton(this);
        ABTest.getInstance().init(prefsKey, upgrade);
    }

    /**
     * Runs on a separate thread named init, so the ad-id lookup and SDK setup happen off the main
     * thread; the process name passed is the one isPreloadProcess checks for.
     */
    private void initPreloadSdk() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = TheApplication.this.getApplicationContext();
                String adId = AdIdHelper.getAdId(context);
                String channelCode = ChannelHelper.getChannel(context);
                AdSdkApi.initSDK(context, "com.jb.networkprotector:com.evrotia.commerce.service.IntelligentPreloadService", StatisticsManager.getGOID(context), "57", adId, channelCode, "49", "1");
            }
        }, "init")).start();
    }

    /**
     * Pairs a main-process entry and an assistant-process entry into one config, each built from a
     * process name plus the canonical names of a service and a receiver class.
     */
    private com.evrotia.commerce.daemon.b buildDaemonConfig() {
        String processName = "com.jb.networkprotector";
        String serviceName = DaemonService.class.getCanonicalName();
        String receiverName = DaemonReceiver.class.getCanonicalName();
        com.evrotia.commerce.daemon.b.a daemon = new com.evrotia.commerce.daemon.b.a(processName, serviceName, receiverName);
        processName = "com.jb.networkprotector:assistant";
        serviceName = AssistantService.class.getCanonicalName();
        receiverName = AssistantReceiver.class.getCanonicalName();
        com.evrotia.commerce.daemon.b.a assistant = new com.evrotia.commerce.daemon.b.a(processName, serviceName, receiverName);
        com.evrotia.commerce.daemon.b config = new com.evrotia.commerce.daemon.b(daemon, assistant);
        config.a(com.evrotia.commerce.daemon.b.c.a(15L, 5));
        return config;
    }

    /**
     * Runs before the process branch, so logging to AppPaths.logDir is set up in every process.
     */
    private void initTracker() {
        String logFolder = AppPaths.logDir;
        Context context = this.getApplicationContext();
        LogManager.getInstance().init(context, logFolder);
    }

    /**
     * Used by the main, preload and charge locker processes; the channel and product key are read
     * from the context.
     */
    private void initStatisticsSdk() {
        Context context = this.getApplicationContext();
        StatisticsManager.initBasicInfo("com.jb.networkprotector", ChannelHelper.getChannel(context), ChannelUtils.getProductKey(context), "com.jb.networkprotector.staticsdkprovider");
        StatisticsManager.getInstance(context);
    }

    /**
     * This and startLateTasks run after the per-process branch in every process, with token setup
     * first and the VPN SDK after it.
     */
    private void startBackgroundTasks() {
        VpnManager.getInstance().initTokenCoin();
    }

    private void startLateTasks() {
        VpnManager.getInstance().initVpnSdk();
    }

    /**
     * If privacy is already agreed, it goes straight to the buy-channel gate; otherwise it waits
     * for the first AppEvent of any kind, unregisters, then proceeds, so each call leads to at
     * most one gate run.
     */
    private void initPrivacyGate() {
        if (PrivacyStore.isPrivacyAgreed()) {
            this.initChargeLockerGate();
        } else {
            MainThreadSubscriber appEventReceiver = new MainThreadSubscriber<AppEvent>() {
                @Override
                @Subscribe(threadMode = ThreadMode.MAIN)
                public void onEventMainThread(AppEvent event) {
                    eventBus.unregister(this);
                    TheApplication.this.initChargeLockerGate();
                }
            };
            eventBus.register(appEventReceiver);
        }
    }

    /**
     * A non-empty buy channel starts the charge locker at once; an empty or null one waits for the
     * first AccountLoginEvent, after which the subscriber removes itself.
     */
    private void initChargeLockerGate() {
        BuyChannelManager buyChannelManager = BuyChannelManager.getInstance();
        String buyChannel = buyChannelManager.getBuyChannel();
        if (!TextUtils.isEmpty(buyChannel)) {
            this.initChargeLockerAsync();
        } else {
            MainThreadSubscriber event = new MainThreadSubscriber<AccountLoginEvent>() {
                @Override
                @Subscribe(threadMode = ThreadMode.MAIN)
                public void onEventMainThread(AccountLoginEvent event) {
                    eventBus.unregister(this);
                    TheApplication.this.initChargeLockerAsync();
                }
            };
            eventBus.register(event);
        }
    }

    private void initChargeLockerAsync() {
        final Context context = this.getApplicationContext();
        Thread chargeLockerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigStore prefs = ConfigStore.getInstance(context);
                // Stays 0 when prefs is null or no install time was stored.
                long firstInstallTime = 0L;
                if (prefs != null) {
                    firstInstallTime = prefs.getLong("key_first_install_time", 0L);
                }

                BuyChannelManager manager = BuyChannelManager.getInstance();
                String buyChannelCode = manager.getBuyChannel();
                boolean isNewUser = AppUtils2.isNewUser();
                // New users get 1 and everyone else 2; for new users the stored
                // charge_locker_last_config_time is also reset to 0 before the API calls below.
                int adData = isNewUser ? 1 : 2;
                if (isNewUser) {
                    SharedPreferences preferences = context.getSharedPreferences("charge_locker", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("charge_locker_last_config_time", 0L);
                    editor.apply();
                }

                ChargeLockerAPI.applicationOnCreate(context);
                ChargeLockerAPI.setShowLog(context, false);
                ChargeLockerAPI.initAPI(context, AdIdHelper.getAdId(context), firstInstallTime, adData, buyChannelCode, ChannelHelper.getChannelCode(context));
            }
        });
        chargeLockerThread.start();
    }

    /**
     * Skipped when the stored checker flag is true; otherwise builds stats params from the install
     * time, ad channel and buy channel and reports them.
     */
    private void reportInstallStats(Context context) {
        ConfigStore prefs = ConfigStore.getInstance(this);

        if (!prefs.getBoolean("key_is_facebook_checker", false)) {
            boolean isUpgrade = false;
            int lastLaunch = prefs.getInt("key_last_launch_version_code", 0);
            // An upgrade has a previous version code other than 9, the same test as upgrade in
            // initAbTest.
            if (lastLaunch != 0 && lastLaunch != 9) {
                isUpgrade = true;
            }

            String adChannel = ChannelHelper.getChannel(context);
            BuyChannelManager manager = BuyChannelManager.getInstance();
            String buyChannel = manager.getBuyChannel();
            long installTime = prefs.getLong("key_first_install_time", 0L);
            StatisticsConfigProvider.init(this, (new StatsParams.Builder()).setInstallTime(installTime).setChannel(adChannel).setBuyChannel(buyChannel).setNewUser(isUpgrade).setType("1").build());
            StatisticsConfigProvider.report(context);
        }
    }

    /**
     * The public helpers route through the private postOn and removeOn pair; worker tasks run
     * serially on the single background thread.
     */
    public static void postToWorker(Runnable task) {
        postOn(workerHandler, task);
    }

    /**
     * Removes only pending posts of this exact Runnable; a task that is already running is not
     * interrupted.
     */
    public static void cancelWorker(Runnable task) {
        removeOn(workerHandler, task);
    }

    public static void postToMain(Runnable task) {
        postOn(mainHandler, task);
    }

    public static void postToMainDelayed(Runnable task, long delay) {
        postOnDelayed(mainHandler, task, delay);
    }

    /**
     * Passing null drops every pending task and message of mainHandler, delayed ones included;
     * other handlers on the main looper are untouched.
     */
    public static void clearMainQueue() {
        removeAllOn(mainHandler);
    }

    public static void cancelMain(Runnable task) {
        removeOn(mainHandler, task);
    }

    private static void postOn(Handler target, Runnable task) {
        target.post(task);
    }

    /**
     * A delay of 0 or less, for example -5, posts at once; a delay of 300 posts after 300
     * milliseconds.
     */
    private static void postOnDelayed(Handler target, Runnable task, long delayMs) {
        if (delayMs <= 0L) {
            postOn(target, task);
        } else {
            target.postDelayed(task, delayMs);
        }

    }

    private static void removeOn(Handler target, Runnable task) {
        target.removeCallbacks(task);
    }

    private static void removeAllOn(Handler target) {
        target.removeCallbacksAndMessages(null);
    }
}
