// Stand-in for the maker's ad SDK client parameters: the buy channel facts of the install.
package com.evrotia.commerce.ad.params;

public class ClientParams {

    private final String mBuyChannel;
    private final long mInstallTime;
    private final boolean mBuyUser;
    private String mUseFrom;

    public ClientParams(String buyChannel, long installTime, boolean buyUser) {
        mBuyChannel = buyChannel;
        mInstallTime = installTime;
        mBuyUser = buyUser;
    }

    public void setUseFrom(String useFrom) {
        mUseFrom = useFrom;
    }
}
