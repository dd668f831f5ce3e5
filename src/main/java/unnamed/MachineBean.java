/*
 * Mutable record describing one device on a Wi-Fi network, filled in by the scanner and shown by
 * the detail dialog. DeviceScanner sets the IP, host name, the two name fields from
 * HostNameResolver and the MAC, while WifiInfoHelper fills the own device's MAC, brand, model and
 * IP. Every field is a String, a primitive or an enum, so clone copies values outright and
 * toString lists all of them.
 */
package unnamed;

public class MachineBean
{
    /**
     * Category of a device; each new bean starts as UNKOWN until setMachineType changes it.
     */
    public enum MachineType
    {
        /* 路由器 */
        ROUTE,
        /* 交换机 */
        SWITCH,
        /* 手机 */
        PHONE,
        /* 电脑 */
        COMPUTER,
        /*打印机*/
        PRINTER,
        /* 未知设备 */
        UNKOWN
    }

    /* 标识扫描到结果的wifi ssid */
    private String ssid;

    /* 机器类型 */
    private MachineType machineType = MachineType.UNKOWN;

    /* 是否为本机 */
    private boolean ownDevice = false;

    /* 机器名字 */
    private String machineName;

    /* 机器netbios第一次获取到的名字*/
    private String netBiosFirstName;
    
    /* 机器netbios第二次获取到的名字*/
    private String netBiosNextName;

    /* 机器IP */
    private String ip;

    /* 机器MAC */
    private String mac;

    /* 机器品牌 */
    private String brand;

    /* 设备类型 */
    private String deviceType;

    /* 设备Bonjour名 */
    private String bonjourName;

    /* 设备系统名 */
    private String systemName;

    /* 首次扫描到的时间 */
    private long firstScanTime = 0;

    /* 最后一次扫描到的时间 */
    private long lastScanTime = 0;

    /* 备注名 */
    private String noteName;

    /* 标识自己的 */
    private int markFamiliar;

    /**
     * Name of the network the device was seen on; stays null unless set.
     */
    public String getSsid()
    {
        return ssid;
    }

    public void setSsid(String ssid)
    {
        this.ssid = ssid;
    }
    
    /**
     * Function name:getMachineType <br>
     * Function description:获取机器类型 <br>
     * 
     * @return <br>
     */
    public MachineType getMachineType()
    {
        // Returns UNKOWN for a bean that was never typed; it is null only if setMachineType was
        // given null.
        return machineType;
    }

    /** Function name:setMachineType <br>
    * Function description:设置机器类型 <br> 
    *  
    *@param mMachineType <br> 
    */
    public void setMachineType(MachineType mMachineType)
    {
        this.machineType = mMachineType;
    }

    /**
     * Function name:getMachineName <br>
     * Function description:机器名称 <br>
     * 
     * @return <br>
     */
    public String getMachineName()
    {
        return machineName;
    }

    /**
     * Function name:setMachineName <br>
     * Function description:机器名称 <br>
     * 
     * @param mMachineName <br>
     */
    public void setMachineName(String mMachineName)
    {
        // DeviceScanner stores the result of getCanonicalHostName here, which may be just the IP
        // text.
        this.machineName = mMachineName;
    }

    /**
     * Function name:getIp <br>
     * Function description:获取机器的IP <br>
     * 
     * @return <br>
     */
    public String getIp()
    {
        return ip;
    }

    /**
     * Dotted address text; DeviceScanner compares the own machine's value with each scanned
     * address to skip it.
     */
    public void setIp(String mMachineIP)
    {
        this.ip = mMachineIP;
    }

    public boolean isOwnDevice()
    {
        return ownDevice;
    }

    /**
     * Marks the bean that describes this phone itself; false by default.
     */
    public void setOwnDevice(boolean mIsOwnDevice)
    {
        this.ownDevice = mIsOwnDevice;
    }

    /**
     * Function name:getMac <br>
     * Function description:获取机器mac <br>
     * 
     * @return <br>
     */
    public String getMac()
    {
        return mac;
    }

    /**
     * Function name:setMac <br>
     * Function description:设置机器mac <br>
     * 
     * @param mMachineMAC <br>
     */
    public void setMac(String mMachineMAC)
    {
        // For scanned devices this comes from IpUtils.resolveMac; for the own device it comes from
        // WifiInfo.getMacAddress.
        this.mac = mMachineMAC;
    }

    public String getBrand()
    {
        return brand;
    }

    /**
     * WifiInfoHelper stores Build.BRAND here for the own device.
     */
    public void setBrand(String mDeviceBrand)
    {
        this.brand = mDeviceBrand;
    }

    public String getDeviceType()
    {
        return deviceType;
    }

    /**
     * WifiInfoHelper stores Build.MODEL here for the own device.
     */
    public void setDeviceType(String mDeviceType)
    {
        this.deviceType = mDeviceType;
    }

    public String getNetBiosFirstName()
    {
        return netBiosFirstName;
    }

    /**
     * DeviceScanner passes this already trimmed and never passes null.
     */
    public void setNetBiosFirstName(String mNetBiosFirtstName)
    {
        this.netBiosFirstName = mNetBiosFirtstName;
    }

    public String getNetBiosNextName()
    {
        return netBiosNextName;
    }

    /**
     * Filled by DeviceScanner the same way as the first name: trimmed, never null.
     */
    public void setNetBiosNextName(String mNetBiosNextName)
    {
        this.netBiosNextName = mNetBiosNextName;
    }

    public String getSystemName()
    {
        return systemName;
    }

    public void setSystemName(String mSystemName)
    {
        this.systemName = mSystemName;
    }

    public String getBonjourName()
    {
        return bonjourName;
    }

    public void setBonjourName(String mBonjourName)
    {
        this.bonjourName = mBonjourName;
    }

    public long getLastScanTime()
    {
        return lastScanTime;
    }

    /**
     * Zero until set; the unit is whatever the caller supplies.
     */
    public void setLastScanTime(long mLastScanTime)
    {
        this.lastScanTime = mLastScanTime;
    }

    public long getFirstScanTime()
    {
        return firstScanTime;
    }

    /**
     * Starts at 0, like lastScanTime.
     */
    public void setFirstScanTime(long mFirstScanTime)
    {
        this.firstScanTime = mFirstScanTime;
    }

    public int getMarkFamiliar()
    {
        return markFamiliar;
    }

    public void setMarkFamiliar(int mMarkFamiliar)
    {
        this.markFamiliar = mMarkFamiliar;
    }

    public String getNoteName()
    {
        return noteName;
    }

    public void setNoteName(String mNoteName)
    {
        this.noteName = mNoteName;
    }

    @Override
    public String toString()
    {
        // The labels use m-prefixed names that differ from the field names; all 16 fields are
        // included.
        return "MachineBean{" +
                "mSsid='" + ssid + '\'' +
                ", mMachineType=" + machineType +
                ", mIsOwnDevice=" + ownDevice +
                ", mMachineName='" + machineName + '\'' +
                ", mNetBiosFirtstName='" + netBiosFirstName + '\'' +
                ", mNetBiosNextName='" + netBiosNextName + '\'' +
                ", mMachineIp='" + ip + '\'' +
                ", mMachineMac='" + mac + '\'' +
                ", mDeviceBrand='" + brand + '\'' +
                ", mDeviceType='" + deviceType + '\'' +
                ", mBonjourName='" + bonjourName + '\'' +
                ", mSystemName='" + systemName + '\'' +
                ", mFirstScanTime=" + firstScanTime +
                ", mLastScanTime=" + lastScanTime +
                ", mNoteName='" + noteName + '\'' +
                ", mMarkFamiliar=" + markFamiliar +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {

        // Builds the copy through the setters instead of super.clone, so the declared
        // CloneNotSupportedException is never thrown and the class need not implement Cloneable. A
        // field added to the class must also be copied here, or the clone keeps its default.
        MachineBean bean = new MachineBean();
        bean.setSsid(this.getSsid());
        bean.setNoteName(this.getNoteName());
        bean.setMachineName(this.getMachineName());
        bean.setOwnDevice(this.isOwnDevice());
        bean.setMarkFamiliar(this.getMarkFamiliar());
        bean.setLastScanTime(this.getLastScanTime());
        bean.setFirstScanTime(this.getFirstScanTime());
        bean.setSystemName(this.getSystemName());
        bean.setBonjourName(this.getBonjourName());
        bean.setDeviceType(this.getDeviceType());
        bean.setBrand(this.getBrand());
        bean.setMac(this.getMac());
        bean.setIp(this.getIp());
        bean.setNetBiosNextName(this.getNetBiosNextName());
        bean.setNetBiosFirstName(this.getNetBiosFirstName());
        bean.setMachineType(this.getMachineType());

        return bean;
    }
}
