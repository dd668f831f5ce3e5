/*
 * Declares the two interfaces of the rating flow: RatePrefs for stored rating state, and
 * RateDialogPresenter for the guide, feedback and love dialogs and the feedback page.
 */
package unnamed;

public interface RateContract {
    /**
     * RatePrefsImpl backs this with ConfigStore, and its release drops that store, so release must
     * be the last call.
     */
    interface RatePrefs {
        boolean isRateSuccess();

        void markRateSuccess();

        long getFirstInstallTime();

        long getRateLastTime();

        void setRateLastTime(long lastTime);

        void markRatePopped();

        int getAppearTimes();

        void setAppearTimes(int circle);

        boolean isRateExitShown();

        void setRateExitShown(boolean isOn);

        void release();
    }

    /**
     * Show and dismiss hooks for the rating dialog flow.
     */
    interface RateDialogPresenter {
        void showFeedbackRateDialog(BasePrivacyDialog.ActionListener listener);

        void showLoveRateDialog(BasePrivacyDialog.ActionListener listener);

        void dismissGuideRateDialog();

        void openFeedbackPage();

        void dismissFeedbackRateDialog();

        void dismissLoveRateDialog();

        void showGuideRateDialog(BasePrivacyDialog.ActionListener listener);

        boolean isAppInForeground();
    }
}
