package unnamed;

import com.jb.networkprotector.TheApplication;

/**
 * Decides when the home screen asks for a rating, and runs the three rate dialogs the home
 * screen shows through RateDialogPresenter: guide (showGuideRateDialog), then love
 * (showLoveRateDialog) on a yes or feedback (showFeedbackRateDialog) on a no. The guide shows
 * only after the user came back home from a feature (reportEntrance), a day after install, at
 * most three times and three days apart, and never after a rating.
 */
public class FirewallManager {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final int MAX_APPEAR_TIMES = 3;

    /**
     * Static and volatile: shared by all instances and may be set from any thread.
     */
    private static volatile boolean enabled = true;
    /**
     * 0 means no feature was opened since the guide last showed.
     */
    private static volatile int lastEntrance;

    private RateContract.RateDialogPresenter view;
    private RateContract.RatePrefs prefs;
    private long resumeTime;

    public FirewallManager(RateContract.RateDialogPresenter view, RateContract.RatePrefs prefs) {
        this.view = view;
        this.prefs = prefs;
    }

    /** The kind of feature opened from home (1 boost, 2 tools, 3 checks). */
    public static void reportEntrance(int entrance) {
        lastEntrance = entrance;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public void recordResumeTime(long time) {
        resumeTime = time;
    }

    public void checkRateGuide() {
        // resumeTime 0 means recordResumeTime was never called on this instance.
        if (!enabled || view == null || resumeTime == 0 || lastEntrance == 0 || !view.isAppInForeground()
                || prefs.isRateSuccess()) {
            return;
        }
        long now = System.currentTimeMillis();
        int times = prefs.getAppearTimes();
        // At most 3 shows, none within a day of install, and at least 3 days between shows.
        if (times >= MAX_APPEAR_TIMES || now - prefs.getFirstInstallTime() < DAY
                || (times > 0 && now - prefs.getRateLastTime() < 3 * DAY)) {
            return;
        }
        // Counters are written before the dialog shows, so every show counts even if the dialog is
        // dismissed.
        lastEntrance = 0;
        prefs.setAppearTimes(times + 1);
        prefs.setRateLastTime(now);
        prefs.markRatePopped();
        // onCancel opens the love dialog, onDismiss opens the feedback dialog, and onConfirm does
        // nothing.
        view.showGuideRateDialog(new BasePrivacyDialog.ActionListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                view.dismissGuideRateDialog();
                view.showLoveRateDialog(loveListener);
            }

            @Override
            public void onDismiss() {
                view.dismissGuideRateDialog();
                view.showFeedbackRateDialog(feedbackListener);
            }
        });
    }

    /**
     * Field initializers run before the constructor body, but view is read only when a dialog
     * calls back.
     */
    private final BasePrivacyDialog.ActionListener loveListener = new BasePrivacyDialog.ActionListener() {
        @Override
        public void onConfirm() {
        }

        @Override
        public void onCancel() {
            view.dismissLoveRateDialog();
            // Marked as rated before the store link opens; isRateSuccess then blocks every later
            // guide.
            prefs.markRateSuccess();
            AppUtils2.openUrl(TheApplication.getAppContext(),
                    "market://details?id=" + TheApplication.getAppContext().getPackageName());
        }

        @Override
        public void onDismiss() {
            view.dismissLoveRateDialog();
        }
    };

    private final BasePrivacyDialog.ActionListener feedbackListener = new BasePrivacyDialog.ActionListener() {
        @Override
        public void onConfirm() {
        }

        @Override
        public void onCancel() {
            view.dismissFeedbackRateDialog();
            view.openFeedbackPage();
        }

        @Override
        public void onDismiss() {
            view.dismissFeedbackRateDialog();
        }
    };

    /** Lets go of the screen and the preferences. */
    public void release() {
        // After this, checkRateGuide returns at once because view is null.
        prefs.release();
        view = null;
    }
}
