package unnamed;

/**
 * Hands report events to StatsUploader.
 */
public final class Analytics {

    private Analytics() {
    }

    /**
     * Both entry points send the event the same way, through StatsUploader.upload101.
     */
    public static void upload(Statistics101Bean event) {
        StatsUploader.upload101(event);
    }

    public static void upload101(Statistics101Bean event) {
        StatsUploader.upload101(event);
    }
}
