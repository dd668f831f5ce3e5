package unnamed;

/**
 * One measured connection speed, keyed by connection id (BSSID or SSID), as kept by ConnectionSpeedStore.
 */
public class SpeedRecord {
    public String connectionId;
    /**
     * Speed of the connection as measured at testTime.
     */
    public long speed;
    public long testTime;
}
