/*
 * Plain mutable holder for one date's counts and mobile and Wi-Fi sent/received byte totals.
 */
package unnamed;

public class TrafficSummary {
    public String date;
    public int totalCount;
    public int mobileCount;
    public int wifiCount;
    public long mobileReceived;
    public long mobileSent;
    public long wifiReceived;
    public long wifiSent;
}
