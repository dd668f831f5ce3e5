/*
 * Defines the roles of the device list screen. The model supplies the SSID, queries that network's
 * machines and saves a MAC, address and mark. The presenter shows the list and closes the model on
 * destroy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface ProtectContract {

    interface ProtectView {
        void showList(ArrayList<MachineBean> list);
    }

    interface ProtectPresenter {
        void loadRecords();
        void addRecord(MachineBean machineBean);
        void destroy();
    }

    interface ProtectModel {
        List<MachineBean> queryList(String ssid);
        void close();
        boolean saveRecord(String mac,String address,int type);
        String getSsid();
    }
}
