/*
 * Holds one network's BSSID and the times it was first and last seen.
 */
package unnamed;

public class NetworkRecord {
  public String bssid;

  public long   firstSeen;
  public long   lastSeen;
}
