package unnamed;

/**
 * Posted once the privacy terms are agreed; held-back statistics and SDK setup start on it.
 */
public class AppEvent {
}
