package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.jb.networkprotector.manager.SpeedTester;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultBean;

public class WifiSecurityContracts
{

    /**
     * Presenter side of a scan screen: attach, start, stop, result and release.
     */
    interface Presenter
    {
        boolean attach(View2 view, Dependencies dependencies);

        boolean isStarted();

        void stop();

        WiFiScanResultBean getScanResult();

        void release();
    }

    /**
     * View side that a presenter drives through its timing and run state.
     */
    interface View2
    {
        void setDuration(long totalSteps);

        boolean isRunning();

        void stop();

        void setTimeout(long elapsedMillis);
    }

    /**
     * Platform services a presenter needs, passed in so they can be replaced.
     */
    interface Dependencies
    {
        Handler createHandler();

        WifiInfo getConnectionInfo2();

        void putLastScanTime(String bssid, long timestamp);

        void putLastDetectTime(String ssid, long timestamp);

        SpeedTester getManager(SpeedTester.SpeedListener listener);

        String getCurrentSsid();
    }


}
