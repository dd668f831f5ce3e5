package unnamed;

/**
 * Posted on the application event bus when a WiFi check has finished and its record is stored.
 */
public class ScanFinishedEvent {
}
