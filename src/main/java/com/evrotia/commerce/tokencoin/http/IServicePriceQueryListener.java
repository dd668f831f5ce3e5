package com.evrotia.commerce.tokencoin.http;

/**
 * Receives the prices of the services that a price query asked for.
 */
public interface IServicePriceQueryListener {
}
