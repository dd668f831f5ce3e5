/*
 * Exception whose message is built with String.format from a pattern and arguments, or which wraps
 * a cause.
 */
package unnamed;

public class RequestFailedException extends Exception {
    public RequestFailedException(String message, Object... args) {
        super(String.format(message, args));
    }

    public RequestFailedException(Throwable throwable) {
        super(throwable);
    }
}
