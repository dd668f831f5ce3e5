package unnamed;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

/**
 * Posted when an ad module has loaded for a request code.
 */
public class AdModuleEvent {
    private int requestCode;
    private int offset;
    private AdModuleInfoBean adBean;

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setAdBean(AdModuleInfoBean adBean) {
        this.adBean = adBean;
    }

    /**
     * Returns the request code, so setRequestCode is what sets the module id read here.
     */
    public int getModuleId() {
        return requestCode;
    }

    public AdModuleInfoBean getModuleInfo() {
        return adBean;
    }
}
