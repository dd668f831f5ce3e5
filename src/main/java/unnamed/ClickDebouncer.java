package unnamed;

import android.util.SparseArray;

/**
 * Tells whether a click on a view id comes too soon after the last accepted click on that id.
 * Every query returns true for a click to drop.
 */
public class ClickDebouncer {

    private final long interval;
    /**
     * Boxed click times keyed by view id; entries are never removed.
     */
    private final SparseArray<Long> lastClicks = new SparseArray<Long>();

    public ClickDebouncer() {
        this(500L);
    }

    public ClickDebouncer(long interval) {
        this.interval = interval;
    }

    public boolean isFastClick(int id) {
        long now = System.currentTimeMillis();
        Long last = lastClicks.get(id);
        // Rejected clicks do not reset the window. With a 500 ms interval, taps every 300 ms pass
        // at 0, 600 and 1200.
        if (last != null && now - last < interval) {
            return true;
        }
        lastClicks.put(id, now);
        return false;
    }
}
