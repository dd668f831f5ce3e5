package unnamed;

public interface RateContract {
    /**
     * Persisted state that decides when the rating prompt may appear.
     */
    interface RatePrefs {
        boolean isRateSuccess();

        void markRateSuccess();

        long getFirstInstallTime();

        long getRateLastTime();

        void setRateLastTime(long lastTime);

        void markRatePopped();

        int getAppearTimes();

        /**
         * Stores how many times the prompt has appeared.
         */
        void setAppearTimes(int circle);

        boolean isRateExitShown();

        void setRateExitShown(boolean isOn);

        void release();
    }

    /**
     * Lifecycle and listener hooks for the rating dialog flow.
     */
    interface RateDialogPresenter {
        void addListener(BasePrivacyDialog.ActionListener listener);

        void removeListener(BasePrivacyDialog.ActionListener listener);

        void attach();

        void onShow();

        void detach();

        void onDismiss();

        void setListener(BasePrivacyDialog.ActionListener listener);

        boolean isShowing();
    }
}
