/*
 * Checked wrapper that carries another exception as its cause.
 */
package unnamed;

public class DatabaseException extends Exception {
    public DatabaseException(Exception ex) {
        super(ex);
    }
}
