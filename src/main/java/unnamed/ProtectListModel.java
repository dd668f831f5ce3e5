/*
 * Gives the device list the current network's inactive machines and saves marks for devices. The
 * SSID for queries is read once and cached. saveRecord reads the SSID again on every call. A mark
 * is written to the machine store first and then to the mark store.
 */
package unnamed;

import com.jb.networkprotector.TheApplication;

import java.util.List;

public class ProtectListModel implements ProtectContract.ProtectModel {
    private String ssid;
    private MachineStore machineStore;

    public ProtectListModel() {

    }
    @Override
    public List<MachineBean> queryList(String ssid) {
        // The machine store is fetched on first use and set to null by close(). A query after
        // close fetches it again.
        if(machineStore == null) {
            machineStore = MachineStore.getInstance();
        }
        return machineStore.loadInactiveMachines(ssid);
    }
    @Override
    public void close() {
        this.machineStore = null;
    }

    @Override
    public String getSsid() {
        // While the cache is null, each call asks again for the SSID. Quotes around the name are
        // removed.
        if(this.ssid == null) {
            this.ssid = new WifiInfoHelper().getCurrentSsid();
            if(ssid != null) {
                this.ssid = this.ssid.replace("\"","");
            }
        }
        return this.ssid;
    }

    @Override
    public boolean saveRecord(String mac, String ip, int mark) {
        boolean result = false;
        WifiInfoHelper wifiInfoHelper = new WifiInfoHelper();
        String ssid = wifiInfoHelper.getCurrentSsid();
        if(ssid != null) {
            ssid = ssid.replace("\"","");
        }
        MachineMarkStore machineMarkStore = MachineMarkStore.getInstance(TheApplication.getAppContext());
        // The result is true only if both stores accept the mark. Because && short-circuits, the
        // mark store is skipped when the machine store update fails.
        if(MachineStore.getInstance().updateMark(mac,ip,mark,ssid)
                && machineMarkStore.setMark(mark,mac))
            result = true;
        return result;
    }
}
