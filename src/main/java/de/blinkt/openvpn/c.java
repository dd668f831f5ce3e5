package de.blinkt.openvpn;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity sent to the VPN servers.
 */
public class c {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
