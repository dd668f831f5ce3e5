/*
 * Delivers a daily check-in bean, or an error code, type, message and exception.
 */
package unnamed;

public interface DailyCheckinCallback {
    void onSuccess(DailyCheckinBean bean);

    void onError(int code, String type, String msg, Exception e);
}
