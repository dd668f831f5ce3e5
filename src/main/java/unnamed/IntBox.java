/*
 * Mutable int holder whose public value callers change in place.
 */
package unnamed;

public class IntBox {
    public int value;

    public IntBox(int i) {
        this.value = i;
    }
}
