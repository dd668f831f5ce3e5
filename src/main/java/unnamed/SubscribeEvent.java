package unnamed;

/**
 * Posted when the user subscribes to or unsubscribes from a news topic or source.
 */
public class SubscribeEvent {

    private final int id;
    private final boolean subscribed;

    public SubscribeEvent(int id, boolean subscribed) {
        this.id = id;
        this.subscribed = subscribed;
    }

    /**
     * Topic id and source index share the one id; the receiver decides which it means.
     */
    public int getTopicId() {
        return id;
    }

    public int getSourceIndex() {
        return id;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
