// Stand-in for the maker's commerce utility kit: a shared thread pool and a main-thread poster.
package com.jb.ga0.commerce.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomThreadExecutorProxy {

    private static CustomThreadExecutorProxy sInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized CustomThreadExecutorProxy getInstance() {
        if (sInstance == null) {
            sInstance = new CustomThreadExecutorProxy();
        }
        return sInstance;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }

    public void runOnMainThread(Runnable task) {
        mMainHandler.post(task);
    }
}
