/*
 * Holds one public int; the constructor overwrites the zero initializer.
 */
package unnamed;

public class IntSetting {
    public int value = 0;

    public IntSetting(int value) {
        this.value = value;
    }
}
