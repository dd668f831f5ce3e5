/*
 * Activity proxy using FixedBaseProxyActivity's plugin class-loader setup as is.
 */
package com.evrotia.commerce.tokencoin.proxy;

public class IntegralDetailActivityProxy extends FixedBaseProxyActivity {
}
