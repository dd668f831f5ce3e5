package unnamed;

/**
 * Display and state model for one network row in the list. Defaults: signalBars 3, safetyLevel
 * -1 (unset), state 2.
 */
public class WifiExpertItem {

    private int signalBars = 3;
    private int safetyLevel = -1;
    private String ssid;
    private float band;
    private String securityType;
    private String speedText;
    private int state = 2;
    private boolean connected = false;
    private boolean connecting = false;
    private boolean groupHeader = false;

    public int getSignalBars() {
        return signalBars;
    }

    public void setSignalBars(int signalBars) {
        this.signalBars = signalBars;
    }

    public int getSafetyLevel() {
        return safetyLevel;
    }

    public void setSafetyLevel(int safetyLevel) {
        this.safetyLevel = safetyLevel;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Marks the item as a group header with this title, unlike setSsid.
     */
    public void setHeaderTitle(String title) {
        this.groupHeader = true;
        this.ssid = title;
    }

    public boolean isGroupHeader() {
        return this.groupHeader;
    }

    public String getHeaderTitle() {
        return ssid;
    }

    public float getBand() {
        return band;
    }

    public void setBand(float band) {
        this.band = band;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSpeedText() {
        return speedText;
    }

    public void setSpeedText(String speedText) {
        this.speedText = speedText;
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
