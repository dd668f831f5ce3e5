// Stand-in for OpenVPN for Android's service binder interface (d): b() asks the running engine to stop.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;

public interface d {
    boolean b(boolean replaceConnection);

    abstract class a extends Binder implements d {
        public static d a(IBinder binder) {
            return binder instanceof d ? (d) binder : null;
        }
    }
}
