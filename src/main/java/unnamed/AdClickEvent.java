package unnamed;

/**
 * Posted when an ad is clicked: its source, module id and entrance (request code), or, from the
 * news list, the clicked ad object.
 */
public class AdClickEvent {
    private int adSource;
    private int moduleId;
    private int adPosition;
    private int offset;
    private Object adObject;

    public AdClickEvent() {
    }

    public AdClickEvent(int adSource, int moduleId, int adPosition) {
        this.adSource = adSource;
        this.moduleId = moduleId;
        this.adPosition = adPosition;
    }

    public int getAdSource() {
        return adSource;
    }

    public int getModuleId() {
        return moduleId;
    }

    public int getAdPosition() {
        return adPosition;
    }

    /** The entrance the click came from, as the news list names it. */
    public int getAdId() {
        return adPosition;
    }

    public Object getAdKey() {
        return adObject;
    }

    public void setRequestCode(int requestCode) {
        this.adPosition = requestCode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setAdObject(Object adObject) {
        this.adObject = adObject;
    }

    public void setNativeAd(Object nativeAd) {
        this.adObject = nativeAd;
    }
}
