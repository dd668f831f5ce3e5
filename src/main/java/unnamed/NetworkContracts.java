package unnamed;

import android.net.NetworkInfo;

import java.util.List;

/**
 * Groups the view, controller and listener interfaces for the protect screen.
 */
public interface NetworkContracts {
    interface ProtectView {
        void showEnableProtectState();

        void showProtectedState();

        void onRefresh();

        void onClearAll();

        void onSelectAll();

        void onShowTip();

        void onHideTip();

        void onEnable();

        void onDisable();

        void onReset();

        void showAppList(List<AppNetworkBean> list);

        void setLoading(boolean loading);

        void showPermissions(String[] titles, String[] contents);

        void showMessage(String msg);
    }

    interface NetworkController {
        long getUidTraffic(int uid);

        long getUidUploadTraffic(int uid);

        boolean isVpnRunning();

        boolean isNetworkAvailable();

        void setAppInfoListener(ProtectListener listener);

        String getTitle();

        boolean hasFlag(String flag);

        void saveFlag(String flag, boolean value);

        /**
         * The speed for a package is delivered asynchronously through the callback rather than
         * returned.
         */
        void requestSpeed(String packageName, AppSizeLoader.SizeCallback callback);

        void refresh();

        boolean isWifiOnly() ;

        NetworkInfo getNetworkInfo();

        List<PackageKey> getIgnoredApps();

        String getIgnoredPackages();

        String getFeedbackText();

        String getStringRes(int resId);

        void startScan();

        boolean isScanning();

        void postDelayed(Runnable r, long delay);

        void setProtectEnabled(boolean enabled);

        void showAppInfo(AppNetworkBean bean);
    }

    /**
     * Notified by the info dialog on dismiss with the possibly changed bean.
     */
    interface ProtectListener {
        void onItemSelected(AppNetworkBean bean);

        void onItemChanged(int uid, String pkg);
    }
}
