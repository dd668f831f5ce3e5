package unnamed;

/**
 * Posted when the ad SDK has been initialised.
 */
public class SdkInitEvent {
}
