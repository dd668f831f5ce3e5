// Stand-in for OpenVPN for Android's LogItem: one line of the stand-in engine's log.
package de.blinkt.openvpn.core;

public class LogItem {
    private final String message;

    public LogItem(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
