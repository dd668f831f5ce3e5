package com.tortetix.http;

import android.content.Context;

import com.tortetix.http.call.AsyncCall;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs asynchronous calls on a thread pool and keeps the application context for the library. */
public class HttpClient {

    private static volatile HttpClient sInstance;
    private static Context sContext;
    private final Dispatcher mDispatcher = new Dispatcher();

    public static void init(Context context) {
        // A null context leaves any earlier one in place.
        if (context != null) {
            // Keeps the application context, so an Activity passed in is not held by this static
            // field. Falls back to the given context when there is none.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    /**
     * Double-checked locking. sInstance being volatile makes the unlocked read see a fully built
     * client.
     */
    public static HttpClient getInstance() {
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                if (sInstance == null) {
                    sInstance = new HttpClient();
                }
            }
        }
        return sInstance;
    }

    public Dispatcher getDispatcher() {
        return mDispatcher;
    }

    public void sendAsyncCall(AsyncCall call) {
        mDispatcher.enqueue(call);
    }

    /** Keeps the calls that are running; AsyncCall reports itself finished. */
    public static class Dispatcher {
        /**
         * Cached pool: a call with no idle thread gets a new thread, with no upper bound.
         */
        private final ExecutorService mExecutor = Executors.newCachedThreadPool();
        /**
         * Guarded by the Dispatcher's lock. A call enqueued twice is kept only once.
         */
        private final Set<AsyncCall> mRunning = new HashSet<>();

        synchronized void enqueue(AsyncCall call) {
            mRunning.add(call);
            // The set only records running calls; it does not limit or queue them.
            mExecutor.execute(call);
        }

        public synchronized void finishAsyncCall(AsyncCall call) {
            mRunning.remove(call);
        }
    }
}
