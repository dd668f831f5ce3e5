package unnamed;

/**
 * A single callback for both success and failure; the code comes as a string.
 */
public interface LoginCallback {
    void onResult(String key, String msg, String code, String rawData);
}
