// Stand-in for the maker's plug-in host client parameters: the app supplies channel and install facts, the host keeps the buy channel it is told.
package com.evrotia.commerce.dyload.update;

import android.content.Context;

public abstract class AbsClientParams {

    private String mBuyChannel;
    private String mUserFrom;

    public abstract String getCid();

    public abstract String getEntranceId();

    public abstract boolean getIsUpgrade();

    public abstract long getInstalledTime();

    public void setUserFrom(String buyChannel, String userFrom) {
        mBuyChannel = buyChannel;
        mUserFrom = userFrom;
    }

    public String getBuyChannel() {
        return mBuyChannel;
    }

    public String getUserFrom() {
        return mUserFrom;
    }

    /** Days since install, counting the install day as day 1. */
    public int getCDays(Context context) {
        long elapsed = System.currentTimeMillis() - getInstalledTime();
        return (int) (Math.max(0, elapsed) / (24L * 60 * 60 * 1000)) + 1;
    }
}
