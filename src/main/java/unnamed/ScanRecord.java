/*
 * Scan result for one network; threatLevel starts at 8, which getWifiSafetyText reads as
 * undetected.
 */
package unnamed;

public class ScanRecord {
  public String bssid;
  public String ssid;
  public int    state;
  public int    threatLevel = 8;

  public long   timestamp;
}
