/*
 * Delivers a created order, or an error code, type, message and exception.
 */
package unnamed;

public interface CreateOrderCallback {
    void onSuccess(CreateOrder data);

    void onError(int code, String type, String msg, Exception e);
}
