package unnamed;

/**
 * Pixel sizes for measure specs.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * A pixel size as a measure spec takes it: never negative.
     */
    public static int roundPx(int px) {
        // Negatives become 0: -5 gives 0, and 12 stays 12.
        return Math.max(0, px);
    }
}
