package com.evrotia.commerce.tokencoin.integralwall;

/**
 * Receives the app ads that the coin wall preloads for a position.
 */
public interface IAppAdsDataListener {
}
