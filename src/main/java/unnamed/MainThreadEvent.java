package unnamed;

/**
 * Posted when the privacy terms are agreed; the privacy screens close on it.
 */
public class MainThreadEvent {
}
