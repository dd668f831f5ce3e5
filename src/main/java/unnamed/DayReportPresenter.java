/*
 * Builds a daily traffic report for a view, but only during an evening hour window. Otherwise the
 * view just gets the allowed range. start() loads today's merged per-app traffic on a worker
 * thread, sorts it and keeps the top apps. It also arms a main-thread timeout. Two volatile flags,
 * each set under the presenter's lock, make whichever of the load or the timeout finishes second
 * run showDaysTask on the main thread. The view therefore updates only after both the data is
 * ready and the delay has passed. stop() cancels all three tasks and drops the view and
 * repository.
 */
package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DayReportPresenter{
    /**
     * Hours compare against HOUR_OF_DAY, so the window covers 19:00 through 23:59.
     */
    private final int startHour = 19;
    private final int endHour = 24;
    private final int maxApps = 5;
    /**
     * Minimum wait before results are shown, even if loading finishes sooner.
     */
    private final long timeoutMillis = 8000;
    private List<AppTrafficRecord> appTraffics;
    private DayReportContract.View2 view;
    private Date date;
    private String totalUnits[] = {"0","B"};
    private double totalValue = 0;
    private TrafficStats2 repository;
    /**
     * These two flags are written and read inside synchronized blocks, so exactly one of the two
     * tasks sees the other's flag already set.
     */
    private volatile boolean timeoutReached = false;
    private volatile boolean dataLoaded = false;


    public DayReportPresenter(DayReportContract.View2 view, TrafficStats2 repository) {
        this.view = view;
        this.date = new Date();
        this.repository = repository;
    }

    public void start() {
        view.showDate(date);
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // For example, at hour 18 the check fails and only the hour range is shown. At hour 23 it
        // passes.
        boolean inTimeRange = currentHour >= startHour && currentHour < endHour;
        if(inTimeRange){
            if (view != null) {
                view.showTotalTraffic(timeoutMillis);
            }
            AdManager2.getInstance().loadAd(108,1,null,true);
            // The load runs off the main thread while the timeout is posted to the main thread, so
            // the two can finish in either order.
            TheApplication.postToWorker(loadTask);
            TheApplication.postToMainDelayed(timeoutTask, timeoutMillis);
        }else if (view != null) {
            view.showHourRange(startHour,endHour);
        }
    }

    /**
     * After this, showDaysTask is a no-op because it checks view for null.
     */
    public void stop(){
        TheApplication.cancelMain(showDaysTask);
        TheApplication.cancelMain(timeoutTask);
        TheApplication.cancelWorker(loadTask);
        repository = null;
        view = null;
    }

    /**
     * If data is already loaded, it calls showDaysTask directly, since this task already runs on
     * the main thread.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            boolean show;
            synchronized (DayReportPresenter.this) {
                timeoutReached = true;
                show = dataLoaded;
            }
            if(show){
                showDaysTask.run();
            }
        }
    };

    /**
     * With records, it shows the list and totals. With no records, it shows how many local days
     * have passed since first launch instead.
     */
    private Runnable showDaysTask = new Runnable() {
        @Override
        public void run() {
            int days = 1;
            if (view != null) {
                view.hideContent();
                if(appTraffics != null && appTraffics.size() > 0){
                    view.showLoading();
                    view.showAppList(appTraffics);
                    view.showTotal(totalUnits,totalValue);
                }else{
                    Calendar cal2 = Calendar.getInstance();
                    // Local day number: days since the epoch in the device time zone.
                    int t2 = (int) ((cal2.getTimeInMillis() + cal2.get(Calendar.ZONE_OFFSET) + cal2.get(Calendar.DST_OFFSET)) / 86400000L);
                    // If no first-launch time is stored, the current time is used, which gives
                    // days = 1.
                    long firstLaunchTime = ConfigStore.getInstance(TheApplication.getAppContext()).getLong("key_first_launch_time", System.currentTimeMillis());
                    cal2.setTimeInMillis(firstLaunchTime);
                    // The offsets come from the calendar after it is set to the first-launch time,
                    // so that day's own zone and DST offsets apply.
                    int t1 = (int) ((firstLaunchTime + cal2.get(Calendar.ZONE_OFFSET) + cal2.get(Calendar.DST_OFFSET)) / 86400000L);
                    // A subtraction of local day numbers, counting the first launch day as day 1.
                    days = t2 - t1 + 1;
                    // A first-launch time in a later local day would give zero or less, so the
                    // count is clamped to at least 1.
                    if (days <= 0) {
                        days = 1;
                    }
                    view.showDays(days);
                }
            }
        }
    };

    /**
     * Runs on the worker thread. It fills appTraffics, totalValue and totalUnits before setting
     * dataLoaded, so the main thread reads them only after that handoff.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            appTraffics = repository.getMergedAppTraffic(date);
            if(appTraffics != null){
                if(appTraffics.size() > 0){
                    // The total sums every record before truncation, so it covers all apps, not
                    // just the five shown.
                    long bytes = 0;
                    for(AppTrafficRecord r:appTraffics){
                        bytes += (r.receivedBytes + r.sentBytes);
                    }
                    totalValue = SizeFormatter.formatNumber(bytes);
                    totalUnits = SizeFormatter.formatParts(bytes);
                }
                // Sorts in descending order by primary sent+received bytes, breaking ties by
                // secondary bytes, also descending. For example, 300 bytes sorts ahead of 100, and
                // two 100-byte records order by their secondary totals.
                Collections.sort(appTraffics, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareRecords((AppTrafficRecord) obj, (AppTrafficRecord) obj1);
                    }

                    public int compareRecords(AppTrafficRecord first, AppTrafficRecord second) {
                        long b1 = first.receivedBytes + first.sentBytes;
                        long b2 = second.receivedBytes + second.sentBytes;
                        long m1 = first.secondaryReceivedBytes + first.secondarySentBytes;
                        long m2 = second.secondaryReceivedBytes + second.secondarySentBytes;
                        if (b1 == b2) {
                            return Long.compare(m2, m1);
                        }
                        return Long.compare(b2, b1);
                    }
                });
                int sz = appTraffics.size();
                sz = Math.min(sz,maxApps);
                // subList returns a view over the sorted list holding at most five entries. With 3
                // records all 3 remain, and with 8 only the first 5 remain.
                appTraffics = appTraffics.subList(0,sz);
            }


            boolean show;
            synchronized (DayReportPresenter.this) {
                dataLoaded = true;
                show = timeoutReached;
            }
            // Posting is needed here because this code runs on the worker thread, while
            // showDaysTask touches the view.
            if(show){
                TheApplication.postToMain(showDaysTask);
            }
        }
    };
}
