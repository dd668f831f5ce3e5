package unnamed;

/**
 * User and channel types handed to the buy channel SDK when the channel comes from Google
 * Analytics referrers.
 */
public final class GaConstants {

    /**
     * Holds only nested enums and is never instantiated.
     */
    private GaConstants() {
    }

    public enum UserType {
        userbuy
    }

    public enum ChannelType {
        GA_USERBUY
    }
}
