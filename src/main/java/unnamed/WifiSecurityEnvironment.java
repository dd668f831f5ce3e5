/*
 * Gives the security check controller its host services: a main-thread Handler, the current Wi‑Fi
 * connection info from the system Wi‑Fi manager, and a sink for results. reportEvent turns a
 * network's BSSID, SSID, encryption type and three check flags into a stored ScanRecord. It then
 * posts ScanFinishedEvent, saves the flags and a timestamp per BSSID, and posts BoolBox(true) on
 * the app event bus.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;

public class WifiSecurityEnvironment implements WifiScanContract.WifiScanHost
{
    @Override
    public Handler getHandler()
    {
        // Each call builds a new Handler on the main looper, so posted steps run on the UI thread.
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public WifiInfo getWifiInfo()
    {
        return AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
    }

    @Override
    public void reportEvent(String bssid, String ssid, int encryptionType, boolean[] bools)
    {
        // Type 8 skips the whole method, including the BoolBox post.
        if (encryptionType != 8)
        {
            ScanRecord record = new ScanRecord();
            record.timestamp = System.currentTimeMillis();
            record.bssid = bssid;
            record.threatLevel = encryptionType;
            record.ssid = ssid;
            // Storage and both record events need exactly three flags; a null or other-length
            // array still gets the BoolBox post below. Example: type 3 with flags {true, false,
            // false} is stored with threatLevel 7.
            if (bools != null && bools.length == 3)
            {
                // a failed check replaces the stored type; the last failed one wins
                if (!bools[0])
                    record.threatLevel = 5;
                if (!bools[1])
                    record.threatLevel = 6;
                if (!bools[2])
                    record.threatLevel = 7;
                AppServices.getInstance().getWifiScanResultDao().upsertSecurityInfo(record);
                TheApplication.getEventBus().post(new ScanFinishedEvent());

                ScanResultStore store = new ScanResultStore(TheApplication.getAppContext());
                if (bools != null){
                    store.save(bssid, bools[0], bools[1], bools[2]);
                    ScanHistory.getInstance().putLong(bssid, System.currentTimeMillis());
                }
            }
            TheApplication.getEventBus().post(new BoolBox(true));
        }
    }
}
