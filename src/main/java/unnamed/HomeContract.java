/*
 * Callbacks a presenter drives to show running-app count, cache size, content visibility and scan
 * progress.
 */
package unnamed;

public interface HomeContract {

    interface View2 {

        void showRunningAppCount(int count);

        void showCacheSize(long cacheSize);

        void setContentVisible(boolean visible);

        void showScanning(boolean scanning);
    }

}
