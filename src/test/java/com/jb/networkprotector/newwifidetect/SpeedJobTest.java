package com.jb.networkprotector.newwifidetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.HostStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.homex.IndexActivity;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultActivity;
import com.jb.networkprotector.newwifidetect.wifidetecttogether.WifiDetectTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.SpeedTestServer;
import unnamed.WifiResultFragment;
import unnamed.NetworkUtils;
import unnamed.SpeedRecord;

/**
 * The speed button runs the download test on WiFi, stores the speed for the network and
 * opens the result; a slow and a fast stand-in download measure differently.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeedJobTest {

    @Test
    public void speedTestMeasuresAndStoresSpeed() throws Exception {
        WifiDetectTest.connectWifi("HomeNet");
        HostStart.allowAnonymousSubscribers(WifiResultFragment.class);
        // 64 KiB/s against 1 MiB/s is a 16x gap. That gap lets fast > 4 * slow hold despite timing
        // noise.
        SpeedTestServer.bytesPerSecond = 64 * 1024;
        // The record is read right after each run, so slow is taken before the fast run stores its
        // own speed.
        long slow = measure("speed_slow");
        SpeedTestServer.bytesPerSecond = 1024 * 1024;
        long fast = measure("speed_fast");
        // A positive value proves a speed was stored at all.
        assertTrue(slow > 0);
        assertTrue(slow + " then " + fast, fast > 4 * slow);
    }

    /** Runs the speed test from home and returns the speed that it stored for the network. */
    private long measure(String name) throws Exception {
        IndexActivity home = HomeStart.launch();
        ShadowChoreographer.setPaused(true);
        SingleTest test = HomeStart.open(home, R.id.tv_home_function_speed, SingleTest.class);
        // The clock moves no faster than the real downloads, past the tester's 7 s timeout, whose
        // figure is the last half second's progress.
        for (int i = 0; i < 24; i++) {
            // The real sleep lets the download threads move bytes, and the idle moves the looper
            // clock by the same 300 ms. 24 rounds make 7.2 s.
            Thread.sleep(300);
            HomeStart.idle(test, 300);
        }
        HomeStart.screenshot(test, name + ".png");
        // Gives the result up to 8 s more to be started after the timeout.
        Intent next = WifiDetectTest.awaitStart(test, WiFiScanResultActivity.class, 8000);
        assertNotNull(next);
        // The result type must not depend on the measured speed.
        assertEquals(5, next.getBundleExtra("result").getInt("type"));
        WiFiScanResultActivity result = HomeStart.start(WiFiScanResultActivity.class, next);
        HomeStart.idle(result, 1500);
        HomeStart.screenshot(result, name + "_result.png");
        SpeedRecord stored = NetworkUtils.getWifiRecord(RuntimeEnvironment.getApplication());
        return stored.speed;
    }

    @Test
    public void speedOnMobileAsksFirstThenTestsMarkedMobile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A mobile connection makes the speed button ask before it uses data.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        IndexActivity home = HomeStart.launch();
        home.findViewById(R.id.tv_home_function_speed).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_common_dialog_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // With maxMs 0 the queue is checked only once, so the start must already be queued after
        // the confirm tap.
        Intent next = WifiDetectTest.awaitStart(home, SingleTest.class, 0);
        // The confirmed start carries the test type and the mobile origin as extras.
        assertEquals("speed", next.getStringExtra("type"));
        assertEquals("mobile", next.getStringExtra("from"));
    }
}
