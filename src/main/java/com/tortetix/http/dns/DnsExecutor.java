package com.tortetix.http.dns;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Enum singleton owning the thread pool for background DNS preloading. Because its queue is
 * unbounded, the pool never grows past three core threads, and further tasks wait in the queue.
 */
public enum DnsExecutor {
    INSTANCE();

    private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 60, TimeUnit.SECONDS, queue);

    public void execute(Runnable runnable){
        executor.execute(runnable);
    }
}
