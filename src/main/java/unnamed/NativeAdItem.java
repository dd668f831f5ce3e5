package unnamed;

/**
 * One loaded ad of a module, as AdLoadEvent lists it.
 */
public class NativeAdItem extends AdContainer {
}
