package unnamed;

/** Watches the network while started and tells its listener when connectivity changes. */
public interface ConnectivityMonitor extends Lifecycle {

    /**
     * The factory's monitor calls this only when the connected state flips.
     */
    interface Listener {
        void onConnectivityChanged(boolean isConnected);
    }
}
