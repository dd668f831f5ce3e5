package com.evrotia.commerce.tokencoin.integralwall;

import com.evrotia.commerce.tokencoin.databean.CommodityInfo;

/**
 * Callbacks of the coin wall's award screens: a commodity taken or opened, and the feedback entry.
 */
public abstract class AwardListener {

    /** Where on the award screens the commodity was chosen. */
    public enum From {
        STORE, AWARD
    }

    /**
     * Called when the user takes the commodity; from tells which screen it was chosen on.
     */
    public abstract void onGetCommodity(int type, CommodityInfo commodityInfo, From from);

    /**
     * Called to open the commodity; from as for onGetCommodity.
     */
    public abstract void onGoToCommodity(int type, CommodityInfo commodityInfo, From from);

    public abstract void onClickFeedback();
}
