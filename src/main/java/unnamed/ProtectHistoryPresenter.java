/*
 * Loads the current network's history records through ProtectHistoryModel and turns them into a
 * flat ScanSlot list grouped by day. Each run of records with the same day gets a header slot
 * (index 1) placed before it, holding the run length and a display date. Each record becomes an
 * item slot (index 2). The last loaded records are kept so saveHistory can pass them back to the
 * model to be marked as read.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ProtectHistoryPresenter implements HistoryContract.HistoryPresenter {
    private HistoryContract.HistoryView view;
    private HistoryContract.HistoryModel model;
    private String defaultDate;
    private List<SpyRecordBean> records;
    private final String logTag = "ProtectHistoryPresenter";

    public ProtectHistoryPresenter(HistoryContract.HistoryView view) {
        this.view = view;
        model = new ProtectHistoryModel();
        defaultDate = DateUtils.formatDate(DateUtils.DEFAULT_DATE);
    }

    @Override
    public void loadHistory() {
        if(model != null) {
            // The SSID is shown as the subtitle. The model's subtitle string is used only as the
            // header for records on the default date.
            view.showSubtitle(model.getSsid());
            records = model.loadHistory();
            if(records == null || records.size() == 0) {
                view.showEmpty();
            } else {
                view.showItems(buildItems(records));
            }
        }
    }

    @Override
    public void saveHistory() {
        if(model != null) {
            model.saveHistory(records);
        }
    }

    private ArrayList<ScanSlot> buildItems(List<SpyRecordBean> list) {
        ArrayList<ScanSlot> result = new ArrayList<>();
        int slotCount = 0;
        String lastDate = null;
        String curDate = null;
        for(SpyRecordBean record : list) {
            Logger.debug(logTag,"MachineType >> " +record.getMachineType().toString());
            curDate = record.getRecordDay();
            //print date title
            if(lastDate != null && curDate != null && !lastDate.equals(curDate)) {
                ScanSlot dataSlot = new ScanSlot();
                dataSlot.index = 1;
                dataSlot.first = slotCount;
                dataSlot.second = formatDate(lastDate);
                // Example with days A, A, B: at the third record, result holds two items and
                // slotCount is 2, so the A header with first=2 goes in at index 2-2=0.
                result.add(result.size() - slotCount,dataSlot);
                slotCount = 0;
            }
            if(model != null) {
                // The name is looked up by MAC each time items are built, and it overwrites the
                // record's own name.
                record.setRecordName(model.translateName(record.getMac()));
            }
            ScanSlot slot = new ScanSlot();
            slot.index = 2;
            slot.first = record;
            result.add(slot);
            lastDate = curDate;
            slotCount++;
        }
        // Adds the header for the final run. Continuing the example, result is [hA,i1,i2,i3] with
        // slotCount 1, so the B header goes in at index 4-1=3, giving [hA,i1,i2,hB,i3].
        if(list.size() > 0) {
            ScanSlot dataSlot = new ScanSlot();
            dataSlot.index = 1;
            dataSlot.first = slotCount;
            dataSlot.second = formatDate(curDate);
            result.add(result.size() - slotCount,dataSlot);
        }
        return result;
    }

    private String formatDate(String timestamp) {
        String result;
        if(timestamp.equals(defaultDate) && model != null) {
            result = model.getSubtitle();
        } else {
            try{
                // Splits an eight-character day string into three parts, so abcdefgh becomes
                // abcd/ef/gh. A shorter string throws, and it is then shown unchanged.
                result = timestamp.substring(0,4);
                result += "/";
                result += timestamp.substring(4,6);
                result += "/";
                result += timestamp.substring(6,8);
            } catch (IndexOutOfBoundsException e) {
                result = timestamp;
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void destroy() {
        this.view = null;
        if(model != null) {
            model.release();
        }
        model = null;
    }
}
