package unnamed;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

/**
 * Posted with the ads loaded for an entrance, for the result pages.
 */
public class AdLoadEvent {
    private final int type;
    private final ArrayList<NativeAdItem> modules;
    private final AdModuleInfoBean adModuleInfo;

    /**
     * Keeps the list it is given rather than a copy, so later changes by the sender show through
     * getModules.
     */
    public AdLoadEvent(int type, ArrayList<NativeAdItem> modules, AdModuleInfoBean adModuleInfo) {
        this.type = type;
        this.modules = modules;
        this.adModuleInfo = adModuleInfo;
    }

    public int getType() {
        return type;
    }

    public ArrayList<NativeAdItem> getModules() {
        return modules;
    }

    public AdModuleInfoBean getAdModuleInfo() {
        return adModuleInfo;
    }
}
