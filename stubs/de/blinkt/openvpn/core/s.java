// Stand-in for OpenVPN for Android's VpnStatus (s): keeps the last level and passes state, byte-count and log events to the registered listeners.
package de.blinkt.openvpn.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class s {
    public interface a {
        void a(String state, String msg, int localizedResId, ConnectionStatus level);

        void a(String uuid);
    }

    public interface c {
        void a(LogItem logItem);
    }

    public interface d {
        void a(long totalIn, long totalOut, long lastIn, long lastOut);
    }

    public static volatile ConnectionStatus g = ConnectionStatus.LEVEL_NOTCONNECTED;

    private static final List<a> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<c> logListeners = new CopyOnWriteArrayList<>();
    private static final List<d> byteCountListeners = new CopyOnWriteArrayList<>();

    public static void a(a listener) {
        stateListeners.add(listener);
    }

    public static void a(c listener) {
        logListeners.add(listener);
    }

    public static void a(d listener) {
        byteCountListeners.add(listener);
    }

    public static boolean a() {
        return g != ConnectionStatus.LEVEL_NOTCONNECTED && g != ConnectionStatus.LEVEL_AUTH_FAILED;
    }

    public static boolean b() {
        return g == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static void a(Exception e) {
        LogItem item = new LogItem(String.valueOf(e));
        for (c listener : logListeners) {
            listener.a(item);
        }
    }

    static void updateState(String state, ConnectionStatus level) {
        g = level;
        for (a listener : stateListeners) {
            listener.a(state, "", 0, level);
        }
    }

    static void updateByteCount(long totalIn, long totalOut, long lastIn, long lastOut) {
        for (d listener : byteCountListeners) {
            listener.a(totalIn, totalOut, lastIn, lastOut);
        }
    }
}
