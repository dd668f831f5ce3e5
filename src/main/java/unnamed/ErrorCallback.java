/*
 * Reports a failure with a code, message, raw data and exception, and signals the start of work
 * through onStart.
 */
package unnamed;

public interface ErrorCallback {
    void onError(int code, String msg, String rawData, Exception e);

    void onStart();
}
