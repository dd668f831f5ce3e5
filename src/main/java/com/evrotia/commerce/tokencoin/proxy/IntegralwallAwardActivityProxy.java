/*
 * Fragment-activity proxy relying fully on FixedBaseProxyFragmentActivity's plugin setup.
 */
package com.evrotia.commerce.tokencoin.proxy;

public class IntegralwallAwardActivityProxy extends FixedBaseProxyFragmentActivity {
}
