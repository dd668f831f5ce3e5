/*
 * Holds one process-wide instance with a primary status listener, a secondary status listener and
 * a traffic callback, which OpenVpnEventListener reads on each event. Only getInstance is
 * synchronized; the getters and setters are not.
 */
package com.tortetix.vpnsdk;

import unnamed.LoginCallback;
import unnamed.VpnStatusListener;

/**
 * VPN状态监听器注册
 */

public class VpnListenerRegistry {
    /**
     * OpenVpnEventListener sets this to null after its terminal errors, so it has to be set again
     * before it can receive later events.
     */
    private VpnStatusListener statusListener;
    private VpnStatusListener secondaryStatusListener;
    private LoginCallback trafficListener;

    private static VpnListenerRegistry instance;

    /**
     * Creates the instance on the first call; the synchronization keeps two threads from creating
     * separate instances.
     */
    public static synchronized VpnListenerRegistry getInstance() {
        if (null == instance) {
            instance = new VpnListenerRegistry();
        }
        return instance;
    }

    public VpnStatusListener getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(VpnStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public VpnStatusListener getSecondaryStatusListener() {
        return secondaryStatusListener;
    }

    public void setSecondaryStatusListener(VpnStatusListener secondaryStatusListener) {
        this.secondaryStatusListener = secondaryStatusListener;
    }

    public LoginCallback getTrafficListener() {
        return trafficListener;
    }

    public void setTrafficListener(LoginCallback trafficListener) {
        this.trafficListener = trafficListener;
    }
}
