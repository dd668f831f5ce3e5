package unnamed;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.WifiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the LAN device (intruder) scan: network range of the current WiFi, stored machines,
 * their marks and vendors, and main-thread posting.
 */
public class NetworkScanSupport implements ScanContract.ScanModel {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String gateway;

    @Override
    public int countRecords(String ssid) {
        return MachineStore.getInstance().countInactiveMachines(ssid);
    }

    @Override
    public List<MachineBean> queryRecords(String ssid) {
        return MachineStore.getInstance().loadActiveMachines(ssid);
    }

    /**
     * The screen animates the progress itself; the model keeps no progress state.
     */
    @Override
    public void updateProgress(int max, int delaySeconds) {
    }

    @Override
    public String getSsid() {
        String ssid = new WifiInfoHelper().getCurrentSsid();
        // The quotes around the SSID are removed, so a quoted Home becomes Home. Null stays null
        // when there is no current SSID.
        return ssid == null ? null : ssid.replace("\"", "");
    }

    @Override
    public void unregisterFromBus(Object object) {
        if (TheApplication.getEventBus().isRegistered(object)) {
            TheApplication.getEventBus().unregister(object);
        }
    }

    /**
     * The presenter gets its results through the DeviceScanner listener; nothing is kept here.
     */
    @Override
    public void attachPresenter(ScanContract.ScanPresenter presenter) {
    }

    @Override
    public boolean prepareScanRange(ScanRange scanRange, MachineBean machineBean) {
        // fillNetworkInfo is called only when WiFi is connected. The && makes it skip when there
        // is no WiFi.
        boolean ready = isWifi() && new WifiInfoHelper().fillNetworkInfo(scanRange, machineBean);
        // Kept even when not ready; classifyRecord compares each machine's IP with this gateway.
        gateway = scanRange.gateway;
        // The bean is always marked as this phone, whether or not the range could be filled.
        machineBean.setOwnDevice(true);
        machineBean.setMachineType(MachineBean.MachineType.PHONE);
        return ready;
    }

    @Override
    public boolean isNetworkReady() {
        return isWifi();
    }

    @Override
    public String getLocalName() {
        return Build.MODEL;
    }

    @Override
    public void cancelPost(Runnable runnable) {
        // Removes only runnables posted through this model's handler.
        mainHandler.removeCallbacks(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, long time) {
        mainHandler.postDelayed(runnable, time);
    }

    @Override
    public boolean saveRecord(String mac, String ip, int mark) {
        // Because of &&, the mark store is written only after MachineStore accepted the update.
        return MachineStore.getInstance().updateMark(mac, ip, mark, getSsid())
                && MachineMarkStore.getInstance(TheApplication.getAppContext()).setMark(mark, mac);
    }

    /**
     * Stores the machines of this scan for the list and for the history page, and returns how many
     * the history did not hold before (the count on its button). The home screen's intruder entry
     * is told this network's device count.
     */
    @Override
    public int saveResults(ArrayList<MachineBean> list) {
        // Stored before the broadcast so that the count it sends includes this scan.
        MachineStore.getInstance().saveMachines(list, getSsid());
        TheApplication.getAppContext().sendBroadcast(new Intent("com.jb.networkprotector.rubnetwork.SCANFINISH")
                .putExtra("total", MachineStore.getInstance().countActiveMachines(getSsid())));
        return SpyDetectMachineDao.getInstance(TheApplication.getAppContext()).saveMachines(list, getSsid());
    }

    /**
     * Keeps the stored machines for the next visit and the history. The vendor database stays
     * open: DeviceVendorDb keeps its handle for the process.
     */
    @Override
    public void clearRecords() {
    }

    @Override
    public void postEvent(Object event) {
        // Registers the object on the bus (if not registered yet) rather than posting it.
        if (!TheApplication.getEventBus().isRegistered(event)) {
            TheApplication.getEventBus().register(event);
        }
    }

    @Override
    public void updateRecord(MachineBean machineBean) {
        MachineMarkStore store = MachineMarkStore.getInstance(TheApplication.getAppContext());
        machineBean.setMarkFamiliar(store.getMark(machineBean.getMac()));
        machineBean.setNoteName(store.getNote(machineBean.getMac()));
    }

    /**
     * The vendor database lists MAC prefixes ("B8:27:EB"); an unlisted prefix, or a database not
     * copied yet, gives the unknown label.
     */
    @Override
    public void insertRecord(MachineBean machineBean) {
        DeviceVendorDb vendors = DeviceVendorDb.getInstance();
        // The first 8 characters of a MAC such as "B8:27:EB:12:34:56" give the prefix "B8:27:EB".
        // The MAC must have at least 8 characters.
        String brand = vendors == null ? "" : vendors.getVendorName(machineBean.getMac().substring(0, 8).toUpperCase());
        // An empty name, from a missing database or an unlisted prefix, shows the unknown label.
        machineBean.setBrand(brand.equals("") ? TheApplication.getAppContext().getString(R.string.common_unknown) : brand);
    }

    @Override
    public void classifyRecord(MachineBean machineBean) {
        // Null until prepareScanRange has run; until then no machine is typed as the router.
        if (gateway != null && gateway.equals(machineBean.getIp())) {
            machineBean.setMachineType(MachineBean.MachineType.ROUTE);
        }
    }

    @Override
    public void postOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public boolean isWifi() {
        return WifiHelper.getInstance().isWifiConnected();
    }
}
