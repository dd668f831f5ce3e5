/*
 * Defines the roles of the history screen. The presenter gets records, the SSID and a subtitle
 * from the model, shows them as ScanSlot rows or an empty state, and gives the records back to the
 * model to save.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface HistoryContract {

    //view
    interface HistoryView {
        void showSubtitle(String str);
        void showItems(ArrayList<ScanSlot> list);
        void showEmpty();
    }

    //presenter
    interface HistoryPresenter {
        void loadHistory();
        void saveHistory();
        void destroy();
    }

    //model
    interface HistoryModel {
        List<SpyRecordBean> loadHistory();
        void saveHistory(List<SpyRecordBean> list);
        String getSubtitle();
        String getSsid();
        String translateName(String mac);
        void release();
    }
}
