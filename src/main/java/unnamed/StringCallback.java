/*
 * Delivers a string result, or an error code, key, message and exception.
 */
package unnamed;

public interface StringCallback {
    void onSuccess(String data);

    void onError(int code, String key, String msg, Exception e);
}
