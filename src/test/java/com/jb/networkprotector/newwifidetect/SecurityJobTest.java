package com.jb.networkprotector.newwifidetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.HostStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.homex.IndexActivity;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultActivity;
import com.jb.networkprotector.newwifidetect.wifidetecttogether.WifiDetectTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The security and connected buttons run their single test on WiFi and open the verdict:
 * safe on WPA2, risky on an open network; connected when the probe (served on 127.0.0.1) answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurityJobTest {

    private static int runSingleTest(int buttonId, String name) throws Exception {
        HostStart.allowAnonymousSubscribers(unnamed.WifiSecurityTestController.class);
        HostStart.allowAnonymousSubscribers(unnamed.WifiDetectPresenter.class);
        IndexActivity home = HomeStart.launch();
        ShadowChoreographer.setPaused(true);
        SingleTest test = HomeStart.open(home, buttonId, SingleTest.class);
        WifiDetectTest.runScanService();
        HomeStart.idle(test, 1500);
        HomeStart.screenshot(test, name + ".png");
        Intent next = WifiDetectTest.awaitStart(test, WiFiScanResultActivity.class, 30000);
        assertNotNull(next);
        WiFiScanResultActivity result = HomeStart.start(WiFiScanResultActivity.class, next);
        HomeStart.idle(result, 1500);
        HomeStart.screenshot(result, name + "_result.png");
        return next.getBundleExtra("result").getInt("type");
    }

    @Test
    public void securityTestOnWpaWifiIsSafe() throws Exception {
        WifiDetectTest.connectWifi("HomeNet");
        assertEquals(3, runSingleTest(R.id.tv_home_function_safe, "security"));
    }

    @Test
    public void securityTestOnOpenWifiIsRisky() throws Exception {
        WifiDetectTest.connectWifi("Cafe", false);
        assertEquals(4, runSingleTest(R.id.tv_home_function_safe, "security_open"));
    }

    @Test
    public void connectedTestReachesInternet() throws Exception {
        WifiDetectTest.connectWifi("HomeNet");
        assertEquals(1, runSingleTest(R.id.tv_home_function_connected, "connected"));
    }

    @Test
    public void wifiOffDuringDnsStepSavesNoFailedCheck() throws Exception {
        WifiDetectTest.connectWifi("HomeNet");
        HostStart.allowAnonymousSubscribers(unnamed.WifiSecurityTestController.class);
        HostStart.allowAnonymousSubscribers(unnamed.WifiDetectPresenter.class);
        IndexActivity home = HomeStart.launch();
        ShadowChoreographer.setPaused(true);
        SingleTest test = HomeStart.open(home, R.id.tv_home_function_safe, SingleTest.class);
        WifiDetectTest.runScanService();
        HomeStart.idle(test, 500);
        AppServices.getInstance().getSystemServices().getWifiManager().setWifiEnabled(false);
        test.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        Intent next = WifiDetectTest.awaitStart(test, WiFiScanResultActivity.class, 5000);
        assertEquals(2, next.getBundleExtra("result").getInt("type"));
        // Saved as stopped early (0), not as failing the checks that never ran (7).
        assertEquals(0, AppServices.getInstance().getWifiScanResultDao().findByMac("02:00:00:00:01:00").threatLevel);
    }
}
