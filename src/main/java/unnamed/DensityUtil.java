package unnamed;

/**
 * DensityUtils under the name some callers use.
 */
public class DensityUtil extends DensityUtils {
}
