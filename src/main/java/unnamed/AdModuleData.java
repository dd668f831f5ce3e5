/*
 * Holds one ad module group: a type number and list of ad containers fixed at construction, plus
 * an info bean that stays null until setAdModuleInfo is called.
 */
package unnamed;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

public class AdModuleData {
    private int type;
    private ArrayList<AdContainer> modules;

    /**
     * `AdModuleData` related `bean`.
     */
    private AdModuleInfoBean adModuleInfo = null;

    public AdModuleData(int type, ArrayList<AdContainer> modules) {
        this.type = type;
        this.modules = modules;
    }

    /**
     * Returns the stored list itself, so changes made by callers show up in this object.
     */
    public ArrayList<AdContainer> getModules() {
        return modules;
    }

    public int getType() {
        return type;
    }

    public void setAdModuleInfo(AdModuleInfoBean adModuleInfo) {
        this.adModuleInfo = adModuleInfo;
    }

    public AdModuleInfoBean getAdModuleInfo() {
        return adModuleInfo;
    }

}
