/*
 * Holds a list of ad containers and module info for a fixed time window that starts when the
 * object is built; subclasses decide how getAds exposes the list. Validity is worked out again
 * from the clock on every call, so getAdCount and getValidAds can give different answers on two
 * calls made a moment apart.
 */
package unnamed;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

public abstract class AdCache2 {
    /** 广告是否可缓存 */
    private boolean cacheable;
    /** 广告数据 */
    private ArrayList<AdContainer> ads = new ArrayList<>();
    /** 加载广告时间 */
    private long loadTime;
    /** 缓存时长（毫秒） */
    private long cacheDuration;
    /** 广告模块信息 */
    private AdModuleInfoBean moduleInfo;

    public AdCache2(boolean cacheable, long cacheDuration) {
        this.cacheable = cacheable;
        this.cacheDuration = cacheDuration;
        // setAds never updates loadTime, so the window is counted from construction. Example: with
        // a duration of 60000 built at time T, the cache is valid up to T+59999 and expired from
        // T+60000; a duration of zero or less is never valid.
        loadTime = System.currentTimeMillis();
    }

    public abstract ArrayList<AdContainer> getAds();

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isValid() {
        return (System.currentTimeMillis() - loadTime) < cacheDuration;
    }

    public int getAdCount() {
        return isValid() ? ads.size() : 0;
    }

    public ArrayList<AdContainer> getValidAds() {
        return isValid() ? ads : null;
    }

    public void setAds(ArrayList<AdContainer> ads) {
        this.ads = ads;
    }

    public AdModuleInfoBean getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(AdModuleInfoBean moduleInfo) {
        this.moduleInfo = moduleInfo;
    }
}
