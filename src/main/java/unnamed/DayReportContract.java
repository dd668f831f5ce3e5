/*
 * Declares the callbacks a daily-report screen must implement, so the report presenter can drive
 * loading, date, app list, totals and fallbacks.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public interface DayReportContract {
    interface View2 {
        void showLoading();
        void showDays(int day);
        void showDate(Date date);
        void showAppList(List<AppTrafficRecord> record);
        void showTotal(String totalFormats[],double totalNum);
        void showHourRange(int start,int end);
        void hideContent();
        void showTotalTraffic(long total);
    }
}
