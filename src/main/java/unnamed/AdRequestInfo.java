package unnamed;

/**
 * Request data an ad container and its slot carry along with the ad object.
 */
public class AdRequestInfo {
}
