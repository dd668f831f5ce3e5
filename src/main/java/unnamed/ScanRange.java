package unnamed;

/**
 * Network and address bounds for one scan. startIp and endIp are the network and broadcast
 * addresses, and both are excluded from probing.
 */
public class ScanRange
{
    /* 网络key */
    public String bssid;

    /* 网络名 */
    public String ssid;

    /* 扫描起始ip地址 */
    public String startIp;

    /* 扫描结束ip地址 */
    public String endIp;

    /* 网关地址 */
    public String gateway;
    
}
