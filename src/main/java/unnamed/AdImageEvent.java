package unnamed;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

/**
 * Posted when the images of a loaded ad module have been downloaded.
 */
public class AdImageEvent {
    /**
     * Each field is set one by one by the poster before it posts.
     */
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
}
