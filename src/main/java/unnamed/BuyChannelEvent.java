package unnamed;

/**
 * Posted when the buy channel SDK has delivered the channel.
 */
public class BuyChannelEvent {
}
