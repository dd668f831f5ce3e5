/*
 * Checked exception whose constructor accepts just a detail message string.
 */
package unnamed;

public class NullParamException extends Exception {

	public NullParamException(String detailMessage) {
		super(detailMessage);
	}

}
