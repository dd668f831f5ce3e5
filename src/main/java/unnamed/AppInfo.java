/*
 * Plain mutable holder for an app's icon, label, package name, summary, byte and time totals, and
 * system flag.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class AppInfo {

    public Drawable icon;
    public String label;
    public String packageName;
    public String summary;
    public long bytes;
    public long time;
    public boolean isSystem;
}
