package de.blinkt.openvpn;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity sent to the VPN servers.
 */
public class c {
    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
