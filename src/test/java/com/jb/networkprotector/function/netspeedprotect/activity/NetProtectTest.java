package com.jb.networkprotector.function.netspeedprotect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.widget.ListView;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.function.netspeedprotect.service.NetProtectService;
import com.jb.networkprotector.homex.IndexActivity;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import unnamed.ProtectLogBean;
import unnamed.ProtectLogStore;

/** Job 9: net speed protect lists the running apps, switches protection on and shows the log. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetProtectTest {

    /** AppServices is process-wide; under Robolectric each test has a new application and files. */
    @Before
    public void freshAppServices() throws Exception {
        Field instance = AppServices.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppServices.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listsAppsEnablesProtectionAndShowsLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        PackageInfo video = new PackageInfo();
        video.packageName = "com.example.video";
        video.applicationInfo = new ApplicationInfo();
        video.applicationInfo.packageName = video.packageName;
        video.applicationInfo.uid = 10123;
        video.requestedPermissions = new String[]{android.Manifest.permission.INTERNET};
        video.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(video);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(video.packageName, "com.example.video.Player");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        IndexActivity home = HomeStart.launch();
        NetProtectActivity protect = HomeStart.open(home, R.id.index_slide_fun_net_protect, NetProtectActivity.class);
        ListView list = (ListView) protect.findViewById(R.id.activity_net_protect_list);
        for (int i = 0; i < 40 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, list.getAdapter().getCount()); // the app and the footer with the buttons
        HomeStart.screenshot(protect, "net_protect.png");

        protect.findViewById(R.id.activity_net_protect_enable).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(ConfigStore.getInstance(app).getBoolean("key_protect_net_enable", false));
        Intent service = shadowOf(app).getNextStartedService();
        while (!NetProtectService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        HomeStart.screenshot(protect, "net_protect_on.png");

        ProtectLogBean blocked = new ProtectLogBean();
        blocked.appName = "Video";
        blocked.packageName = video.packageName;
        blocked.trafficBytes = 900000;
        ProtectLogStore.getInstance(app).recordLog(blocked);
        ProtectLogActivity log = HomeStart.open(protect, R.id.activity_net_protect_view_log, ProtectLogActivity.class);
        ListView logs = (ListView) log.findViewById(R.id.listview_match_content_list);
        assertEquals(1, logs.getAdapter().getCount());
        HomeStart.screenshot(log, "net_protect_log.png");
    }
}
