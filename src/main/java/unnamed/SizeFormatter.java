package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Byte counts as text in B, KB, MB or GB (1024 based), either whole ("1.5MB") or as a
 * {value, unit} pair whose value parses as a float.
 */
public final class SizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private SizeFormatter() {
    }

    private static int unitIndex(double bytes) {
        int index = 0;
        // Stops at TB, so larger sizes show as a large TB count.
        while (bytes >= 1024 && index < UNITS.length - 1) {
            bytes /= 1024;
            index++;
        }
        return index;
    }

    public static double formatNumber(long bytes) {
        // 1536 gives 1.5, in KB.
        return bytes / Math.pow(1024, unitIndex(bytes));
    }

    public static String[] format(double bytes) {
        int index = unitIndex(bytes);
        double value = bytes / Math.pow(1024, index);
        // Bytes are shown whole; larger units keep up to two decimals with a dot in every locale,
        // so the text parses as a float: 1536 gives {"1.5", "KB"}.
        String text = index == 0 ? String.valueOf((long) value)
                : new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        return new String[]{text, UNITS[index]};
    }

    public static String[] split(double bytes) {
        return format(bytes);
    }

    public static String[] splitSize(double bytes) {
        return format(bytes);
    }

    public static String[] formatSizeParts(double bytes) {
        return format(bytes);
    }

    public static String[] formatParts(long bytes) {
        return format((double) bytes);
    }

    public static String[] formatSizeForInput(long bytes) {
        return format((double) bytes);
    }

    public static String format(long bytes) {
        String[] parts = format((double) bytes);
        // No space between number and unit: 1572864 gives "1.5MB".
        return parts[0] + parts[1];
    }

    public static String formatSize(long bytes) {
        return format(bytes);
    }

    public static String[] formatSize(double bytes) {
        return format(bytes);
    }

    public static String formatBytes(long bytes) {
        return format(bytes);
    }

    /**
     * A byte rate as "number unit" without the "/s" that the speed texts add; the speed gauge
     * splits it at the space.
     */
    public static String formatSpeed(long bytesPerSecond) {
        String[] parts = format((double) bytesPerSecond);
        // 2048 gives "2 KB", since trailing zeros are dropped.
        return parts[0] + " " + parts[1];
    }
}
