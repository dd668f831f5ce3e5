/*
 * Empty listener that the presenter stores as its callback and later clears.
 */
package com.jb.networkprotector.function.fullscreenlocker.locker;

public class LockerAdCallback implements LockerCallbacks.Listener {
}
