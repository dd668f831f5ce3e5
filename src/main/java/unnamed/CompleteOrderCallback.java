/*
 * Delivers a completed order, or an error code, key, message and exception.
 */
package unnamed;

public interface CompleteOrderCallback {
    void onSuccess(CompleteOrder bean);

    void onError(int code, String key, String msg, Exception e);
}
