package unnamed;

/**
 * One app's traffic for a day (or summed over a range) as stored in network_traffic_detail, with
 * the totals the traffic screens read, derived from the stored counters by fillTotals.
 */
public class AppTrafficRecord {
    public String packageName;
    public String appName;
    public String label;
    public int uid;
    public long date;

    public long wifiReceiveBytes;
    public long wifiSubmitBytes;
    public long lockWifiReceiveBytes;
    public long lockWifiSubmitBytes;
    public long unlockWifiReceiveBytes;
    public long unlockWifiSubmitBytes;
    public long mobileReceiveBytes;
    public long mobileSubmitBytes;
    public long lockMobileReceiveBytes;
    public long lockMobileSubmitBytes;
    public long unlockMobileReceiveBytes;
    public long unlockMobileSubmitBytes;
    public long lastReceiveBytes;
    public long lastSubmitBytes;

    /** Mobile counters under the names the lists read. */
    public long mobileRx;
    public long mobileTx;
    public long mobileRxBytes;
    public long mobileTxBytes;
    public long receivedBytes;
    public long sentBytes;
    /** Wi-Fi counters under the names the lists read. */
    public long otherRx;
    public long otherTx;
    public long wifiRxBytes;
    public long wifiTxBytes;
    public long secondaryReceivedBytes;
    public long secondarySentBytes;
    /** Mobile plus Wi-Fi. */
    public long totalReceivedBytes;
    public long totalSentBytes;
    public long mobileBytes;
    public long wifiBytes;
    public long totalWifiBytes;
    public long uploadBytes;
    public long downloadBytes;

    /** Sets the derived totals and the label from the stored counters and name. */
    public AppTrafficRecord fillTotals() {
        label = appName;
        // Only the plain mobile and Wi-Fi counters feed these. The lock, unlock and last counters
        // are left out.
        mobileRx = mobileRxBytes = receivedBytes = mobileReceiveBytes;
        mobileTx = mobileTxBytes = sentBytes = mobileSubmitBytes;
        otherRx = wifiRxBytes = secondaryReceivedBytes = wifiReceiveBytes;
        otherTx = wifiTxBytes = secondarySentBytes = wifiSubmitBytes;
        // For example, 300 mobile and 200 Wi-Fi received bytes give 500 for both
        // totalReceivedBytes and downloadBytes.
        totalReceivedBytes = downloadBytes = mobileReceiveBytes + wifiReceiveBytes;
        totalSentBytes = uploadBytes = mobileSubmitBytes + wifiSubmitBytes;
        mobileBytes = mobileReceiveBytes + mobileSubmitBytes;
        wifiBytes = totalWifiBytes = wifiReceiveBytes + wifiSubmitBytes;
        return this;
    }
}
