/*
 * Declares what the monthly app-traffic screen must show, plus which tab is selected.
 */
package unnamed;

import java.util.List;

public interface MonthlyContract {
    interface MonthlyView {
        void showAppList(List appList);

        void showAppDetail(AppFlowInfo appInfo);
        void setHeaderVisible(boolean visible);
        void showMonthlyList(List<AppTrafficRecord> list);
        void setEmptyVisible(boolean visible);
        int getSelectedTab();
    }
}
