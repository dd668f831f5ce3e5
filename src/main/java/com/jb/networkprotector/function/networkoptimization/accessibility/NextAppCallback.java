/*
 * Hook that scheduleNextApp calls once it moves on to the next app.
 */
package com.jb.networkprotector.function.networkoptimization.accessibility;

public interface NextAppCallback {
    void onNextApp();
}
