/*
 * Named writer contract: write sends a T to an OutputStream and returns a boolean.
 */
package unnamed;

import java.io.OutputStream;

public interface Exporter<T> {
	String getName();

	boolean write(T target, OutputStream output);
}
