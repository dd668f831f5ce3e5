package unnamed;

import android.net.wifi.WifiInfo;

/**
 * Callback and control interfaces for network state, queued AdSlot tasks and Wi-Fi state;
 * implementations define the meanings.
 */
public interface NetworkFacade {
	interface NetworkStateListener {
		boolean isScanDue(String bssid);

		boolean isDnsCheckPassed();

		boolean isArpCheckPassed();

		boolean isSslCheckPassed();

		int getSecurityType();

		boolean isWifiConnected();

		boolean isAutoScanEnabled();

		boolean isScreenLocked();

		boolean isBuyUser();

		void setAutoScanEnabled(boolean enabled);

		void cancelPendingTasks();

		void release();

		void saveScanTime(String bssid);

		void saveConnectResult(int status, String bssid, String ssid);

		void saveScanResult(int status, String bssid, String ssid, int threatLevel, boolean[] checks);

		boolean canShowAd();

		WifiInfo getWifiInfo();

		void postDelayed(Runnable runnable, long delayMillis);

		/**
		 * Runs a runnable on the model's worker thread, unlike postDelayed.
		 */
		void postToWorker(Runnable runnable);
	}

	interface TaskQueue {
		void showCheckPassed();

		void showSsid(String ssid);

		void stopStepSpinner(boolean passed);

		/**
		 * addAdView, addAppInstallAdView, addContentAdView and bindAdContent each take an AdSlot;
		 * the ssid-taking methods act on a single network.
		 */
		void addAdView(AdSlot adSlot);

		void showUnknownIcon();

		void showDisconnectError(String ssid);

		void setAutoScanSwitch(boolean enabled);

		void addContentAdView(AdSlot adSlot);

		void showCheckFailed();

		void showSslError(String ssid);

		void addAppInstallAdView(AdSlot adSlot);

		void showConnectivityStep();

		void showConnectError(String ssid);

		void bindAdContent(AdSlot adSlot);

		void showPortalStep();

		void showInternetStep();

		void showDnsStep();

		void showArpStep();

		void showSslStep();

		/**
		 * showSslStep and showSecurityStep label the last two steps of the check.
		 */
		void showSecurityStep();

		void startStepSpinner();

		void finishScan();

		void startSweep();

		boolean show();

		boolean dismiss();

		void clearAdViews();

		void revealAdArea();

		void hideSettingButton();
	}

	/**
	 * Wi-Fi lifecycle callbacks plus ad and disconnect state queries.
	 */
	interface WifiStateListener {
		void preloadAd();

		void onWifiInfo(WifiInfo info);

		void setScreenOn(boolean screenOn);

		void unregisterAdSubscribers();

		void stopDetection();

		void loadAutoScanSwitch();

		void startDetection();

		void onViewCreated();

		void toggleAutoScan();

		void onWifiDisconnected();

		boolean isAdShown();

		boolean isDisconnectHandled();

		void onUserPresent();

		boolean canShowSettings();
	}
}
