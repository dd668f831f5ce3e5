/*
 * Declares a network listener with start, change and stop callbacks, plus a data source. The data
 * source covers connectivity, per-uid byte counters, running processes, app details and sizes, and
 * the ignored-package list.
 */
package unnamed;

import android.net.NetworkInfo;

import java.util.List;

public interface NetworkDataContract {
    interface NetworkListener {
        void onStart();

        void onNetworkChanged(NetworkInfo networkInfo);

        void onStop();
    }

    interface DataSource {

        boolean isConnected();

        long getAppSize(String packageName);

        boolean isProtectEnabled();

        List<PackageKey> getRunningProcesses();

        /**
         * Unlike notifyAppChanged, which takes an AppNetworkBean, the detail and ignore methods
         * take a ProtectLogBean.
         */
        boolean isAppIgnored(ProtectLogBean packageKey);

        long getTotalBytes();

        long getTxBytes(int uid);

        long getRxBytes(int uid);

        String getNetworkStatusText();

        String getIgnoredPackages();

        boolean hasInternetPermission(String s);

        void loadAppDetails(ProtectLogBean processInfo);

        void saveAppDetails(ProtectLogBean log);

        void notifyAppChanged(AppNetworkBean appNetworkBean);

        String getCarrierName();
    }

}
