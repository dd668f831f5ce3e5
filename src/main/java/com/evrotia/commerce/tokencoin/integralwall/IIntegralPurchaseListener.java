package com.evrotia.commerce.tokencoin.integralwall;

/**
 * Receives the outcome of buying a commodity with coins.
 */
public interface IIntegralPurchaseListener {
}
