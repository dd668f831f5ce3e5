/*
 * Delivers a check-in bean, or an error code, key, message and exception.
 */
package unnamed;

public interface CheckinCallback {
    void onSuccess(CheckinBean bean);

    void onError(int code, String key, String msg, Exception e);
}
