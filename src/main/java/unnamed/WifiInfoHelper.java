/*
 * Reads the current Wi-Fi connection and the DHCP lease to fill a ScanRange and the own device's
 * MachineBean, deriving the subnet's first and last address for DeviceScanner.
 */
package unnamed;

import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.jb.networkprotector.manager.AppServices;

public class WifiInfoHelper
{
    public String getCurrentSsid() 
    {
        WifiManager wifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        
        return wifiinfo.getSSID();
        
    }
    
    /**
     * Returns false when no DHCP info is available; the BSSID, SSID, MAC, brand and model are
     * still filled, but the gateway, own IP and range stay unset.
     */
    public boolean fillNetworkInfo(ScanRange scanRange, MachineBean ownMachine)
    {
        boolean result = false;
        WifiManager wifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        
        scanRange.bssid = wifiinfo.getBSSID();
        scanRange.ssid = wifiinfo.getSSID();
        ownMachine.setMac(wifiinfo.getMacAddress());
        ownMachine.setBrand(Build.BRAND);
        ownMachine.setDeviceType(Build.MODEL);
        
        if (dhcpInfo != null)
        {
            // A zero mask is replaced by a fixed default so that a range can still be computed.
            if (dhcpInfo.netmask == 0)
                dhcpInfo.netmask = 0x00FFFFFF;
            // The gateway is taken from the DHCP server address.
            scanRange.gateway = IpUtils.intToIp(dhcpInfo.serverAddress);
            ownMachine.setIp(IpUtils.intToIp(dhcpInfo.ipAddress));

            String[] subRange = computeSubnetRange(dhcpInfo.ipAddress, dhcpInfo.netmask);
            scanRange.startIp = subRange[0];
            scanRange.endIp = subRange[1];
            
            result = true;
        }
        
        return result;
    }
    
    /** Function name:computeSubnetRange <br>
    * Function description:计算子网的开始IP和结束IP <br> 
    *  
    *@param ipLong
    *@param maskLong
    *@return <br> 
    */
    protected String[] computeSubnetRange(long ipLong, long maskLong)
    {
        String[] result = new String[2];
        long network;

        String ipStr = IpUtils.longToIp(ipLong);
        String ipgroup[] = ipStr.split("[.]");
        String maskStr = IpUtils.longToIp(maskLong);
        String maskgroup[] = maskStr.split("[.]");

        StringBuilder networkBuffer = new StringBuilder();
        StringBuilder broadCastBuffer = new StringBuilder();
        for (int j = 3; j >= 0; j--)
        {
            network = Long.parseLong(ipgroup[j]) & Long.parseLong(maskgroup[j]);
            networkBuffer.append(network + ".");
            broadCastBuffer.append(network + (255 - Long.parseLong(maskgroup[j])) + ".");
        }
        // Drops the trailing dot left by the loop.
        String networkip = networkBuffer.substring(0, networkBuffer.length() - 1);
        String broadcastip = broadCastBuffer.substring(0, broadCastBuffer.length() - 1);
        
        result[0] = networkip;
        result[1] = broadcastip;
        
        return result;
    }

}
