/*
 * Holds one public int, set by the constructor and open to changes.
 */
package unnamed;

public class IntCell {
    public int value;

    public IntCell(int value) {
        this.value = value;
    }
}
