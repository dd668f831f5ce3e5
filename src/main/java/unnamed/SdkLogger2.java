package unnamed;

import android.util.Log;

public class SdkLogger2 {
	/**
	 * Logging is off by default, and nothing here turns it on, so both log methods do nothing
	 * until it is enabled.
	 */
	private static boolean debugEnabled = false;
	
	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * Print debug log.
	 * @param cls A public class tag, null is ok.
	 * @param msg A message you want to log.
	 */
	public static void logDebug(Class<?> cls, String msg) {
		if (debugEnabled) {
			// A null class falls back to the fixed "NotificationSDK" tag.
			String tag = cls != null ? cls.getSimpleName() : "NotificationSDK";
			Log.d(tag, formatMessage(msg));
		}
	}
	
	/**
	 * Print error log.
	 * @param cls A public class tag, null is ok.
	 * @param msg A message you want to log.
	 */
	public static void logError(Class<?> cls, String msg) {
		if (debugEnabled) {
			String tag = cls != null ? cls.getSimpleName() : "NotificationSDK";
			Log.e(tag, formatMessage(msg));
		}
	}
	
	/**
	 * Format a debug message.
	 * @param message
	 * @return
	 */
	private static String formatMessage(String message) {
		StringBuilder builder = new StringBuilder();
		builder.append("------ ");
		builder.append(message);
		builder.append(" ------");
		return builder.toString();
	}
}
