/*
 * Connects the device list view to ProtectListModel. loadRecords shows the current network's
 * machines, and addRecord saves a device's MAC, address and mark. destroy closes the model and
 * drops the view, and after that both calls do nothing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ProtectListPresenter implements ProtectContract.ProtectPresenter {
    private ProtectContract.ProtectView view;
    private ProtectContract.ProtectModel model;

    public ProtectListPresenter(ProtectContract.ProtectView view) {
        this.view = view;
        model = new ProtectListModel();
    }

    @Override
    public void loadRecords() {
        if(model !=  null) {
            String ssid = model.getSsid();
            List<MachineBean> list = model.queryList(ssid);
            if(list != null) {
                // The cast requires the model to return an ArrayList. A null list leaves the view
                // as it was.
                view.showList((ArrayList<MachineBean>) list);
            }
        }
    }

    @Override
    public void destroy() {
        if(model != null) {
            model.close();
            model = null;
        }
        view = null;
    }

    @Override
    public void addRecord(MachineBean machineBean) {
        if(model != null) {
            model.saveRecord(machineBean.getMac(),machineBean.getIp(),machineBean.getMarkFamiliar());
        }
    }
}
