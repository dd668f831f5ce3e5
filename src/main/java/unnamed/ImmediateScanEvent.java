package unnamed;

/**
 * Asks the spy scan to run one scan now.
 */
public class ImmediateScanEvent {
}
