package unnamed;

/**
 * A running app found by RunningAppManager or from the process list.
 */
public class RunningAppInfo {
    /**
     * Package of the app, copied from its process record.
     */
    public String packageName;
}
