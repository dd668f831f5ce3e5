/*
 * Pushes monthly summary figures for the given date from TrafficStats2 to a ChartListener. Each
 * method reads its values fresh from the repository, formats byte sizes with SizeFormatter and
 * sets one or two view fields; none depends on another having run, except that showPercentAndTotal
 * also calls showTotalText.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public class FlowSummaryPresenter {
    private final ChartContract.ChartListener view;
    private final TrafficStats2 repository;
    private final Date date;

    public FlowSummaryPresenter(ChartContract.ChartListener view, TrafficStats2 repository, Date date) {
        this.view = view;
        this.repository = repository;
        this.date = date;
    }

    /**
     * 展示已用流量圈内的百分比
     */
    public void showUsagePercent() {
        double monthTotal = repository.getMonthTotalTraffic();
        double usedTraffic = repository.getUsedTraffic(date);
        // The division is done in double before the float cast, so a zero month total yields
        // Infinity, or NaN when used traffic is also zero. 300 MB used of 1 GB gives about 0.293.
        float percent = (float) (usedTraffic / monthTotal);
        view.setRatio(percent);
    }

    /**
     * 展示每日余量
     */
    public void showDailyTotal() {
        String[] remain = SizeFormatter.formatSize((double) repository.getRemainingTraffic(date));
        view.setLabels(remain);
    }

    /**
     * 展示月度总流量
     */
    public void showTotalText() {
        double totalTraffic = repository.getMonthTotalTraffic();
        String[] totalText = SizeFormatter.formatSize(totalTraffic);
        // Number and unit are joined without a separator.
        view.setLabel(totalText[0] + totalText[1]);
    }

    /**
     * 显示计费app个数
     */
    public void showAppCount() {
        List<AppTrafficRecord> appFlowItems = repository.getMergedAppTraffic(date);
        // With a null list, the count on the view is left unchanged.
        if (appFlowItems != null) {
            int count = appFlowItems.size();
            view.setCount(count);
        }
    }

    /**
     * 显示日均流量
     */
    public void showUploadTotal() {
        String[] averw = SizeFormatter.formatSize((double) repository.getDailyAverageTraffic(date));
        view.setUnit(averw[0] + averw[1]);
    }

    /**
     * 显示记录的天数
     */
    public void showSomeCount() {
        int recordDays = repository.getRecordDays(date);
        view.setLimit(recordDays);
    }

    /**
     * 显示本月总流量
     */
    public void showDownloadTotal() {
        long totalTraffic = repository.getTotalTraffic(date);
        String[] downSizes = SizeFormatter.formatSize((double) totalTraffic);
        view.setTitle(downSizes[0] + downSizes[1]);
    }

    /**
     * 显示已记录的流量
     */
    public void showWifiTotal() {
        long recordedTraffic = repository.getRecordedTraffic(date);
        String[] wifiSizes = SizeFormatter.formatSize((double) recordedTraffic);
        view.setSubtitle(wifiSizes[0] + wifiSizes[1]);
    }

    /**
     * 显示使用百分比及总流量
     */
    public void showPercentAndTotal() {
        double monthTotal = repository.getMonthTotalTraffic();
        double usedTraffic = repository.getUsedTraffic(date);
        // Same ratio as showUsagePercent but sent to setScale; the month total label is then
        // refreshed.
        float percent = (float) (usedTraffic / monthTotal);
        view.setScale(percent);
        showTotalText();
    }
}
