/*
 * Delivers daily check-in info, or an error code, type, message and exception.
 */
package unnamed;

public interface DailyCheckinInfoCallback {
    void onSuccess(DailyCheckinInfoBean bean);

    void onError(int code, String type, String msg, Exception e);
}
