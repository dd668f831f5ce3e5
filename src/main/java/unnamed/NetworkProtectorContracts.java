/*
 * Groups two contracts for the daily report. The model answers screen-lock, flow setup, time
 * range, once-per-day and network checks and supplies traffic text. The view shows that text.
 */
package unnamed;

public interface NetworkProtectorContracts {

    interface ModelOperations {
        /**
         * Runs the given runnable once an ad has loaded; when that happens is up to the
         * implementer.
         */
        void loadAdThenRun(Runnable runnable);
        boolean isScreenLocked();
        boolean isFlowSetUp();
        boolean isInReportTimeRange();
        boolean isNotShownToday();
        void markShownToday();
        String getTodayTraffic();
        String getTopAppName();
        String getRemainingTraffic();
        boolean isAutoScanOverlayShowing();
        void loadTodayTraffic();
        boolean isNetworkConnected();
    }

    /**
     * show reports whether display happened; implementers decide what that means.
     */
    interface PresenterView {
        boolean show();
        void setDayFlow(String text);
        void setAppName(String text);
        void showRemainedFlow(String text);
        void hideRemainedFlow();
        void setDate(String text);
    }
}
