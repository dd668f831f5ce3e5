package unnamed;

/**
 * An app's boost history as kept in net_boost_table: common (one-tap) and power (accessibility
 * force-stop) boosts, and the traffic it used at the last boost and over all boosts.
 */
public class AppBoostRecord {
    public String appName;
    public String packageName;
    /**
     * A common boost and a power boost each keep their own count and time.
     */
    public int commonBoostCount;
    public long commonBoostTime;
    public int powerBoostCount;
    public long powerBoostTime;
    public long dataUsageThisTime;
    public long dataUsageAllTime;
    /** Data size summed over the scans of this run; not stored. */
    public long totalDataSize;
}
