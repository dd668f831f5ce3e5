package unnamed;

/**
 * What the app traffic detail dialog shows for one app: name, system flag, traffic figures and
 * the app's storage size (elapsedMillis, filled by AppSizeLoader).
 */
public class AppFlowInfo {
    public String packageName;
    public String label;
    public boolean isSystem;
    public long mobileBytes;
    public long uploadBytes;
    public long downloadBytes;
    /**
     * Holds the app's storage size in bytes, not a time.
     */
    public long elapsedMillis;
}
