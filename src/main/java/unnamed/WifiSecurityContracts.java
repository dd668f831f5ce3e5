/*
 * Declares three nested interfaces for a speed test. A presenter attaches a view together with its
 * dependencies. The view takes live and final speeds and says whether the test is for mobile data.
 * The dependencies supply a Handler, Wi‑Fi info, a speed tester and the mobile line id, and they
 * store results by BSSID or line id.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.jb.networkprotector.manager.SpeedTester;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultBean;

public class WifiSecurityContracts
{

    interface Presenter
    {
        boolean attach(View2 view, Dependencies dependencies);

        boolean isStarted();

        void stop();

        WiFiScanResultBean getScanResult();

        void release();
    }

    /**
     * View side that a presenter drives with the measured speed and the kind of test.
     */
    interface View2
    {
        void showFinalSpeed(long speed);

        boolean isMobileTest();

        void stop();

        void showSpeed(long speed);
    }

    interface Dependencies
    {
        Handler createHandler();

        WifiInfo getWifiConnectionInfo();

        void saveMobileSpeed(String lineId, long speed);

        void saveWifiSpeed(String bssid, long speed);

        SpeedTester createSpeedTester(SpeedTester.SpeedListener listener);

        String getMobileLineId();
    }


}
