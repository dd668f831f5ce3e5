package unnamed;

/**
 * Process-wide flags of the WiFi auto-scan overlay and of the fake full-screen ad page.
 */
public class AutoScanState {
    /** True while the fake full-screen ad page is in the foreground. */
    public static boolean foreground;
    /** True while the auto-scan float view is showing. */
    public static boolean isScanPaused;
}
