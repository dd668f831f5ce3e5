/*
 * Sends log lines to Android's Log only while the flag is on, prefixing each with the thread name
 * and the caller's file, method and line. Each call captures a stack trace, copies the caller's
 * frame into static fields and builds the message from them.
 */
package unnamed;

import android.util.Log;

import com.tortetix.http.ServicesLog;

public class SdkLogger {

    static String TAG = "VpnSdk";

    static String callerFile;
    static String callerMethod;
    static int callerLine;

    static boolean enabled = false;

    public static void setDebugEnabled(boolean enable) {
        enabled = enable;
        // Also switches ServicesLog, which VpnLogger.setDebugEnabled toggles too, so whichever
        // runs last decides its state.
        ServicesLog.enable(enable);
    }

    private static String buildMessage(String msg) {
        StringBuilder builder = new StringBuilder();
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        // Gives text like "main[Foo.java:run:42]message" for the main thread.
        builder.append(threadName).append("[").append(callerFile).append(":").append(callerMethod).append(":").append(callerLine).append("]").append(msg);

        return builder.toString();
    }

    private static void updateCallerInfo(StackTraceElement elements[]) {
        // Index 0 is the logging method that created the Throwable, so index 1 is its caller;
        // calling this from any other depth would pick the wrong frame.
        callerFile = elements[1].getFileName();
        callerMethod = elements[1].getMethodName();
        callerLine = elements[1].getLineNumber();
    }

    public static void logError(String message) {
        if (enabled) {
            updateCallerInfo(new Throwable().getStackTrace());
            String msg = buildMessage(message);
            Log.e(TAG, msg);
        }
    }

    public static void logErrorWithTag(String tag, String message) {
        if (enabled) {
            updateCallerInfo(new Throwable().getStackTrace());
            String msg = buildMessage(message);
            Log.e(tag, msg);
        }
    }

    public static void logDebug(String message) {
        if (enabled) {
            updateCallerInfo(new Throwable().getStackTrace());
            String msg = buildMessage(message);
            Log.d(TAG, msg);
        }
    }

    public static void logInfo(String message) {
        if (enabled) {
            updateCallerInfo(new Throwable().getStackTrace());
            String msg = buildMessage(message);
            Log.i(TAG, msg);
        }
    }

}
