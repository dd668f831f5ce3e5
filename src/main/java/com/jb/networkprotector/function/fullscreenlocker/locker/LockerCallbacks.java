/*
 * Holds package-private callback interfaces; LockerCallback reports either an AdSlot result or a
 * failure with no data.
 */
package com.jb.networkprotector.function.fullscreenlocker.locker;

import unnamed.AdSlot;

public class LockerCallbacks {

    interface Listener {
    }

    interface LockerCallback {

        void onResult(AdSlot adSlot);

        void onFailure();
    }
}
