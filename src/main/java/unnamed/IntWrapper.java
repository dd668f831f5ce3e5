/*
 * Read-only int holder: set once in the constructor, read through getValue.
 */
package unnamed;

public class IntWrapper {

    private int v = 0;

    public IntWrapper(int value) {
        v = value;
    }

    public int getValue() {
        return v;
    }
}
