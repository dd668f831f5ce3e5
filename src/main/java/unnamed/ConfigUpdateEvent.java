package unnamed;

/**
 * Posted when the remote configuration has been refreshed.
 */
public class ConfigUpdateEvent {
}
