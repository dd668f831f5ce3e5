package unnamed;

/**
 * Contract for checking that the vendor database is loaded and the current network is recorded.
 */
public interface ConnectionWatchContract {

    interface ConnectionWatchView {
        void showSuccess();
        void showRetry();
        void finishCheck();
        void showFailure();
    }

    interface ConnectionWatchModel {
        boolean isVendorDbLoaded();
        boolean isNetworkRecorded();
        void release();
    }

    interface ConnectionWatchPresenter {
        void onCheckResult();
        void start();
        void destroy();
    }
}
