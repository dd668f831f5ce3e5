package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Results of the three per-network security checks (DNS, ARP, SSL), kept per BSSID in shared
 * preferences; null for a network never checked.
 */
public class ScanResultStore {
    private final SharedPreferences prefs;

    public ScanResultStore(Context context) {
        prefs = context.getSharedPreferences("wifi_scan_checks", Context.MODE_PRIVATE);
    }

    public void save(String bssid, boolean dnsOk, boolean arpOk, boolean sslOk) {
        prefs.edit().putBoolean(bssid + "_dns", dnsOk).putBoolean(bssid + "_arp", arpOk)
                .putBoolean(bssid + "_ssl", sslOk).apply();
    }

    public boolean[] query(String bssid) {
        // The DNS key marks a network as checked, since save always writes all three keys.
        if (!prefs.contains(bssid + "_dns")) {
            return null;
        }
        // Order is DNS, ARP, SSL, as passed to save.
        return new boolean[]{prefs.getBoolean(bssid + "_dns", true), prefs.getBoolean(bssid + "_arp", true),
                prefs.getBoolean(bssid + "_ssl", true)};
    }
}
