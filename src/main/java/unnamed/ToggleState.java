/*
 * Mutable on/off holder whose enabled flag defaults to false.
 */
package unnamed;

public class ToggleState {
    public boolean enabled = false;

    public ToggleState() {
    }

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }
}
