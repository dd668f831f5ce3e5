package unnamed;

/**
 * Contract for checking that protection is loaded and the current network is recorded.
 */
public interface ConnectionWatchContract {

    interface ConnectionWatchView {
        void showSuccess();
        void showRetry();
        void finishCheck();
        void showFailure();
    }

    interface ConnectionWatchModel {
        boolean isProtectOn();
        boolean isNetworkRecorded();
        void release();
    }

    interface ConnectionWatchPresenter {
        void onCheckResult();
        void start();
        void destroy();
    }
}
