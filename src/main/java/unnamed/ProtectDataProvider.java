/*
 * Provides date formatting, per-MAC marks and note saving to the detail presenter through
 * application-wide singletons. Each call looks up its stores again, so the class keeps no state.
 */
package unnamed;

import com.jb.networkprotector.TheApplication;

import java.text.DateFormat;
import java.util.Date;

public class ProtectDataProvider implements MachineContract.MachineDataSource {

    @Override
    public String formatIp(long timestamp) {
        String result = "";
        // A zero timestamp is treated as unset and replaced by the current time.
        if(timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        // Uses the short date and short time styles in the device's configured locale.
        DateFormat dBDF = DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.SHORT,
                TheApplication.getAppContext().getResources().getConfiguration().locale);
        Date dDate = new Date(timestamp);
        result = dBDF.format(dDate);
        return result;
    }

    @Override
    public int getVendorCode(String mac) {
        return MachineMarkStore.getInstance(TheApplication.getAppContext()).getMark(mac);
    }

    @Override
    public boolean isSameSubnet(String noteName, String address, String mac) {
        boolean result = false;
        WifiInfoHelper wifiInfoHelper = new WifiInfoHelper();
        String ssid = wifiInfoHelper.getCurrentSsid();
        if(ssid != null) {
            ssid = ssid.replace("\"","");
        }
        MachineMarkStore machineMarkStore = MachineMarkStore.getInstance(TheApplication.getAppContext());
        // The result is true only if both stores accept the note. Because && short-circuits, the
        // mark store is not written when the machine store update fails.
        if(MachineStore.getInstance().updateNoteName(noteName, mac, address,ssid)
                && machineMarkStore.setNote(noteName,mac))
           result = true;
       return result;
    }
}
