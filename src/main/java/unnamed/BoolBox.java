/*
 * Mutable boolean holder; callers read and write value directly.
 */
package unnamed;

public class BoolBox {
    public boolean value;

    public BoolBox(boolean value) {
        this.value = value;
    }
}
