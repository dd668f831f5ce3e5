/*
 * Holds the state of a scan: frame counts, size, limits, a value array and a list of entries. Only
 * count and position are public, and both start at zero.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ScanState {
    StateEntry owner;
    int frameCount, startFrame;
    boolean looping;
    int index;
    int offset;
    int width, height;
    int limit;
    int[] values = null;
    int position = 0;
    int count = 0;
    List<StateEntry> entries = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public int getPosition() {
        return position;
    }
}
