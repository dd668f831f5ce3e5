/*
 * Info-only counterpart of SdkLogger with tag "VpnLog". It logs through Android's Log only while
 * its own flag is on, prefixing the thread name and the caller's file, method and line read from a
 * fresh stack trace.
 */
package unnamed;

import android.util.Log;

import com.tortetix.http.ServicesLog;

public class VpnLogger {
    static String TAG = "VpnLog";
    static String callerFile;
    static String callerMethod;
    static int callerLine;
    static boolean enabled = false;

    public static void setDebugEnabled(boolean enable) {
        enabled = enable;
        ServicesLog.enable(enable);
    }

    private static String buildMessage(String msg) {
        StringBuilder builder = new StringBuilder();
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        builder.append(threadName).append("[").append(callerFile).append(":").append(callerMethod).append(":").append(callerLine).append("]").append(msg);

        return builder.toString();
    }

    private static void updateCallerInfo(StackTraceElement elements[]) {
        // Frame 1 is the caller of logInfo, because frame 0 is logInfo, where the Throwable was
        // made.
        callerFile = elements[1].getFileName();
        callerMethod = elements[1].getMethodName();
        callerLine = elements[1].getLineNumber();
    }

    public static void logInfo(String message) {
        if (enabled) {
            updateCallerInfo(new Throwable().getStackTrace());
            String msg = buildMessage(message);
            Log.i(TAG, msg);
        }
    }
}
