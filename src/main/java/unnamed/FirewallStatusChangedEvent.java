package unnamed;

/**
 * Posted on the event bus when apps were allowed or blocked in the firewall.
 */
public class FirewallStatusChangedEvent {
}
