/*
 * Holds one global, mutable switch that starts false until code sets it.
 */
package unnamed;

public class FeatureFlags {
    public static boolean enabled = false;
}
