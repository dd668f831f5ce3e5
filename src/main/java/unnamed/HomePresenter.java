/*
 * Relays the shared cache scanner's events to a home view. start registers this presenter as a
 * listener and then triggers a full scan, so the first callbacks already reach it. stop must
 * follow to unregister; until then the scanner keeps calling into the view.
 */
package unnamed;

import com.jb.networkprotector.homex.AppCacheScanner;

public class HomePresenter implements AppCacheScanner.ScanListener {

    private static final String tag = HomePresenter.class.getSimpleName();
    private HomeContract.View2 view;

    public HomePresenter(HomeContract.View2 view) {
        this.view = view;
    }

    public void start() {
        AppCacheScanner.getInstance().addListener(this);
        AppCacheScanner.getInstance().scanAll();
    }

    public void stop() {
        AppCacheScanner.getInstance().removeListener(this);
    }

    @Override
    public void onScanStateChanged() {
        boolean isScanning = AppCacheScanner.getInstance().isScanning();
        view.showScanning(isScanning);
    }

    @Override
    public void onDataChanged() {
        boolean noRunningApps = AppCacheScanner.getInstance().hasNoRunningApps();
        view.setContentVisible(noRunningApps);
        long total = AppCacheScanner.getInstance().getTotalCacheSize();
        view.showCacheSize(total);
        int count = AppCacheScanner.getInstance().getRunningAppCount();
        // A count of zero or less is never pushed, so the view keeps whatever count it showed
        // before.
        if (count > 0) {
            view.showRunningAppCount(count);
        }
    }


}
