package unnamed;

/**
 * A named entry with a lifetime in seconds, turned into a WifiRecord.
 */
public class WifiCheckResult {
    public String name;
    /**
     * In seconds; multiply by 1000 before mixing with millisecond times.
     */
    public int expireSeconds;
}
