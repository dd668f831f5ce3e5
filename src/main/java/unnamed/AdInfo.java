package unnamed;

/**
 * An ad slot built for a result page; AdFactory hands these out.
 */
public class AdInfo extends AdSlot {
}
