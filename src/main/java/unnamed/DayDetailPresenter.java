/*
 * Fills a day-detail screen from TrafficStats2. loadDayDetails shows the chosen day's per-app
 * mobile traffic, then loadDailyItems lists each earlier day of the current cycle. The hasData
 * field becomes true when the chosen day has app records or when the month toggle is enabled. It
 * also decides which tab value is reported.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public class DayDetailPresenter {
    private final DayDetailContract.DayDetailView view;
    private final Date date;
    private final TrafficStats2 repository;
    private boolean hasData = false;

    public DayDetailPresenter(DayDetailContract.DayDetailView view, TrafficStats2 repository, Date date) {
        this.view = view;
        this.date = date;
        this.repository = repository;
    }

    public void loadDayDetails() {
        // 尝试读取该天的计费app
        List<AppTrafficRecord> appFlowItems = repository.getMergedAppTraffic(date);
        String[] daySize = new String[]{"0", "B"};
        boolean hasDayData = false;
        // A null or empty list is passed on as null, with {"0", "B"} as the size and hasDayData
        // false.
        if (appFlowItems != null && appFlowItems.size() > 0) {
            hasDayData = true;
            hasData = true;
            // 合并当天的计费app
            long dayTotalFlow = 0;
            for (AppTrafficRecord appFlowItem : appFlowItems) {
                // The day total counts only mobile received plus sent bytes.
                dayTotalFlow += appFlowItem.mobileRxBytes + appFlowItem.mobileTxBytes;
            }
            daySize = SizeFormatter.formatSize((double) dayTotalFlow);
        } else {
            appFlowItems = null;
        }
        view.showDayItem(date, daySize, hasDayData, appFlowItems);
        long startTime = repository.getFirstInstallTime();
        long dateStart = DateUtils.getDayStart(date);
        boolean hasDayData2 = loadDailyItems();
        // loadDailyItems always runs and fills the rows first. The month toggle is enabled only
        // when the day starts no earlier than the first install time and some earlier cycle day
        // had traffic.
        if (dateStart >= startTime && hasDayData2) {
            hasData = true;
            view.setMonthEnabled(true);
        } else {
            view.setMonthEnabled(false);
        }

        if (hasData) {
            // Tab 1 is reported when any data was found, tab 2 otherwise.
            reportTabShown(1);
        } else {
            reportTabShown(2);
        }
    }

    public void showSummary() {
        view.setMonthEnabled(false);
        view.setRangeEnabled(true);
    }

    public boolean getHasData() {
        return hasData;
    }

    private boolean loadDailyItems() {
        int createDay = repository.getRecordStartDay();
        // Walks from the first value of getCycleRange up to, but not including, the chosen day's
        // start, one 86,400,000 ms day at a time.
        long[] dayStart = DateUtils.getCycleRange(createDay, date);
        long startTime = dayStart[0];
        boolean hasDayData2 = false;

        while (startTime < DateUtils.getDayStart(date)) {
            Date dayStartDate = new Date(startTime);
            List<AppTrafficRecord> items = repository.getMergedAppTraffic(dayStartDate);
            // 跳过第一个有流量的日子之前的空白天
            if (items != null && items.size() == 0 && !hasDayData2) {
                startTime += 24 * 60 * 60 * 1000;
                continue;
            }
            long traffic = 0;
            if (items != null) {
                for (AppTrafficRecord item : items) {
                    traffic += item.mobileRxBytes + item.mobileTxBytes;
                }
            }
            // This local shadows the field; a day with traffic above zero marks both the row and
            // the returned result.
            boolean hasData = false;
            if (traffic > 0) {
                hasData = true;
                hasDayData2 = true;
            }
            String[] dayFlowSize = SizeFormatter.formatSize((double) traffic);
            view.showDayEmpty(new Date(startTime), dayFlowSize, hasData, items);
            startTime += 24 * 60 * 60 * 1000;
        }
        return hasDayData2;
    }

    private void reportTabShown(int tab) {
        Statistics101Bean stats101Bean = Statistics101Bean.create();
        stats101Bean.operateId = "f000_day_detail";
        stats101Bean.tab = String.valueOf(tab);
        StatsUploader.upload101(stats101Bean);
        Logger.e("flowtrace", "FLOW_DAYS_DETAIL_SHOW : " + ">>" + "tab : " + tab);
    }
}
