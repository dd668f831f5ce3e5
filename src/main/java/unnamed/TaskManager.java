package unnamed;

/**
 * Owns the shared background executor and stops it when the application ends.
 */
public final class TaskManager {

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final TaskManager instance = new TaskManager();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return instance;
    }

    public void shutdown() {
        ExecutorHolder.getExecutor().shutdown();
    }
}
