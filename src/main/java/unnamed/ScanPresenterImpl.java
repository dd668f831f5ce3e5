/*
 * Runs a device scan of the current network. It loads stored machines for the SSID, runs a
 * DeviceScanner on a single-thread executor, and sends each found machine to the model and the
 * view. start() must run first, because it fills scanConfig and currentRecord and registers with
 * the model. startScan() then shows stored records and submits a scan when allowed. Each found
 * device restarts a 20-second timeout. Either onScanFinished or the timeout ends the scan: it
 * sorts the shown list, collects IPs and saves the results.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanPresenterImpl implements ScanContract.ScanPresenter {

    private ScanContract.ScanView view;
    private ScanContract.ScanModel model;
    private ExecutorService executor;
    private DeviceScanner scanTask;
    private ScanRange scanConfig = new ScanRange();
    private MachineBean currentRecord = new MachineBean();
    /**
     * Set when a scan ends or is stopped, and also by the first startScan after start. isFinished
     * reads it.
     */
    private boolean finished = false;
    /**
     * True when no stored records existed at scan start. Found devices then update the scan
     * progress and found count instead of the total count.
     */
    private boolean resultEmpty = false;
    private Future scanFuture;
    /**
     * Holds the machines of the current scan: the stored ones from reloadRecords plus each found
     * device.
     */
    private ArrayList<MachineBean> records = new ArrayList<>();
    /**
     * Holds the IPs of stored and scanned machines. This list is passed to the scanner's
     * startScan.
     */
    private ArrayList<String> recordKeys = new ArrayList<>();
    /**
     * Set once a new history count has been posted. While it is set, notifyViewOfRecords no longer
     * hides the count, until resetResultState clears it.
     */
    private boolean countShown = false;
    /**
     * Set by start(). The next startScan shows stored records, and it submits a scan only when
     * none are stored.
     */
    private boolean pendingFirstScan;
    private final String logTag = "RubNetWorkPresenter";
    /**
     * Result of prepareScanRange. When false, no scanner is submitted and startScan shows the done
     * state and a data error toast.
     */
    private boolean scanAllowed = true;
    private final long timeoutMillis = 20*1000;
    private DeviceScanner.ScanListener scanListener = new DeviceScanner.ScanListener() {
        @Override
        public void onDeviceFound(MachineBean machineBean) {
            // Each found device pushes the timeout back, so the 20 seconds run from the last
            // device found.
            scheduleTimeout();
            model.insertRecord(machineBean);
            model.classifyRecord(machineBean);
            model.updateRecord(machineBean);
            markAsComputer(machineBean);
            machineBean.setSsid(scanConfig.ssid);
            records.add(machineBean);
            // Only the view updates are posted through postOnMain. The model calls and the records
            // list update run on the thread that calls the listener.
            model.postOnMain(new Runnable() {
                @Override
                public void run() {
                    // Dropped after destroy(), which clears the view.
                    if(machineBean != null && view != null) {
                        view.showRecord(machineBean);
                        // With no stored records, the progress and found count follow the new
                        // devices. Otherwise, the running total is shown.
                        if(resultEmpty) {
                            view.setScanProgress(records.size());
                            view.showFoundCount(records.size());
                        } else {
                            view.showTotalCount(records.size());
                        }
                    }
                }
            });
        }

        @Override
        public void onScanFinished() {
            cancelTimeout();
            List<MachineBean> recordList = view.getDisplayedRecords();
            if (recordList != null) {
                sortRecords(recordList);
            }
            // The stored count for the SSID is read here, and the posted task then uses it to
            // choose the has-records or no-records state.
            final int macCount = model.countRecords(scanConfig.ssid);
            model.postOnMain(new Runnable() {
                @Override
                public void run() {
                    if (view == null) {
                        return;
                    }
                    view.showScanDone();
                    finished = true;
                    if (macCount > 0) {
                        view.showHasRecords();
                    } else {
                        view.showNoRecords();
                    }
                }
            });
            for (MachineBean machine :
                    records) {
                // Adds the IP of every machine in records to recordKeys before the results are
                // saved.
                recordKeys.add(machine.getIp());
            }
            notifyViewOfRecords();
        }
    };

    public ScanPresenterImpl(ScanContract.ScanView view, ScanContract.ScanModel model) {
        this.view = view;
        this.model = model;
    }

    /**
     * Must run before startScan. initConfig fills scanConfig and currentRecord, pendingFirstScan
     * sets up the first-scan path, and postEvent registers eventListener, which destroy later
     * unregisters.
     */
    public void start() {
        applyModeLayout();
        initConfig();
        pendingFirstScan = true;
        view.showMessage(scanConfig.ssid);
        model.attachPresenter(this);
        model.postEvent(eventListener);
        view.showDefault(currentRecord);
    }

    /**
     * Shows stored records without starting a scan. The cast requires queryRecords to return an
     * ArrayList.
     */
    public void loadRecords() {
        List<MachineBean> list = model.queryRecords(scanConfig.ssid);
        if (list != null) {
            sortRecords((ArrayList<MachineBean>) list);
            view.showRecords((ArrayList<MachineBean>) list);
        }
    }

    /**
     * Example for the first call after start: with stored records, no scan is submitted,
     * updateProgress(size, 0) is called and progress shows 0 of size in idle mode. With no stored
     * records, a scan is submitted, the timeout is scheduled, and progress shows 0 of 0. Later
     * calls always submit a scan when allowed and pass isIdle false.
     */
    public void startScan() {
        if(model != null) {
            // Without a ready network, the view opens the no-network page and nothing else
            // changes.
            if (!model.isNetworkReady()) {
                view.openNoNetworkPage();
                return;
            }

            view.showStart();
            view.showFoundCount(0);
            view.clearList();
            view.hideNewHistoryCount();
            view.showTitle(DateUtils.currentDate());
            view.resetProgress();
            boolean isIdle = true;
            boolean startTask = false;
            finished = false;
            resultEmpty = false;
            // Refills records and recordKeys from storage and shows them, before size is read.
            reloadRecords();
            int size = records.size();
            if (size == 0) {
                resultEmpty = true;
                if (pendingFirstScan) {
                    if(scanAllowed) {
                        submitTask(new DeviceScanner(scanConfig, currentRecord));
                        startTask = true;
                    }
                }
            }
            // The first call after start uses up pendingFirstScan and sets finished, even when it
            // has just submitted a scan.
            if (pendingFirstScan) {
                finished = true;
                pendingFirstScan = false;
                int count = model.countRecords(scanConfig.ssid);
                if (count > 0) {
                    view.showHasRecords();
                } else {
                    view.showNoRecords();
                }
            } else {
                isIdle = false;
                if(scanAllowed) {
                    startTask = true;
                    submitTask(new DeviceScanner(scanConfig, currentRecord));
                }
            }
            view.showProgressBar();
            if(model.isWifi()) {
                view.showDeviceList();
            } else {
                view.hideDeviceList();
            }
            // A submitted scan is ended by the timeout. Without one, updateProgress gets the
            // stored count and no delay.
            if(!startTask) {
                model.updateProgress(size,0);
            } else {
                scheduleTimeout();
            }
            Logger.debug(logTag, "progress >> : " + size);
            if(scanAllowed) {
                view.showProgress(0,size,isIdle);
            } else {
                view.showScanDone();
                view.showDeviceDataErrorToast();
            }
        }
    }

    /**
     * Removes any pending timeoutTask before posting it again, so each call restarts the 20-second
     * delay.
     */
    private void scheduleTimeout() {
        if(model != null) {
            model.cancelPost(timeoutTask);
            model.postDelayed(timeoutTask,timeoutMillis);
        }
    }

    private void cancelTimeout() {
        if(model != null) {
            model.cancelPost(timeoutTask);
        }
    }

    private void initConfig() {
        // Must run before the SSID is used, because prepareScanRange may fill in scanConfig.ssid.
        scanAllowed = model.prepareScanRange(scanConfig,currentRecord);
        scanConfig.ssid = stripQuotes(scanConfig.ssid);
        // currentRecord gets the local device's name, and it is passed to every DeviceScanner
        // created in startScan.
        currentRecord.setMachineName(model.getLocalName());
    }
    public boolean isScanAllowed() {
        return scanAllowed;
    }

    /**
     * Ends a scan after 20 seconds with no device found. It cancels the scanner, then repeats the
     * sorting, done state, IP collection and saving of onScanFinished. Unlike onScanFinished, it
     * does not update the has-records state.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            cancelTask();
            List<MachineBean> recordList = view.getDisplayedRecords();
            if (recordList != null) {
                sortRecords(recordList);
            }
            view.showScanDone();
            finished = true;
            for (MachineBean machine :
                    records) {
                recordKeys.add(machine.getIp());
            }
            notifyViewOfRecords();
        }
    };
    /**
     * saveResults runs at every scan end. A positive result on Wi-Fi is posted as the new history
     * count and sets countShown. Otherwise the count is hidden, unless one was shown before. For
     * example, a result of 3 on Wi-Fi posts 3, and a later result of 0 posts nothing.
     */
    private void notifyViewOfRecords() {
        final int saveResult = model.saveResults(records);
        if(model != null && model.isWifi() && saveResult > 0 && view != null) {
            model.postOnMain(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.showNewHistoryCount(saveResult);
                    }
                }
            });
            countShown = true;
        } else if(!countShown){
            model.postOnMain(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.hideNewHistoryCount();
                    }
                }
            });
        }
    }

    /**
     * Cancels the timeout. If a scanner has begun running, it also stops the scanner and clears
     * records both in memory and in the model. It then unregisters eventListener and drops the
     * view and the model, and posted tasks then skip the view.
     */
    public void destroy() {
        cancelTimeout();
        if(scanTask != null) {
            cancelTask();
            records.clear();
            if(model != null) {
                model.clearRecords();
            }
        }
        if(model != null) {
            model.unregisterFromBus(eventListener);
        }
        view = null;
        model = null;
    }

    @Override
    public void refresh() {
        // Runs prepareScanRange again, so scanAllowed and the SSID shown reflect the current
        // network.
        initConfig();
        view.showMessage(scanConfig.ssid);
    }

    @Override
    public void stop() {
        // Marks the scan as failed: it shows the toast, refreshes the list and sets finished
        // before cancelling the scanner.
        view.showDetectFailedToast();
        view.refreshList();
        finished = true;
        cancelTask();
    }

    public void updateModeView() {
        if(model != null && view != null) {
            if(model.isWifi()) {
                view.showWifiMode();
            } else {
                view.showIdle();
            }
        }
    }

    /**
     * The executor is created on first use and discarded by cancelTask, so a scan after a cancel
     * gets a new single thread. scanTask is set only once the runnable starts on that thread.
     */
    protected void submitTask(final DeviceScanner scanner) {
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1);
        }
        scanFuture = executor.submit(new Runnable() {
            @Override
            public void run() {
                scanTask = scanner;
                scanTask.setListener(scanListener);
                scanTask.startScan(recordKeys);
            }
        });

    }

    /**
     * Order: cancel the future with interruption, shut the executor down, then stop the scanner
     * and detach the listener. Each reference is set to null so a repeated call does nothing.
     */
    protected void cancelTask() {
        if (scanFuture != null) {
            if(!scanFuture.isCancelled() && !scanFuture.isDone()) {
                scanFuture.cancel(true);
            }
            scanFuture = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (scanTask != null) {
            scanTask.stopScan();
            scanTask.setListener(null);
            scanTask = null;
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Either NetBIOS name, if present and not *SMBSERVER, marks the machine as a computer. When
     * both are null or *SMBSERVER, the type set earlier by the model is kept.
     */
    private void markAsComputer(MachineBean machine) {
        String first = machine.getNetBiosFirstName();
        String second = machine.getNetBiosNextName();
        if(first != null && !first.equals("*SMBSERVER")) {
            machine.setMachineType(MachineBean.MachineType.COMPUTER);
        } else if(second != null && !second.equals("*SMBSERVER")) {
            machine.setMachineType(MachineBean.MachineType.COMPUTER);
        }
    }

    private String stripQuotes(String str) {
        if (str != null) {
            return str.replace("\"", "");
        }
        return null;
    }

    /**
     * EventBus delivers BooleanHolder events here on the main thread, and each event switches the
     * view between the has-records and no-records states.
     */
    private MainThreadSubscriber<BooleanHolder> eventListener = new MainThreadSubscriber<BooleanHolder>() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(BooleanHolder booleanHolder) {
            boolean hasRecords = booleanHolder.value;
            if (hasRecords) {
                view.showHasRecords();
            } else {
                view.showNoRecords();
            }
        }
    };

    /**
     * Clears both lists, then copies each stored machine in and tags it with the scan SSID. The
     * list given to the view is sorted, while records keeps the query order.
     */
    private void reloadRecords() {
        records.clear();
        recordKeys.clear();
        List list = model.queryRecords(scanConfig.ssid);
        if (list != null) {
            Logger.debug("machine", "query machine size : " + list.size());
            for (MachineBean machine : (ArrayList<MachineBean>) list) {
                recordKeys.add(machine.getIp());
                machine.setSsid(scanConfig.ssid);
                records.add(machine);
            }
            sortRecords((ArrayList<MachineBean>) list);
            view.showRecords((ArrayList<MachineBean>) list);
        }
    }

    private void sortRecords(List<MachineBean> list) {
        if(list != null) {
            final String ssid = model.getSsid();
            // Sort order: the own device first, then machines not named after the SSID, then those
            // named after it. Two own devices are ordered by the name rule.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // Unless the own-device rule decides first, both machine names are compared
                    // with the SSID, so each machine needs a non-null name.
                    MachineBean aConfig = (MachineBean) o1;
                    MachineBean bConfig = (MachineBean) o2;
                    if (aConfig.isOwnDevice() && !bConfig.isOwnDevice()) {
                        return -1;
                    } else if (!aConfig.isOwnDevice() && bConfig.isOwnDevice()) {
                        return 1;
                    } else if (!aConfig.getMachineName().equals(ssid) && bConfig.getMachineName().equals(ssid)) {
                        return -1;
                    } else if (aConfig.getMachineName().equals(ssid) && !bConfig.getMachineName().equals(ssid)) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * On Wi-Fi, the device list is hidden and the Wi-Fi layout is shown. Otherwise, the list and
     * idle state are shown and the new history count is hidden. Requires both the model and the
     * view to be set.
     */
    public void applyModeLayout() {
        if(model.isWifi()) {
            view.hideDeviceList();
            view.showWifiMode();
        } else {
            view.showDeviceList();
            view.showIdle();
            view.hideNewHistoryCount();
        }
    }

    /**
     * Clears the countShown flag so the next scan without new history hides the count again.
     */
    public void resetResultState() {
        countShown = false;
        if(view != null) {
            view.hideNewHistoryCount();
        }
    }

    /**
     * Returns false after destroy, when the model is null.
     */
    public boolean isWifi() {
        return model != null?model.isWifi():false;
    }

    /**
     * Saves the device's MAC, IP and mark through the model. After destroy the call does nothing.
     */
    @Override
    public void onRecordFound(MachineBean machineBean) {
        if(model != null) {
            model.saveRecord(machineBean.getMac(),machineBean.getIp(),machineBean.getMarkFamiliar());
        }
    }

}
