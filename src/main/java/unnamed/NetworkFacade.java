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
		void open();

		void openPath(String path);

		void setAutoStart(boolean autoStart);

		/**
		 * enqueueTask, attachTask, detachTask and removeTask each take an AdSlot; the path-taking
		 * methods act on a single path.
		 */
		void enqueueTask(AdSlot task);

		void close();

		void closePath(String path);

		void setClosable(boolean closable);

		void detachTask(AdSlot task);

		void flush();

		void flushPath(String path);

		void attachTask(AdSlot task);

		void reset();

		void removePath(String path);

		void removeTask(AdSlot task);

		void start();

		void stop();

		void pause();

		void resume();

		void commit();

		/**
		 * commit and rollback both appear, so a queue may apply or discard staged changes.
		 */
		void rollback();

		void cancel();

		void finish();

		void apply();

		boolean hasPending();

		boolean isEmpty();

		void retry();

		void sync();

		void dispose();
	}

	/**
	 * Wi-Fi lifecycle callbacks plus scanning and connection state queries.
	 */
	interface WifiStateListener {
		void onStart();

		void onWifiInfo(WifiInfo info);

		void setScanning(boolean scanning);

		void onStop();

		void onPause();

		void onResume();

		void onReset();

		void onCreateState();

		void refresh();

		void clearState();

		boolean isScanning();

		boolean isConnected();

		void closeSession();

		boolean isAvailable();
	}
}
