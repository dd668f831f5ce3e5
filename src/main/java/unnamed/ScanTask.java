package unnamed;

/**
 * A repeating background scan that can also be run once on demand.
 */
public interface ScanTask {
    void start();

    void stop();

    void pause();

    void runOnce();

    /**
     * Stops the scan in progress without affecting the repeating schedule.
     */
    void cancelCurrent();
}
