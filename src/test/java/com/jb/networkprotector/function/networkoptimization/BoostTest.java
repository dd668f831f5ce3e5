package com.jb.networkprotector.function.networkoptimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.HostStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.homex.AppCacheScanner;
import com.jb.networkprotector.homex.IndexActivity;
import com.jb.networkprotector.homex.IndexBoostActivity;
import com.jb.networkprotector.newwifidetect.wifidetecttogether.WifiDetectTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** The home ball boosts the running apps on WiFi and opens the result page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoostTest {

    @Test
    public void homeBallBoostsRunningAppsAndShowsResult() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The WiFi connection is in place before the scan and the home screen read it.
        WifiDetectTest.connectWifi("HomeNet");
        PackageInfo chat = new PackageInfo();
        chat.packageName = "org.example.chat";
        chat.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        // An installed package with a running service is what the scanner should count as one
        // running app; the service's component names that package.
        shadowOf(app.getPackageManager()).installPackage(chat);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(chat.packageName, "org.example.chat.SyncService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
        AppCacheScanner.getInstance().scanRunningApps();
        // The scan reports on another thread; poll up to 100 × 20 ms = 2 s, idling the main looper
        // so results posted to it arrive.
        for (int i = 0; i < 100 && AppCacheScanner.getInstance().getRunningAppCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, AppCacheScanner.getInstance().getRunningAppCount());

        HostStart.allowAnonymousSubscribers(BoostResultActivity.class);
        IndexActivity home = HomeStart.launch();
        // With frame dispatch paused, frames come only as the clock advances, so the idles below
        // decide how far the animation has run.
        ShadowChoreographer.setPaused(true);
        IndexBoostActivity boost = HomeStart.open(home, R.id.iv_home_main_ball, IndexBoostActivity.class);
        HomeStart.idle(boost, 1000);
        // One second in, the count has begun to show.
        assertTrue(boost.findViewById(R.id.index_boost_tv_count).getAlpha() > 0);
        HomeStart.screenshot(boost, "boost_anim.png");
        // After 3.5 s in all, the boost screen has handed over to the result page and finished.
        HomeStart.idle(boost, 2500);
        Intent next = WifiDetectTest.awaitStart(boost, BoostResultActivity.class, 0);
        // One stopped app: the chat package set up above.
        assertEquals(1, next.getIntExtra("killed_app_count", -1));
        assertTrue(boost.isFinishing());

        BoostResultActivity result = HomeStart.start(BoostResultActivity.class, next);
        HomeStart.idle(result, 900);
        assertEquals("3%", ((TextView) result.findViewById(R.id.tv_boost_value)).getText().toString());
        // The count text starts with a space.
        assertEquals(" 1 apps stopped", ((TextView) result.findViewById(R.id.tv_result_content)).getText().toString());
        HomeStart.screenshot(result, "boost_result.png");
    }
}
