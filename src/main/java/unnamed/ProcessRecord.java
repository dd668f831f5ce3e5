package unnamed;

/**
 * A running app: its package name and whether it is a system app.
 */
public class ProcessRecord {
    public String packageName;
    /**
     * True when the package has FLAG_SYSTEM.
     */
    public boolean isSystem;
}
