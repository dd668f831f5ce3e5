package unnamed;

import android.os.Looper;

/** Thread checks of the image loader. */
final class Util {

    static boolean isMainThread() {
        // A thread with no Looper gets null here and so counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static void assertMainThread() {
        if (!isMainThread()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }
}
