/*
 * Lazily creates one cached thread pool and returns it on every call; the synchronized getter
 * stops concurrent first calls from creating two pools.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {

    private static ExecutorService executor;

    public static synchronized ExecutorService getExecutor() {

        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }

        return executor;
    }

}
