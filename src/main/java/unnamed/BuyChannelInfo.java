package unnamed;

/**
 * The buy channel SDK's answer as the application reads it.
 */
public class BuyChannelInfo extends BuyChannelBean {

    public BuyChannelInfo(String buyChannel, int channelId, boolean buyUser) {
        super(buyChannel, channelId, buyUser);
    }

    /**
     * Same value as getBuyChannel, under the name readers use.
     */
    public String getChannel() {
        return getBuyChannel();
    }
}
