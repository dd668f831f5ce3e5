package unnamed;

/**
 * Result pages bind and report their ads through the same calls as AdTracker.
 */
public class AdViewBinder extends AdTracker {
}
