package unnamed;

import android.net.wifi.WifiInfo;

/**
 * Callback and control interfaces for network state, queued AdSlot tasks and Wi-Fi state;
 * implementations define the meanings.
 */
public interface NetworkFacade {
	interface NetworkStateListener {
		boolean matchesName(String name);

		boolean isReady();

		boolean isActive();

		boolean isPaused();

		int getState();

		boolean isBusy();

		boolean isEnabledState();

		boolean isOnline();

		boolean isMetered();

		void setEnabledFlag(boolean enabled);

		void onConnected();

		void release();

		void onError(String message);

		void onMessage(int type, String title, String detail);

		void onMessageDetailed(int type, String title, String detail, int event, boolean[] flags);

		boolean isRoaming();

		WifiInfo getWifiInfo();

		void postDelayed(Runnable runnable, long delayMillis);

		/**
		 * Posts a runnable without delay, alongside postDelayed.
		 */
		void post2(Runnable runnable);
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
