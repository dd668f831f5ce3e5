package unnamed;

/**
 * Wrapped content of an ad container, carried along with the ad object.
 */
public class AdWrapper {
}
