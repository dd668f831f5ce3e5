package unnamed;

/**
 * Display and state model for one network row in the list. Defaults: securityLevel 3, signalLevel
 * -1 (unset), state 2.
 */
public class WifiExpertItem {

    private int securityLevel = 3;
    private int signalLevel = -1;
    private String ssid;
    private float score;
    private String bssid;
    private String password;
    private int state = 2;
    private boolean hasSpy = false;
    private boolean hidden = false;
    private boolean ssidCustomized = false;

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean hasSpy() {
        return hasSpy;
    }

    public void setHasSpy(boolean hasSpy) {
        this.hasSpy = hasSpy;
    }

    /**
     * Marks the name as user-supplied, unlike setSsid.
     */
    public void setCustomSsid(String ssid) {
        this.ssidCustomized = true;
        this.ssid = ssid;
    }

    public boolean isSsidCustomized() {
        return this.ssidCustomized;
    }

    public String getDisplayName() {
        return ssid;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Two items are equal when their SSIDs match, otherwise it falls back to identity. An item
     * whose SSID is null is equal only to itself. hashCode follows this equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof WifiExpertItem) {
                WifiExpertItem item = (WifiExpertItem) obj;
                final String objSsid = item.getSsid();
                final String mySsid = getSsid();
                if (mySsid != null && mySsid.equals(objSsid)) {
                    return true;
                }
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return ssid != null ? ssid.hashCode() : super.hashCode();
    }
}
