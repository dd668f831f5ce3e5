package com.evrotia.commerce.tokencoin.integralwall;

/**
 * What the coin wall reports about the user's awards.
 */
public interface IAwardInfo {
}
