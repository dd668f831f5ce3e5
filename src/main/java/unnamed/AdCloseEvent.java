package unnamed;

/**
 * Posted when a full-screen ad of an entrance is closed.
 */
public class AdCloseEvent {
    private final int type;

    public AdCloseEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
