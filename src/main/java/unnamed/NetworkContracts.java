/*
 * Defines the contracts for the network-protect screen. ProtectView lists what the screen can
 * display, and NetworkController lists what can be queried or changed about per-uid traffic,
 * installed apps, ignore settings, permissions and connectivity. ProtectListener carries the
 * events sent back.
 */
package unnamed;

import android.net.NetworkInfo;

import java.util.List;

public interface NetworkContracts {
    interface ProtectView {
        void showEnableProtectState();

        void showProtectedState();

        void showEnablingState();

        void showDisablingState();

        void showProtectingTip();

        void showNeedProtectTip();

        void showPermissionPrompt();

        void hideLoadingText();

        void showWarnBackground();

        void showNormalBackground();

        void showAppList(List<AppNetworkBean> list);

        void showIntroDialog(boolean isProtected);

        void showSpeeds(String[] upload, String[] download);

        void showMessage(String msg);
    }

    interface NetworkController {
        long getUidRxBytes(int uid);

        long getUidUploadTraffic(int uid);

        boolean consumeFirstGuideFlag();

        boolean isProtectEnabled();

        void setAppInfoListener(ProtectListener listener);

        String getCarrierName();

        boolean hasInternetPermission(String packageName);

        void setAppIgnored(String packageName, boolean ignored);

        /**
         * The size for a package is delivered asynchronously through the callback rather than
         * returned.
         */
        void requestAppSize(String packageName, AppSizeLoader.SizeCallback callback);

        void removeAppInfoListener();

        boolean hasProcessPermission() ;

        NetworkInfo getNetworkInfo();

        List<PackageKey> getRunningApps();

        String getIgnoredPackages();

        String getNetworkDisplayText();

        String getNetworkTypeName(int subtype);

        void release();

        boolean isNetworkConnected();

        void postDelayed(Runnable r, long delay);

        void setProtectEnabled(boolean enabled);

        void loadAppInfo(AppNetworkBean bean);
    }

    /**
     * ProtectAppInfoDialog calls onItemSelected with its bean when it is dismissed, ahead of its
     * ignore presenter.
     */
    interface ProtectListener {
        void onItemSelected(AppNetworkBean bean);

        void onNetworkChanged(int networkType, String message);
    }
}
