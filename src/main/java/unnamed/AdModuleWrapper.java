/*
 * Read-only view over an AdModuleData that forwards each getter to it on every call, so an info
 * bean set later on the data is visible here.
 */
package unnamed;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

public class AdModuleWrapper {

    private AdModuleData data;

    public AdModuleWrapper(AdModuleData data) {
        this.data = data;
    }

    public ArrayList<AdContainer> getModules() {
        return data.getModules();
    }

    public AdModuleInfoBean getAdModuleInfo() {
        return data.getAdModuleInfo();
    }

    public int getType() {
        return data.getType();
    }

}
