/*
 * Plain mutable holder for one app's package name, uid, display name, selection flag and byte
 * total.
 */
package unnamed;

public class AppTraffic {
    public String packageName;
    public int uid;
    public String appName;
    public boolean selected;
    public long bytes;
}
