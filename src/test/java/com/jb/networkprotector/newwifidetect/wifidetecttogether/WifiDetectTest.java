package com.jb.networkprotector.newwifidetect.wifidetecttogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.HostStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.homex.IndexActivity;
import com.jb.networkprotector.newwifidetect.ScanService;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import com.jb.networkprotector.manager.AppServices;
import standin.ProbeServer;
import unnamed.NetworkUtils;

/**
 * On a WPA2 WiFi whose probe answers 204, the detect button runs every check and opens the
 * safe verdict with the measured speed; a probe answered by a sign-in page fails the portal step.
 * The probe and the download are the start's stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiDetectTest {

    /** A connected WPA2 WiFi network. */
    public static void connectWifi(String ssid) throws Exception {
        // An SSID without a security flag is saved as WPA2.
        connectWifi(ssid, true);
    }

    /** A connected WiFi network, saved as WPA2 or as open. */
    public static void connectWifi(String ssid, boolean wpa) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // ConnectivityManager must report WiFi as the active network, or the app never reads the
        // WiFi details below.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The app's service holder may keep the WifiManager of an earlier test's application.
        WifiManager current = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiManager held = AppServices.getInstance().getSystemServices().getWifiManager();
        // When the app's held manager is the current one it is set up once. Otherwise both get the
        // same network, so either lookup agrees.
        for (WifiManager wifi : current == held ? new WifiManager[]{current} : new WifiManager[]{current, held}) {
            wifi.setWifiEnabled(true);
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration.SSID takes the name in double quotes, e.g. HomeNet becomes
            // "\"HomeNet\"".
            config.SSID = "\"" + ssid + "\"";
            // The key management is the only difference between the two saved forms. NONE saves
            // the network as open.
            config.allowedKeyManagement.set(wpa ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);
            WifiInfo info = ShadowWifiInfo.newInstance();
            // The connection's network id is the id addNetwork gave this config, so a lookup by id
            // finds this config.
            shadowOf(info).setNetworkId(wifi.addNetwork(config));
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID("02:00:00:00:01:00");
            shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 2}));
            // A COMPLETED supplicant state, a private address and a -50 dBm signal describe a
            // fully joined network.
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(info).setRssi(-50);
            shadowOf(wifi).setConnectionInfo(info);
        }
    }

    /** Runs the ScanService that the screen started, as Android would. */
    public static void runScanService() {
        Intent service;
        // Other started services are skipped. If ScanService was never started,
        // getNextStartedService returns null and this throws NullPointerException.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!ScanService.class.getName().equals(service.getComponent().getClassName()));
        // Creates and starts the service as its first start (flags 0, startId 1).
        Robolectric.buildService(ScanService.class, service).create().startCommand(0, 1);
    }

    /** Lets up to maxMs pass until an activity of the given class is asked for; null if none. */
    public static Intent awaitStart(Activity from, Class<?> type, long maxMs) throws Exception {
        // Each round drains every started activity and drops the ones of other classes. For
        // example, 30000 ms is 151 rounds of 200 ms, and 0 still checks once.
        for (long t = 0; t <= maxMs; t += 200) {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            // The short real sleep lets background threads make progress before the looper clock
            // jumps 200 ms.
            Thread.sleep(20);
            HomeStart.idle(from, 200);
        }
        return null;
    }

    @Test
    public void detectChecksWifiAndShowsSafeVerdict() throws Exception {
        assertEquals(13, detect("wifi_detect"));
        // The detect run also stores the network's state.
        assertEquals(11, NetworkUtils.getWifiState(RuntimeEnvironment.getApplication()).state);
    }

    @Test
    public void detectBehindPortalFails() throws Exception {
        // The probe answers a redirect instead of 204, as a sign-in page would. The finally block
        // restores 204 because the field is static and shared with the other tests.
        ProbeServer.status = 302;
        try {
            assertEquals(12, detect("wifi_detect_portal"));
        } finally {
            ProbeServer.status = 204;
        }
    }

    /**
     * The WiFi is connected before launch, so home starts on it.
     */
    private int detect(String name) throws Exception {
        connectWifi("HomeNet");
        HostStart.allowAnonymousSubscribers(WifiDetectPresenter.class);
        IndexActivity home = HomeStart.launch();
        ShadowChoreographer.setPaused(true);
        WifiDetectActivity detect = HomeStart.open(home, R.id.tv_home_function_detect, WifiDetectActivity.class);
        runScanService();
        HomeStart.idle(detect, 1500);
        HomeStart.screenshot(detect, name + ".png");
        // Allows 40 s because the detect screen runs every check before it starts the verdict.
        Intent next = awaitStart(detect, WiFiScanResultActivity.class, 40000);
        assertNotNull(next);
        WiFiScanResultActivity result = HomeStart.start(WiFiScanResultActivity.class, next);
        HomeStart.idle(result, 1500);
        HomeStart.screenshot(result, name + "_result.png");
        return next.getBundleExtra("result").getInt("type");
    }
}
