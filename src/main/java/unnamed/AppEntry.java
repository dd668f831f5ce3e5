/*
 * Plain mutable holder pairing a text label with an integer count.
 */
package unnamed;

public class AppEntry {
    public String label;
    public int count;
}
