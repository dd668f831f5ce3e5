/*
 * Provides the history screen with the current network's records, names looked up by MAC, and a
 * subtitle string. The SSID is read once and cached for the model's lifetime. Both stores are
 * fetched on first use. saveHistory marks records as read only after loadHistory has fetched the
 * history store. release clears both stores but keeps the cached SSID.
 */
package unnamed;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import java.util.List;

public class ProtectHistoryModel implements HistoryContract.HistoryModel {
    private SpyDetectMachineDao historyStore;
    private String cachedSsid;
    private MachineMarkStore machineStore;

    @Override
    public List<SpyRecordBean> loadHistory() {
        String ssid = getSsid();
        if(historyStore == null) {
            historyStore = SpyDetectMachineDao.getInstance(TheApplication.getAppContext());
        }
        return historyStore.queryBySsid(ssid);
    }

    @Override
    public void saveHistory(List<SpyRecordBean> records) {
        if(historyStore != null) {
            historyStore.markAsRead(records);
        }
    }

    @Override
    public String getSubtitle() {
        return TheApplication.getAppContext().getString(R.string.item_protect_history_subtop_right_tip);
    }

    @Override
    public String getSsid() {
        // The SSID is read again on each call while the cache is null, so a missing SSID is
        // retried. Quotes around it are removed so it matches stored keys.
        if(cachedSsid == null) {
            cachedSsid = new WifiInfoHelper().getCurrentSsid();
            if(cachedSsid != null) {
                cachedSsid = cachedSsid.replace("\"","");
            }
        }
        return cachedSsid;
    }

    @Override
    public String translateName(String mac) {
        // The mark store is fetched on first use. After release it is fetched again on the next
        // lookup.
        if(machineStore == null) {
            machineStore = MachineMarkStore.getInstance(TheApplication.getAppContext());
        }
        return machineStore.getNote(mac);
    }

    @Override
    public void release() {
        historyStore = null;
        machineStore = null;
    }
}
