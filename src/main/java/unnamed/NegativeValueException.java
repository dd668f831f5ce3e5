/*
 * Checked exception built from a detail message alone, with no cause.
 */
package unnamed;

public class NegativeValueException extends Exception {

	public NegativeValueException(String detailMessage) {
		super(detailMessage);
	}
}
