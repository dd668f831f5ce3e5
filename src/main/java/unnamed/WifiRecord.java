/*
 * Plain data holder for a network entry. The second constructor converts seconds to milliseconds,
 * so an expireSeconds of 30 becomes an expireTime of 30,000.
 */
package unnamed;

public class WifiRecord {
    public WifiRecord(String name, long updateTs) {
        this.name = name;
        this.timestamp = updateTs;
    }

    public WifiRecord(WifiCheckResult result) {
        this.name = result.name;
        this.expireTime = result.expireSeconds * 1000L;
    }

    public String name;
    public long timestamp;
    public long lastUpdate;
    public long expireTime;
}
