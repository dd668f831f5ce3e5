/*
 * Activity proxy that inherits every behaviour of FixedBaseProxyActivity unchanged.
 */
package com.evrotia.commerce.tokencoin.proxy;

public class AwardDownloadActivityProxy extends FixedBaseProxyActivity {
}
