/*
 * Mutable record of one detected device entry, holding its network, MAC, IP, type, last connect
 * time, read flag and note. MachineDetailDialog can show such a record through its presenter's
 * showRecord.
 */
package unnamed;

import unnamed.MachineBean.MachineType;

public class SpyRecordBean
{
    /* 记录名 */
    private String recordName;

    /* 记录日期 */
    private String recordDay;

    /* 网络名 */
    private String recordSsid;

    /* 机器名 */
    private String machineName;

    /* mac */
    private String mac;

    /* 机器类型 */
    private MachineType machineType = MachineType.UNKOWN;

    /* 最后连接时间 */
    private long lastConnectTime;

    /* 网络中连接量 */
    private int connectRate;

    /* ip */
    private String machineIp;

    /* 记录是否已读 */
    private boolean isRead;

    /* 备注名 */
    private String note;

    /**
     * Not part of toString.
     */
    public String getRecordName()
    {
        return recordName;
    }

    public void setRecordName(String mRecordName)
    {
        this.recordName = mRecordName;
    }

    public String getRecordDay()
    {
        return recordDay;
    }

    public void setRecordDay(String mRecordDay)
    {
        this.recordDay = mRecordDay;
    }

    public String getRecordSsid()
    {
        return recordSsid;
    }

    public void setRecordSsid(String mRecordSSid)
    {
        this.recordSsid = mRecordSSid;
    }

    public String getMac()
    {
        return mac;
    }

    public void setMac(String mMac)
    {
        this.mac = mMac;
    }

    /**
     * Defaults to UNKOWN, as in MachineBean.
     */
    public MachineType getMachineType()
    {
        return machineType;
    }

    public void setMachineType(MachineType mMachineType)
    {
        this.machineType = mMachineType;
    }

    public void setMachineIp(String mMachineIp)
    {
        this.machineIp = mMachineIp;
    }

    /**
     * Zero until set; the unit is whatever the caller stores.
     */
    public long getLastConnectTime()
    {
        return lastConnectTime;
    }

    public void setLastConnectTime(long mLastConnectTime)
    {
        this.lastConnectTime = mLastConnectTime;
    }

    public void setMachineName(String machineName)
    {
        this.machineName = machineName;
    }

    public String getMachineIp()
    {
        return machineIp;
    }

    /**
     * note and recordName have getters and setters but are left out of toString.
     */
    public void setNote(String note)
    {
        this.note = note;
    }

    public boolean isRead()
    {
        return isRead;
    }

    /**
     * False by default, so new records start unread.
     */
    public void setRead(boolean isRead)
    {
        this.isRead = isRead;
    }

    public String getMachineName()
    {
        return machineName;
    }

    public String getNote()
    {
        return note;
    }

    /**
     * There is no getter, so this value is visible only through toString.
     */
    public void setConnectRate(int connectRate)
    {
        this.connectRate = connectRate;
    }

    @Override
    public String toString()
    {
        // The label names the class SpyDetectRecordBean and uses m-prefixed field names.
        return "SpyDetectRecordBean{" +
                "mMachineName='" + machineName + '\'' +
                ", mRecordDay='" + recordDay + '\'' +
                ", mRecordSSid='" + recordSsid + '\'' +
                ", mMac='" + mac + '\'' +
                ", mMachineType=" + machineType +
                ", mLastConnectTime=" + lastConnectTime +
                ", mConnectRate=" + connectRate +
                ", mMachineIp='" + machineIp + '\'' +
                ", mIsRead=" + isRead +
                '}';
    }
}
