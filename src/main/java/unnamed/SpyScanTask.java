package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.WifiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Intruder detection: every 30 minutes, and on request, scans the current WiFi for devices and
 * records those that are neither this phone nor marked as known in the spy detect history.
 */
public class SpyScanTask implements ScanTask {
    private static final long PERIOD_MINUTES = 30;
    /**
     * A single thread runs both scheduled and on-demand scans, so scan() never runs twice at once.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> schedule;
    private DeviceScanner scanner;

    private final Runnable scanOnce = new Runnable() {
        @Override
        public void run() {
            scan();
        }
    };

    @Override
    public synchronized void start() {
        if (schedule == null) {
            // The first scan runs at once, then every 30 minutes; a second start does nothing.
            schedule = executor.scheduleAtFixedRate(scanOnce, 0, PERIOD_MINUTES, TimeUnit.MINUTES);
        }
    }

    @Override
    public synchronized void stop() {
        if (schedule != null) {
            // false lets a scan already running go on; cancelCurrent then stops its device
            // scanner.
            schedule.cancel(false);
            schedule = null;
        }
        cancelCurrent();
    }

    @Override
    public void pause() {
        // The schedule keeps running; only the scan in progress is stopped.
        cancelCurrent();
    }

    @Override
    public void runOnce() {
        executor.execute(scanOnce);
    }

    @Override
    public synchronized void cancelCurrent() {
        if (scanner != null) {
            scanner.stopScan();
            scanner = null;
        }
    }

    private void scan() {
        if (!WifiHelper.getInstance().isWifiConnected()) {
            return;
        }
        ScanRange range = new ScanRange();
        MachineBean own = new MachineBean();
        if (!new WifiInfoHelper().fillNetworkInfo(range, own)) {
            return;
        }
        // Quotes are removed, since Android reports most SSIDs in double quotes.
        final String ssid = range.ssid == null ? null : range.ssid.replace("\"", "");
        final String ownIp = own.getIp();
        final List<MachineBean> strangers = new ArrayList<>();
        final MachineMarkStore marks = MachineMarkStore.getInstance(TheApplication.getAppContext());
        DeviceScanner current = new DeviceScanner(range, own);
        current.setListener(new DeviceScanner.ScanListener() {
            @Override
            public void onDeviceFound(MachineBean machine) {
                if (!machine.getIp().equals(ownIp) && marks.getMark(machine.getMac()) != 1) {
                    // Locked against the read in onScanFinished, in case the scanner reports from
                    // several threads.
                    synchronized (strangers) {
                        strangers.add(machine);
                    }
                }
            }

            @Override
            public void onScanFinished() {
                synchronized (strangers) {
                    // The whole list is saved at the end under the unquoted SSID, even when it is
                    // empty.
                    SpyDetectMachineDao.getInstance(TheApplication.getAppContext()).saveMachines(strangers, ssid);
                }
            }
        });
        // Published under the lock so cancelCurrent can find and stop this scan.
        synchronized (this) {
            scanner = current;
        }
        // Started outside the lock, so a long startScan does not block cancelCurrent.
        current.startScan(new ArrayList<String>());
    }
}
