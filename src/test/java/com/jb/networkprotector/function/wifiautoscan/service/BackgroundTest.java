package com.jb.networkprotector.function.wifiautoscan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.function.permissionalarm.view.PermissionAlarmPopActivity;
import com.jb.networkprotector.function.shortcut.activity.ShortCutActivity;
import com.jb.networkprotector.service.RealTimeNetworkSpeedService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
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

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import unnamed.AutoScanModel;
import unnamed.RemoteConfigManager;

/**
 * What runs without a screen: the automatic WiFi scan float, its per-network interval from the
 * remote config, the real-time speed notification and the home-screen boost shortcut.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void autoScanFloatAppearsWhenWifiConnects() throws Exception {
        remoteConfig(2);
        ServiceController<WifiAutoScanService> service = Robolectric.buildService(WifiAutoScanService.class).create();
        connectWifi("\"CafeNet\"", "aa:bb:cc:dd:ee:01"); // the presenter skips the first report
        connectWifi("\"CafeNet\"", "aa:bb:cc:dd:ee:01");
        View floatView = (View) field(field(service.get(), "scanMonitor"), "rootView");
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(floatView));
        assertTrue(texts(floatView).contains("CafeNet"));
    }

    @Test
    public void networkScannedWithinTheConfiguredHoursIsNotScannedAgain() throws Exception {
        remoteConfig(2);
        AutoScanModel model = new AutoScanModel();
        assertTrue(model.matchesName("aa:bb:cc:dd:ee:02"));
        model.onError("aa:bb:cc:dd:ee:02");
        assertFalse(model.matchesName("aa:bb:cc:dd:ee:02"));
        assertTrue(model.matchesName("aa:bb:cc:dd:ee:03"));
    }

    @Test
    public void speedNotificationRunsUntilModeTwo() {
        ServiceController<RealTimeNetworkSpeedService> speed = Robolectric.buildService(RealTimeNetworkSpeedService.class,
                RealTimeNetworkSpeedService.createIntent(app, 1, null)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Notification shown = shadowOf(speed.get()).getLastForegroundNotification();
        assertTrue(shown.extras.getString(Notification.EXTRA_TITLE).startsWith("\u2193 "));
        speed.withIntent(RealTimeNetworkSpeedService.createIntent(app, 2, null)).startCommand(0, 2);
        assertTrue(shadowOf(speed.get()).isStoppedBySelf());
    }

    @Test
    public void shortcutBoostShowsResultAndClosesItself() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000L << 20;
        memory.availMem = 1000L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShortCutActivity shortcut = Robolectric.buildActivity(ShortCutActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, ShortCutActivity.class)).setup().get();
        shortcut.onWindowFocusChanged(true);
        for (int ms = 0; ms < 8000; ms += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals("75%", ((TextView) shortcut.findViewById(R.id.dialog_boost_result_precent)).getText().toString());
        assertEquals(View.VISIBLE, shortcut.findViewById(R.id.activity_shortcut_boost_result).getVisibility());
        assertTrue(shortcut.isFinishing());
    }

    @Test
    public void permissionAlarmPopsUpWithTheMessage() throws Exception {
        PermissionAlarmPopActivity.launch("com.example.torch", new java.util.ArrayList<>(
                java.util.Arrays.asList(android.Manifest.permission.CAMERA)), false, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        PermissionAlarmPopActivity pop = com.jb.networkprotector.HomeStart.start(PermissionAlarmPopActivity.class, started);
        ViewGroup root = pop.findViewById(R.id.activity_permission_alarm_root);
        assertEquals(1, root.getChildCount());
        assertTrue(texts(root).contains(app.getString(R.string.permission_name_camera)));
        com.jb.networkprotector.HomeStart.screenshot(pop, "permission_alarm.png");
    }

    /** The remote config answer (sid 272) with auto scan on and the given interval in hours. */
    private static void remoteConfig(int hours) throws Exception {
        JSONObject datas = new JSONObject();
        for (String sid : new String[]{"270", "271", "272", "273", "282", "343", "344"}) {
            datas.put("infos_" + sid, "{\"cfgs\":[{}]}");
        }
        datas.put("infos_272", "{\"cfgs\":[{\"wifi_safe_switch\":\"1\",\"wifi_scan_split\":" + hours + "}]}");
        Method parse = RemoteConfigManager.class.getDeclaredMethod("parseConfig", JSONObject.class);
        parse.setAccessible(true);
        parse.invoke(RemoteConfigManager.getInstance(), new JSONObject().put("success", true).put("datas", datas));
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
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** The service keeps its float view private; the window it sits in has no public list. */
    private static Object field(Object o, String n) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(n);
        f.setAccessible(true);
        return f.get(o);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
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
