/*
 * Carries the cached error message for a URL in its own field, not as the exception message.
 */
package unnamed;

public class RequestException extends Exception {
    private String cachedResponse;

    public RequestException(String response) {
        cachedResponse = response;
    }

    public String getCachedResponse() {
        return cachedResponse;
    }
}
