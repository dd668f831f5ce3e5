/*
 * Delivers a timed check-in bean, or an error code, key, message and exception.
 */
package unnamed;

public interface TimingCheckinCallback {
    void onSuccess(TimingCheckinBean bean);

    void onError(int code, String key, String msg, Exception e);
}
