/*
 * Fills a device detail view from either a live MachineBean or a stored SpyRecordBean, and writes
 * the edited note name back. showMachine and showRecord each store their input and then redraw.
 * When both are set, the machine is used. save reads the note from the view, copies it onto the
 * shown object and sends it, with the address and MAC, to the data source. detach clears the view,
 * the data source and the machine but keeps the record. save reads the view directly, so it must
 * not run after detach.
 */
package unnamed;

public class MachineDetailPresenter implements MachineContract.MachinePresenter {
    private MachineContract.MachineDataSource dataSource;
    private MachineContract.MachineView view;
    private MachineBean machine;
    private SpyRecordBean historyRecord;

    public MachineDetailPresenter(MachineContract.MachineView view) {
        dataSource = new ProtectDataProvider();
        this.view = view;
    }

    @Override
    public void showMachine(MachineBean machine) {
        this.machine = machine;
        refreshView();
    }

    @Override
    public void showRecord(SpyRecordBean record) {
        historyRecord = record;
        refreshView();
    }

    /**
     * Fields start as empty strings, mark 0 and UNKOWN, so with neither source set every view
     * field is still overwritten.
     */
    private void refreshView() {
        if(view != null) {
            String deviceName="",brand="",mac="",ip="";
            String firstTime="", lastTime="",noteName="";
            int markFam = 0;
            MachineBean.MachineType machineType = MachineBean.MachineType.UNKOWN;
            if(machine != null) {
                deviceName = machine.getSystemName();
                brand = machine.getBrand();
                ip = machine.getIp();
                mac = machine.getMac();
                // In ProtectDataProvider, formatIp formats a timestamp as a short date-time
                // string, and a zero timestamp shows the current time.
                firstTime = dataSource.formatIp(machine.getFirstScanTime());
                lastTime = dataSource.formatIp(machine.getLastScanTime());
                markFam = machine.getMarkFamiliar();
                noteName = machine.getNoteName();
                machineType = machine.getMachineType();
            } else if(historyRecord != null) {
                deviceName = "";
                brand = historyRecord.getNote();
                ip = historyRecord.getMachineIp();
                mac = historyRecord.getMac();
                // A history record has only its last-connect time, so that one time fills both the
                // first and last scan time. The device name stays empty and the record's note goes
                // into the brand field.
                firstTime = dataSource.formatIp(historyRecord.getLastConnectTime());
                lastTime = dataSource.formatIp(historyRecord.getLastConnectTime());
                noteName = historyRecord.getRecordName();
                if(dataSource != null) {
                    // For a record, the familiarity mark is not read from the record but looked up
                    // by MAC in the mark store.
                    markFam = dataSource.getVendorCode(historyRecord.getMac());
                }
                machineType = historyRecord.getMachineType();
            }
            view.setDevice(deviceName);
            view.setBrand(brand);
            view.setIp(ip);
            view.setMac(mac);
            view.setFirstScanTime(firstTime);
            view.setLastScanTime(lastTime);
            // Mark 1 shows progress and 2 shows done. Any other value, including the default 0
            // used when no source is set, shows the error state.
            switch (markFam) {
                case 1:
                    view.onShowProgress();
                    break;
                case 2:
                    view.onShowDone();
                    break;
                default:
                    view.onShowError();
                    break;
            }
            view.setNoteName(noteName);
            view.setMachineType(machineType);
        }
    }

    @Override
    public void detach() {
        this.view = null;
        dataSource = null;
        machine = null;
    }

    @Override
    public void reset() {
        //no-op
    }

    /**
     * The same priority as refreshView applies: the machine first, then the record. When neither
     * is set, the method returns before anything is written.
     */
    @Override
    public void save() {
        String noteName = view.getNoteName();
        String mac = null,address=null;
        if(machine != null) {
            mac = machine.getMac();
            address = machine.getIp();
            machine.setNoteName(noteName);
        } else if(historyRecord != null) {
            mac  = historyRecord.getMac();
            address = historyRecord.getMachineIp();
            historyRecord.setRecordName(noteName);
        } else {
            return;
        }
        // In ProtectDataProvider this call stores the note name in both the machine store and the
        // mark store. Its boolean result is not used here.
        dataSource.isSameSubnet(noteName,address,mac);
    }
}
