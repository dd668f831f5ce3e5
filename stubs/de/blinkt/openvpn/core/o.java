// Stand-in for OpenVPN for Android's profile manager (o): the stand-in engine keeps no profiles, so there is nothing to mark disconnected.
package de.blinkt.openvpn.core;

import android.content.Context;

public class o {
    public static void b(Context context) {
    }
}
