package unnamed;

/**
 * ViewUtils under the name some callers use.
 */
public class ColorUtils extends ViewUtils {
}
