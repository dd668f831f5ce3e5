package unnamed;

/**
 * Posted when the buy channel account becomes known.
 */
public class AccountLoginEvent {
}
