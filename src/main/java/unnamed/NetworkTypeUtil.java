package unnamed;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Network state checks of the Wi-Fi tests: connectivity, open Wi-Fi, ARP spoofing and the
 * mobile generation.
 */
public final class NetworkTypeUtil {

    private NetworkTypeUtil() {
    }

    public static boolean isConnected(Context context) {
        // These four checks are the same single connectivity test.
        return AppUtils2.hasNetwork(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    public static boolean isNetworkOk(Context context) {
        return isConnected(context);
    }

    public static boolean isSpeedTestSupported(Context context) {
        return isConnected(context);
    }

    /**
     * True when the connected Wi-Fi uses no encryption.
     */
    public static boolean isConnectedWifiOpen(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        List<ScanResult> results = wifi.getScanResults();
        // With no connection info, no BSSID or no scan results the network is treated as not open.
        if (info == null || info.getBSSID() == null || results == null) {
            return false;
        }
        for (ScanResult result : results) {
            // Only the scan entry with the connected BSSID counts; if none matches, the result is
            // false.
            if (info.getBSSID().equals(result.BSSID)) {
                return "".equals(IpUtils.getSecurityType(result.capabilities, true));
            }
        }
        return false;
    }

    /**
     * False when another address in the ARP table claims the gateway's MAC, a sign of ARP
     * spoofing.
     */
    public static boolean checkArp(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        // No DHCP info or gateway 0 means there is nothing to compare, so no spoofing is reported.
        if (dhcp == null || dhcp.gateway == 0) {
            return true;
        }
        String gateway = IpUtils.intToIp(dhcp.gateway);
        String gatewayMac = IpUtils.resolveMac(gateway);
        // An all-zero MAC means the gateway's MAC could not be resolved, so no spoofing is
        // reported.
        if ("00:00:00:00:00:00".equals(gatewayMac)) {
            return true;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Columns of /proc/net/arp are IP, HW type, Flags and HW address, so fields[3] is
                // the MAC. On the header line fields[3] is "type", which never matches.
                String[] fields = line.trim().split("\\s+");
                if (fields.length >= 4 && !fields[0].equals(gateway) && fields[3].equalsIgnoreCase(gatewayMac)) {
                    return false;
                }
            }
        } catch (IOException e) {
            // A read error ends the check with no spoofing reported.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * "2G", "3G", "4G" or "5G" for a TelephonyManager network type, "" when unknown.
     */
    public static String getNetworkTypeName(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "";
        }
    }
}
