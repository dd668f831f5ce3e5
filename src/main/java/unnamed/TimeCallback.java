/*
 * Delivers a time as a long, or an error code, key, message and exception.
 */
package unnamed;

public interface TimeCallback {
    void onSuccess(long time);

    void onError(int code, String key, String msg, Exception e);
}
