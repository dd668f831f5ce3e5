package unnamed;

/**
 * Posted when the network connection changes; the state is 3 for Wi-Fi connected, 0 for mobile
 * and other values for no network.
 */
public class ConnectivityChangeEvent {

    private final int state;

    public ConnectivityChangeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Same value as getState; see the class comment for its meaning.
     */
    public int getType() {
        return state;
    }
}
