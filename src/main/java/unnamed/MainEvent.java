package unnamed;

/**
 * Event on the app bus that the firewall screen waits for once.
 */
public class MainEvent {
}
