/*
 * Declares what a day-detail screen shows: rows for a chosen day and for earlier days in its
 * cycle, and two enable toggles.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public interface DayDetailContract {
    interface DayDetailView {
        void showDayItem(Date day, String[] total, boolean hasData, List<AppTrafficRecord> appFlowItems);
        void setRangeEnabled(boolean enabled);
        void showDayEmpty(Date day, String[] total, boolean hasData, List<AppTrafficRecord> appFlowItems);
        void setMonthEnabled(boolean enabled);
    }
}
