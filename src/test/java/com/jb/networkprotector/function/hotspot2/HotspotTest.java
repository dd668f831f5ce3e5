package com.jb.networkprotector.function.hotspot2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The hotspot screen fills name and password from the system AP configuration and refuses
 * to start a WPA hotspot with a password under 8 characters.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HotspotTest.ApShadow.class)
public class HotspotTest {

    /** Robolectric keeps no soft-AP state: the AP is off (11, folded to 1 = disabled) with a WPA config. */
    @Implements(WifiManager.class)
    public static class ApShadow extends ShadowWifiManager {
        @Implementation
        protected int getWifiApState() {
            return 11;
        }

        @Implementation
        protected WifiConfiguration getWifiApConfiguration() {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "MyHotspot";
            // Nine characters, at least 8, so the preset password passes; only the one set below
            // is refused.
            config.preSharedKey = "secret123";
            return config;
        }
    }

    @Test
    public void fillsApConfigAndRejectsShortPassword() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        HotspotActivity2 activity = HomeStart.open(HomeStart.launch(), R.id.index_slide_fun_hot_pot,
                HotspotActivity2.class);
        EditText name = (EditText) activity.findViewById(R.id.et_hotspot_ap_name);
        EditText password = (EditText) activity.findViewById(R.id.et_hotspot_ap_password);
        assertEquals("MyHotspot", name.getText().toString());
        assertEquals("secret123", password.getText().toString());
        HomeStart.screenshot(activity, "hotspot.png");

        // Five characters, under the 8 a WPA password needs.
        password.setText("short");
        activity.findViewById(R.id.tv_hotspot_operate).performClick();
        // Lets the toast be posted before it is read.
        HomeStart.idle(activity, 100);
        assertEquals(activity.getString(R.string.hotspot_ap_psd_hint), ShadowToast.getTextOfLatestToast());
    }
}
