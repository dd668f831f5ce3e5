/*
 * Decides, on screen wake and unlock broadcasts, whether to pop up the daily traffic report, then
 * fills the view with data read from the model. onScreenAction filters the action. tryShowReport
 * checks the model's gates, loads today's figures and hands the display to model.loadAdThenRun as
 * a deferred Runnable. detach clears both references, so later actions return early and a pending
 * Runnable finds view null and draws nothing.
 */
package unnamed;

import android.content.Intent;

public class DayReportController {

    private NetworkProtectorContracts.PresenterView view;
    private NetworkProtectorContracts.ModelOperations model;

    public DayReportController(NetworkProtectorContracts.PresenterView view, NetworkProtectorContracts.ModelOperations model) {
        this.view = view;
        this.model = model;
    }

    /**
     * Screen-on shows the report only while model.isScreenLocked() is false; user-present always tries.
     * Screen-off and unknown actions do nothing. A null action would throw in the string switch.
     */
    public void onScreenAction(String action) {
        if (model == null) {
            return;
        }
        boolean isScreenLocked = model.isScreenLocked();

        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                if(!isScreenLocked) {
                    tryShowReport();
                }
                break;
            case Intent.ACTION_USER_PRESENT:
                tryShowReport();
                break;
            case Intent.ACTION_SCREEN_OFF:
            default:
                break;
        }
    }

    /**
     * All five model checks must pass, in the order written, before traffic is loaded; if any
     * fails, nothing is shown or marked. A null title or app name returns before markShownToday,
     * so the report can be tried again on a later screen event.
     */
    private void tryShowReport() {
        if(model != null
                && model.isInReportTimeRange()
                && model.isNotShownToday()
                && !model.isAutoScanOverlayShowing()
                && model.isNetworkConnected()) {

            model.loadTodayTraffic();

            String title = model.getTodayTraffic();
            String subtitle = model.getTopAppName();
            String status = model.getRemainingTraffic();

            if(title == null || subtitle == null) {
                return;
            }

            if(view != null) {
                // The Runnable reads the view field when it runs, not when it is built, so a
                // detach in between leaves the screen untouched.
                model.loadAdThenRun(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.show();
                            view.setDayFlow(title);
                            view.setAppName(subtitle);
                            if (model.isFlowSetUp()) {
                                view.showRemainedFlow(status);
                            } else {
                                view.hideRemainedFlow();
                            }
                            String date = DateUtils.format(DateUtils.DATE_FORMAT);
                            view.setDate(date);
                        }
                    }
                });
            }

            // markShownToday is called right after scheduling, so it may run before the deferred display
            // does.
            model.markShownToday();
        }
    }

    public void detach() {
        this.view = null;
        this.model = null;
    }
}
