/*
 * Cache whose getAds returns the stored list while its time window lasts, otherwise null.
 */
package unnamed;

import java.util.ArrayList;

public class SimpleAdCache extends AdCache2 {
    public SimpleAdCache(boolean cacheable, long cacheDuration) {
        super(cacheable, cacheDuration);
    }

    @Override
    public ArrayList<AdContainer> getAds() {
        return getValidAds();
    }
}
