package unnamed;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

/**
 * Takes back ad modules once their ads were shown (or failed to show), so the next ad of that
 * entrance is loaded ahead of time. AdManager2 sets it up after the ad SDK.
 */
public class AdManager {
    private static AdManager instance;

    private final AdCache adCache;

    private AdManager(AdCache adCache) {
        this.adCache = adCache;
    }

    /**
     * getInstance returns null until this runs. Calling it again replaces the instance and its
     * cache.
     */
    static void init(AdCache adCache) {
        instance = new AdManager(adCache);
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * A null module is ignored; any other module makes the cache reload that module.
     */
    public void onAdModuleUsed(AdModuleInfoBean moduleInfo) {
        if (moduleInfo != null) {
            adCache.reload(moduleInfo);
        }
    }
}
