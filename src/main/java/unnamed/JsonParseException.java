/*
 * Checked exception carrying a detail message and the underlying cause.
 */
package unnamed;

public class JsonParseException extends Exception {
    public JsonParseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
