package com.jb.networkprotector.function.wifiautoscan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrotia.commerce.buychannel.d;
import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.HostStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.function.fakefullscreen.FakeFullScreenActivity;
import com.jb.networkprotector.function.fakefullscreen.FakeFullScreenManager;
import com.jb.networkprotector.function.floatad.FloatAdManager;
import com.jb.networkprotector.function.floatad.FloatWindowService;
import com.jb.networkprotector.function.flowmanagement.service.NetworkFLowMonitorService;
import com.jb.networkprotector.function.fullscreenlocker.NewLockerActivity;
import com.jb.networkprotector.function.fullscreenlocker.locker.SmartLockerFragment;
import com.jb.networkprotector.function.fullscreenlocker.locker.SmartLockerPresenter;
import com.jb.networkprotector.function.permissionalarm.view.PermissionAlarmPopActivity;
import com.jb.networkprotector.function.setting.SettingActivity;
import com.jb.networkprotector.function.shortcut.activity.ShortCutActivity;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.newwifidetect.wifidetecttogether.WifiDetectTest;
import com.jb.networkprotector.service.RealTimeNetworkSpeedService;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import unnamed.AppTrafficRecord;
import unnamed.AutoScanModel;
import unnamed.AutoScanPresenter;
import unnamed.DateUtils;
import unnamed.DayReportFloatView;
import unnamed.RemoteConfigManager;

/**
 * What runs without a screen, switched on by the stand-in's remote configuration: the WiFi
 * auto-scan float, the locker on screen-off, the float-window ad, the fake full screen and the
 * daily report on unlock, the permission alarm on an install and the boost shortcut; then the
 * real-time speed notification and the shortcut's boost.
 * The methods run by name: the app's singletons belong to the first test's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    /** The anonymous subscribers that the parts register as they run (see HostStart). */
    @Before
    public void allowSubscribers() throws Exception {
        // Runs before every test, so each test's start can register these classes' anonymous
        // subscribers.
        HostStart.allowAnonymousSubscribers(FloatAdManager.class, FakeFullScreenManager.class, DayReportFloatView.class,
                AutoScanPresenter.class, PermissionAlarmPopActivity.class, SmartLockerFragment.class, SmartLockerPresenter.class);
    }

    @After
    public void restoreZone() {
        // The first test changes the JVM-wide default zone; restoring it keeps later tests on the
        // host's clock.
        TimeZone.setDefault(zone);
    }

    @Test
    public void backgroundJobsSwitchOnFromTheStart() throws Exception {
        // A zone where it is now about noon: inside the hours of the report and the fake full screen.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset puts local time at 12:xx. For example, utcHour 9 gives ((12 - 9 + 36) % 24) -
        // 12 = 3, so GMT+03:00. utcHour 23 gives -11. The +36 keeps the operand positive, and
        // offsets stay within -12..+11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", ((12 - utcHour + 36) % 24) - 12)));
        WifiDetectTest.connectWifi("HomeNet");
        HomeStart.launch();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // The pinned list must not be empty; get(0) throws before the assertion if no shortcut was
        // pinned.
        assertEquals(ShortCutActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());

        // The configuration's update starts the auto scan; the presenter skips the first report.
        run(WifiAutoScanService.class);
        // The SSID carries quotes as WifiInfo reports them; the float is only checked to contain
        // the bare name.
        connectWifi("\"CafeNet\"", "aa:bb:cc:dd:ee:01");
        connectWifi("\"CafeNet\"", "aa:bb:cc:dd:ee:01");
        // Advances the main looper's clock so the float's delayed work runs before its window is
        // looked up.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // window() throws if no window holds the float's root, so a missing float fails here.
        assertTrue(texts(shot(window(R.id.float_view_wifi_autoscan_layout_parent), "auto_scan.png")).contains("CafeNet"));

        // The attribution names a paid channel: the locker, the ads and the alarm are for such users.
        buyUser();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // started() drops every other queued activity start until it finds the locker's.
        NewLockerActivity locker = started(NewLockerActivity.class);
        HomeStart.idle(locker, 500);
        HomeStart.screenshot(locker, "locker_screen_off.png");
        // Two digits, a colon and two digits, whatever the time is in the zone set above.
        assertTrue(((TextView) locker.findViewById(R.id.dc_time)).getText().toString().matches("\\d\\d:\\d\\d"));

        // Unlocked inside the report's hours, after a day of traffic.
        AppTrafficRecord used = new AppTrafficRecord();
        used.packageName = "com.example.video";
        used.appName = "Video";
        // Stamped with today so the record counts toward today's report.
        used.date = DateUtils.toDateValue(new Date());
        // 80L << 20 = 83,886,080 bytes (80 MiB); the long shift avoids int arithmetic.
        used.wifiReceiveBytes = 80L << 20;
        run(NetworkFLowMonitorService.class).insertTrafficRecord(used);
        // The float-window service must be running before the unlock broadcasts below.
        run(FloatWindowService.class);
        // Screen-on, then user-present, in the order Android sends them on unlock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shot(window(R.id.native_ad_style1_click_layout), "float_window_ad.png");
        // Advances the clock a further 30 seconds before the report window is looked up.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(texts(shot(window(R.id.view_day_report_day_flow), "daily_report.png")).contains("Video"));
        FakeFullScreenActivity full = started(FakeFullScreenActivity.class);
        HomeStart.screenshot(full, "fake_full_screen_on.png");

        // A newly installed app that asks for the camera.
        added("com.example.torch", false, android.Manifest.permission.CAMERA);
        PermissionAlarmPopActivity pop = started(PermissionAlarmPopActivity.class);
        assertTrue(texts(pop.findViewById(R.id.activity_permission_alarm_root)).contains(app.getString(R.string.permission_name_camera)));
        HomeStart.screenshot(pop, "permission_alarm.png");
    }

    @Test
    public void networkScannedWithinTheConfiguredHoursIsNotScannedAgain() throws Exception {
        awaitConfig();
        AutoScanModel model = new AutoScanModel();
        assertTrue(model.isScanDue("aa:bb:cc:dd:ee:02"));
        model.saveScanTime("aa:bb:cc:dd:ee:02");
        assertFalse(model.isScanDue("aa:bb:cc:dd:ee:02"));
        assertTrue(model.isScanDue("aa:bb:cc:dd:ee:03"));
    }

    @Test
    public void permissionAlarmOnlyForNewAppsAskingListedPermissionsWhileOn() throws Exception {
        awaitConfig();
        buyUser();
        // Drains the activities the start opened, so the null checks below see only what the
        // installs start.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start opened
        }
        // VIBRATE alone starts no alarm, and neither does a replacing install with CAMERA.
        added("com.example.notes", false, android.Manifest.permission.VIBRATE);
        added("com.example.torch", true, android.Manifest.permission.CAMERA);
        assertNull(shadowOf(app).getNextStartedActivity());
        added("com.example.camera", false, android.Manifest.permission.CAMERA);
        // The only new install asking for a listed permission starts the pop.
        started(PermissionAlarmPopActivity.class);
        // Tapping the setting's row switches the alarm off, so the location install below starts
        // nothing.
        HomeStart.start(SettingActivity.class, new Intent(app, SettingActivity.class))
                .findViewById(R.id.rl_setting_permission_alarm).performClick();
        added("com.example.maps", false, android.Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void speedNotificationRunsUntilModeTwo() {
        // Mode 1 starts the notification with start id 1.
        ServiceController<RealTimeNetworkSpeedService> speed = Robolectric.buildService(RealTimeNetworkSpeedService.class,
                RealTimeNetworkSpeedService.createIntent(app, 1, null)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Notification shown = shadowOf(speed.get()).getLastForegroundNotification();
        // The title opens with a down arrow (U+2193) and a space.
        assertTrue(shown.extras.getString(Notification.EXTRA_TITLE).startsWith("\u2193 "));
        // A second command in mode 2, with start id 2, makes the service stop itself.
        speed.withIntent(RealTimeNetworkSpeedService.createIntent(app, 2, null)).startCommand(0, 2);
        assertTrue(shadowOf(speed.get()).isStoppedBySelf());
    }

    @Test
    public void shortcutBoostShowsResultAndClosesItself() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4000 MiB total and 1000 MiB free is 3000 / 4000 used, which is the "75%" checked below.
        memory.totalMem = 4000L << 20;
        memory.availMem = 1000L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShortCutActivity shortcut = Robolectric.buildActivity(ShortCutActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, ShortCutActivity.class)).setup().get();
        // Called by hand so the boost begins as it does when the window gains focus.
        shortcut.onWindowFocusChanged(true);
        // 8000 ms in 400 steps of 20 ms, so each frame's posted callbacks run at their own time.
        for (int ms = 0; ms < 8000; ms += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals("75%", ((TextView) shortcut.findViewById(R.id.dialog_boost_result_precent)).getText().toString());
        assertEquals(View.VISIBLE, shortcut.findViewById(R.id.activity_shortcut_boost_result).getVisibility());
        assertTrue(shortcut.isFinishing());
    }

    /** The install attribution names a paid channel, as the SDK reports it. */
    private void buyUser() {
        com.evrotia.commerce.buychannel.c.a(app).a("fb", d.a.from_ga, null, null, "", null, "", "");
        // Runs what the SDK call posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /**
     * An app installed (or replaced) with the given permissions; Robolectric's broadcasts skip a
     * manifest receiver's data filter, so the receivers are resolved and called as Android does.
     */
    private void added(String packageName, boolean replacing, String... permissions) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The receivers read the requested permissions from the installed package.
        info.requestedPermissions = permissions;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The package: data URI and EXTRA_REPLACING are what the receivers get from Android.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
        // Each receiver gets a fresh instance through its public no-argument constructor, as
        // Android does for each broadcast.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, added);
        }
    }

    /** Waits until the stand-in's configuration has been parsed. */
    private static void awaitConfig() throws Exception {
        HomeStart.launch();
        // Up to 200 × 50 ms, about 10 s of real time. The sleep lets the parsing thread work; the
        // idle runs what it posted.
        for (int i = 0; i < 200 && RemoteConfigManager.getInstance().getWifiScanConfig() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(RemoteConfigManager.getInstance().getWifiScanConfig());
    }

    /** Starts the activity of that type that the app asked for, as Android would. */
    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Starts of other types are consumed and lost from the queue.
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no " + type.getSimpleName() + " started", intent);
        return HomeStart.start(type, intent);
    }

    /** Runs the service of that type that the app started, as Android would; waits for its start. */
    private <T extends Service> T run(Class<T> type) throws Exception {
        // Up to about 10 s of real time. The started list is not drained, so a second call finds
        // the same intent and builds a new instance.
        for (int i = 0; i < 200; i++) {
            for (Intent started : shadowOf(app).getAllStartedServices()) {
                if (type.getName().equals(started.getComponent().getClassName())) {
                    // Flags 0 and start id 1, as for a first start.
                    return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
                }
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    private void connectWifi(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // AppServices keeps the WifiManager of the process's first start (an earlier test here).
        shadowOf(AppServices.getInstance().getSystemServices().getWifiManager()).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Receivers of the connectivity broadcast read the WiFi and network state set above.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** The window that holds the view of that id (the app's floats are windows of their own). */
    private View window(int id) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The first window that holds the id wins.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (window.findViewById(id) != null) {
                return window;
            }
        }
        throw new AssertionError("no window shows " + app.getResources().getResourceEntryName(id));
    }

    /** Draws a window's view into target/screenshots/NAME. */
    private static View shot(View view, String name) throws Exception {
        // Exact 1080×1920 measure specs give every float the whole bitmap, whatever its own layout
        // asks.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target/screenshots", name))) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return view;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Each text ends in "|" so that two neighbouring texts can't join into a false match.
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
