package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs image requests on worker threads, holds them while paused and restarts failed ones. */
public class NetworkMonitor {
    /**
     * Shared by all monitors: at most three requests run at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private final List<Request<?, ?, ?, ?>> pending = new ArrayList<Request<?, ?, ?, ?>>();
    private final List<Request<?, ?, ?, ?>> failed = new ArrayList<Request<?, ?, ?, ?>>();
    private boolean paused;

    synchronized void runRequest(Request<?, ?, ?, ?> request) {
        if (paused) {
            // Held while paused, and started in order by resumeRequests.
            pending.add(request);
        } else {
            EXECUTOR.execute(request);
        }
    }

    synchronized void onFailed(Request<?, ?, ?, ?> request) {
        failed.add(request);
    }

    public synchronized void resumeRequests() {
        paused = false;
        for (Request<?, ?, ?, ?> request : pending) {
            EXECUTOR.execute(request);
        }
        pending.clear();
    }

    public synchronized void pauseRequests() {
        paused = true;
    }

    public synchronized void destroy() {
        pending.clear();
        failed.clear();
    }

    public synchronized void restartRequests() {
        // Copied and cleared first, so a retried request that fails again goes into the new failed
        // list for the next restart.
        List<Request<?, ?, ?, ?>> retry = new ArrayList<Request<?, ?, ?, ?>>(failed);
        failed.clear();
        for (Request<?, ?, ?, ?> request : retry) {
            // Goes through runRequest, so while paused the retries wait in pending.
            runRequest(request);
        }
    }
}
