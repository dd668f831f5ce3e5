package unnamed;

/**
 * start() is polled; it reports success when both checks pass or once 6 seconds have passed since
 * the first call.
 */
public class ConnectionWatchPresenterImpl implements ConnectionWatchContract.ConnectionWatchPresenter {
    private ConnectionWatchContract.ConnectionWatchView view;
    private ConnectionWatchContract.ConnectionWatchModel model;
    private long startTime = 0;
    private final long timeoutMillis = 6000;

    public ConnectionWatchPresenterImpl(ConnectionWatchContract.ConnectionWatchModel model,ConnectionWatchContract.ConnectionWatchView view) {
        this.model = model;
        this.view = view;
    }

    @Override
    public void destroy() {
        this.view = null;
        if(model != null) {
            model.release();
        }
        model = null;
        startTime = 0;
    }

    @Override
    public void onCheckResult() {
        if(model != null && (!model.isNetworkRecorded() || !model.isVendorDbLoaded())){
            if(view != null) {
                view.showFailure();
                view.showRetry();
            }
        } else {
            // Reached when the model is null, and the view is checked here, since it may be null
            // after destroy.
            if(view != null) {
                view.finishCheck();
            }
        }
    }

    @Override
    public void start() {
        // Zero means not started; destroy() resets it so a new check gets a fresh timeout window.
        if(startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // Once the timeout elapses, the view is used only if it is still set.
        if((model != null && model.isNetworkRecorded() && model.isVendorDbLoaded() && view != null)
                || System.currentTimeMillis() - startTime >= timeoutMillis) {
            if(view != null) {
                view.showSuccess();
                view.finishCheck();
            }
        }
    }
}
