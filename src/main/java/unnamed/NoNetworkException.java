/*
 * Checked exception that takes only a detail message and no cause.
 */
package unnamed;

public class NoNetworkException extends Exception {
	public NoNetworkException(String detailMessage) {
		super(detailMessage);
	}
}
