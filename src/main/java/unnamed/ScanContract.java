/*
 * Defines the roles of the network scan screen. The view offers display steps for progress, found
 * and total counts, the record list, the Wi-Fi or idle layouts and error toasts, and it returns
 * the records it shows. The presenter reacts to refreshes, found records and stops. The model
 * handles per-SSID record storage, scan range setup, network and Wi-Fi checks, delayed and
 * main-thread posting, and event bus registration.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface ScanContract {
    interface ScanView {
        void showFoundCount(int count);
        void showProgress(int progress,int max,boolean changeText);
        void showMessage(String str);
        void showRecords(ArrayList<MachineBean> list);
        void showRecord(MachineBean machineBean);
        void showTotalCount(int count);
        void showTitle(String title);
        void showDefault(MachineBean machineBean);
        void clearList();
        void setScanProgress(int count);
        void showDetectFailedToast();
        void showNewHistoryCount(int count);
        void openNoNetworkPage();
        void refreshList();
        List<MachineBean> getDisplayedRecords();
        void showScanDone();
        void showStart();
        void showIdle();
        void showWifiMode();
        void hideDeviceList();
        void showDeviceList();
        void showProgressBar();
        void hideNewHistoryCount();
        void showHasRecords();
        void showNoRecords();
        void resetProgress();
        void showDeviceDataErrorToast();
    }

    interface ScanPresenter {
        void refresh();
        void onRecordFound(MachineBean machineBean);
        void stop();
    }

    interface ScanModel {
        int countRecords(String ssid);
        List<MachineBean> queryRecords(String ssid);
        /**
         * ScanPresenterImpl calls this with the stored record count and a zero delay when
         * startScan submits no scanner.
         */
        void updateProgress(final int max,final int delaySeconds);
        String getSsid();
        /**
         * Pairs with attachPresenter and postEvent for event bus subscription.
         */
        void unregisterFromBus(Object object);
        void attachPresenter(ScanPresenter presenter);
        /**
         * In ScanPresenterImpl, the result decides whether scanning is allowed, and the call may
         * fill in the range's ssid.
         */
        boolean prepareScanRange(ScanRange scanRange,MachineBean machineBean);
        boolean isNetworkReady();
        String getLocalName();
        /**
         * ScanPresenterImpl pairs cancelPost and postDelayed on one Runnable to restart or cancel
         * its scan timeout.
         */
        void cancelPost(Runnable runnable);
        void postDelayed(Runnable runnable, long time);
        boolean saveRecord(String mac, String ip, int mark);
        /**
         * Returns a count that is shown as the new history count when it is positive on Wi-Fi.
         */
        int saveResults(ArrayList<MachineBean> list);
        void clearRecords();
        void postEvent(Object event);
        void updateRecord(MachineBean machineBean);
        void insertRecord(MachineBean machineBean);
        void classifyRecord(MachineBean machineBean);
        void postOnMain(Runnable runnable);
        boolean isWifi();
    }
}
