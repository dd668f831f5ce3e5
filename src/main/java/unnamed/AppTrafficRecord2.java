package unnamed;

/**
 * A row of the network_traffic table; existing tells saveTraffic to update the row rather than
 * insert it.
 */
public class AppTrafficRecord2 extends AppTrafficRecord {
    /**
     * False for a new row, so saveTraffic inserts it.
     */
    public boolean existing;
}
