/*
 * Static helper that wraps an event name in a fresh statistics record, hands it to the uploader
 * and logs the name.
 */
package unnamed;

public final class Analytics2 {
    private static final String TAG = Analytics2.class.getSimpleName();

    /**
     * Throws so that even reflective construction fails.
     */
    private Analytics2() {
        throw new IllegalStateException("don't instantiate me.");
    }

    public static void reportEvent(String eventName) {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = eventName;
        StatsUploader.upload101(statistics101Bean);
        Logger.log(TAG, eventName);
    }
}
