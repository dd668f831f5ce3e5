package unnamed;

/**
 * What the buy channel SDK knows about the install: the buy channel, its id and whether the user
 * came from paid promotion.
 */
public class BuyChannelBean {

    /**
     * Immutable: each field is set once by the constructor. buyUser is true for installs
     * attributed to paid promotion.
     */
    private final String buyChannel;
    private final int channelId;
    private final boolean buyUser;

    public BuyChannelBean(String buyChannel, int channelId, boolean buyUser) {
        this.buyChannel = buyChannel;
        this.channelId = channelId;
        this.buyUser = buyUser;
    }

    public String getBuyChannel() {
        return buyChannel;
    }

    public int getChannelId() {
        return channelId;
    }

    public boolean isBuyUser() {
        return buyUser;
    }
}
