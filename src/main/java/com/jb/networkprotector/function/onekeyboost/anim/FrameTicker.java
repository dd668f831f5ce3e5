/*
 * Runs an action over and over on the main thread. postLoop posts it at once, and each run posts
 * itself again 16 ms later until stop clears the handler.
 */
package com.jb.networkprotector.function.onekeyboost.anim;

import android.os.Handler;
import android.os.Looper;

public class FrameTicker {
    private Handler handler;
    // 1s 60 帧
    // 16.666...每帧等待
    private final long intervalMs = 16;

    public FrameTicker() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void postLoop(final Runnable action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                action.run();
                handler.postDelayed(this, intervalMs);
            }
        });
    }

    public void stop() {
        // Passing null removes all callbacks and messages on this handler, so every loop started
        // through this ticker stops at the same time.
        handler.removeCallbacksAndMessages(null);
    }
}
