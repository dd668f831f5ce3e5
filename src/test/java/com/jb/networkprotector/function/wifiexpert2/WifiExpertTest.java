package com.jb.networkprotector.function.wifiexpert2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.homex.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The WiFi expert lists nearby networks from the scan and connects to a chosen one. */
@RunWith(RobolectricTestRunner.class)
// EventBus calls the screen's anonymous subscribers by reflection; ART allows that, the JVM only
// when the class is public, which Robolectric's instrumentation makes it.
@Config(instrumentedPackages = "com.jb.networkprotector.function.wifiexpert2")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiExpertTest {

    private static ScanResult scan(String ssid, String bssid, String caps, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = caps;
        r.level = level;
        // 2437 MHz is 2.4 GHz channel 6.
        r.frequency = 2437;
        return r;
    }

    /** Runs the main looper until the screen's worker thread has done its part. */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 100 rounds: about 5 s of real sleep and 10 s of looper clock.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Fails here if the worker thread never finished.
        assertTrue(done.call());
    }

    private static View row(RecyclerView list, String ssid) {
        // Only rows the RecyclerView has laid out are children; an off-screen row is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_wifi_expert_wifi_item_ssid);
            // Rows without an SSID view are skipped.
            if (text != null && ssid.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + ssid);
    }

    /** Saves a dialog's window under target/screenshots, as HomeStart does for activities. */
    private static void draw(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        // createBitmap rejects a zero height, so an empty dialog still gets one pixel.
        Bitmap bitmap = Bitmap.createBitmap(1080, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target/screenshots", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void listsScannedNetworksAndConnectsWithPassword() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app's reads of the scan results need location permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        final WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        // One network is secured with WPA2-PSK and one is open; only the secured one should ask
        // for a password.
        shadowOf(wm).setScanResults(Arrays.asList(
                scan("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50),
                scan("Cafe", "00:11:22:33:44:66", "[ESS]", -70)));
        IndexActivity home = HomeStart.launch();
        WifiExpertActivity2 expert = HomeStart.open(home, R.id.tv_home_function_wifi_expert, WifiExpertActivity2.class);
        final RecyclerView list = (RecyclerView) expert.findViewById(R.id.rv_wifi_list);
        // The count includes rows besides the two networks; the wait is for the whole list.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        HomeStart.screenshot(expert, "wifi_expert.png");

        row(list, "Cafe").findViewById(R.id.iv_wifi_expert_wifi_item_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertEquals("Cafe", ((TextView) more.findViewById(R.id.tv_wifi_expert_more_dialog_wifi_ssid)).getText().toString());
        draw(more, "wifi_expert_more.png");
        more.dismiss();

        row(list, "HomeNet").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        draw(dialog, "wifi_expert_password.png");
        EditText password = (EditText) dialog.findViewById(R.id.et_wifi_expert_input_password_dialog_editor);
        View connect = dialog.findViewById(R.id.tv_wifi_expert_input_password_dialog_connect);
        password.setText("1234567");
        // A WPA passphrase needs at least 8 characters; "1234567" has 7.
        assertFalse("WPA needs 8 characters", connect.isEnabled());
        password.setText("secret123");
        connect.performClick();

        // The connect runs on the screen's worker thread.
        await(() -> shadowOf(wm).getLastEnabledNetwork() != null);
        WifiConfiguration added = null;
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            // WifiConfiguration keeps SSIDs in double quotes.
            if ("\"HomeNet\"".equals(c.SSID)) {
                added = c;
            }
        }
        // A quoted key is a passphrase rather than hex. If no HomeNet entry was added, this line
        // throws a NullPointerException.
        assertEquals("\"secret123\"", added.preSharedKey);
        // first is the network id that was enabled.
        assertEquals(added.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);
    }
}
