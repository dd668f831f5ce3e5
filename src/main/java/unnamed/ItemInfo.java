/*
 * Plain mutable holder for a title, detail text and icon resource id.
 */
package unnamed;

public class ItemInfo {

    public String title;
    public String detail;
    public int iconResId;
}
