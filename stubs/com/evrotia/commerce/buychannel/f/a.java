// Stand-in for the maker's install-channel attribution SDK base info: the organic channel, the upload callback, and a channel the app stored.
package com.evrotia.commerce.buychannel.f;

public class a {

    public final String organicChannel;
    public final b uploadCallback;
    private boolean mUseAppChannel;
    private String mAppChannel;

    public a(String organicChannel, int productId, String cid, b uploadCallback, boolean testServer,
            String adProductKey, String adAccessKey) {
        this.organicChannel = organicChannel;
        this.uploadCallback = uploadCallback;
    }

    /** Whether the channel the app stored (set with a(String)) counts. */
    public void a(boolean useAppChannel) {
        mUseAppChannel = useAppChannel;
    }

    public void a(String appChannel) {
        mAppChannel = appChannel;
    }

    /** The channel the app stored, or null when it does not count. */
    public String b() {
        return mUseAppChannel ? mAppChannel : null;
    }

    public a a() {
        return this;
    }
}
