package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * IPv4 address conversions, MAC lookup in the ARP table and Wi-Fi security names.
 */
public final class IpUtils {

    private IpUtils() {
    }

    /**
     * An address as Android's DhcpInfo and WifiInfo hold it, lowest byte first.
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * An address as a number, highest byte first.
     */
    public static String longToIp(long ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /**
     * Inverse of longToIp. A non-numeric part makes Long.parseLong throw NumberFormatException.
     */
    public static long ipToLong(String ip) {
        long result = 0;
        for (String part : ip.split("\\.")) {
            result = (result << 8) | Long.parseLong(part);
        }
        return result;
    }

    /**
     * The MAC the ARP table holds for the address, or all zeros.
     */
    public static String resolveMac(String ip) {
        String mac = "00:00:00:00:00:00";
        BufferedReader reader = null;
        try {
            // The columns of /proc/net/arp are IP address, HW type, flags and HW address. The
            // header line never matches an address.
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                // Only a fourth column shaped like a MAC is taken.
                if (fields.length >= 4 && fields[0].equals(ip) && fields[3].matches("..:..:..:..:..:..")) {
                    mac = fields[3];
                    break;
                }
            }
        } catch (IOException e) {
            // A failed read leaves the all-zero default.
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
        return mac;
    }

    /**
     * "WPA2", "WPA", "WEP", "EAP" (only with withEap) or "" for an open network.
     */
    public static String getSecurityType(String capabilities, boolean withEap) {
        if (capabilities == null) {
            return "";
        }
        // EAP is tested first, so with withEap it wins over a WPA2 or WPA tag in the same string.
        if (withEap && capabilities.contains("EAP")) {
            return "EAP";
        }
        // Tested before WPA because "WPA2" also contains "WPA". RSN is the capability tag of WPA2.
        if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
            return "WPA2";
        }
        if (capabilities.contains("WPA")) {
            return "WPA";
        }
        if (capabilities.contains("WEP")) {
            return "WEP";
        }
        return "";
    }
}
