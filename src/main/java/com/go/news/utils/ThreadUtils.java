package com.go.news.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background pool, one serial worker, and the main thread. */
public class ThreadUtils {

    /**
     * Unbounded: threads are made as needed, so tasks never wait for each other.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * One thread, so tasks given here never overlap.
     */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runInBackground(Runnable task) {
        // execute and runAsync do the same.
        POOL.execute(task);
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static void runAsync(Runnable task) {
        POOL.execute(task);
    }

    /** Tasks given here run one after another, in order. */
    public static void runSerially(Runnable task) {
        SERIAL.execute(task);
    }

    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Already on the main thread, it runs at once, ahead of tasks posted earlier.
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void runOnUiThread(Runnable task) {
        runOnMainThread(task);
    }
}
