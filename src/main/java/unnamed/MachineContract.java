/*
 * Declares the three roles of the machine detail screen: a view that receives display strings and
 * hands back the edited note, a data source for vendor and address helpers, and a presenter to
 * which the dialog forwards its calls.
 */
package unnamed;

import unnamed.MachineBean.MachineType;

/**
 * MVP结构的view、数据源和presenter接口
 */
public interface MachineContract
{
    /**
     * Implemented by MachineDetailDialog.
     */
    interface MachineView
    {

        void setNoteName(String noteName);

        void setMachineType(MachineType type);

        void setDevice(String device);

        void onShowProgress();

        void setBrand(String brand);

        void onShowDone();

        void setIp(String ip);

        void onShowError();

        void setMac(String mac);

        void setFirstScanTime(String formatMilliTime);

        void setLastScanTime(String formatMilliTime);

        String getNoteName();
    }
    
    interface MachineDataSource
    {
        int getVendorCode(String mac);

        boolean isSameSubnet(String machineIp, String networkGateway, String networkMask);

        String formatIp(long machineIp);
    }

    interface MachinePresenter
    {
        void showMachine(MachineBean machineItem);

        void showRecord(SpyRecordBean record);

        void detach();

        void save();

        void reset();
    }
}
