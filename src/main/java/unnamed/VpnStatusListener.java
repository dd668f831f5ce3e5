/*
 * Receives connection status changes with a message, log lines, and errors carrying a code.
 */
package unnamed;

import de.blinkt.openvpn.core.ConnectionStatus;

public interface VpnStatusListener {
    void onError(int code, Exception e);

    void onStatusChanged(ConnectionStatus status, String msg);

    void onLog(String line);
}
