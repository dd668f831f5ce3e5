// Stand-in for the maker's plug-in host proxy activity: a plain Activity (no plug-in is installed to forward to).
package com.evrotia.commerce.dyload.core.proxy.activity;

import android.app.Activity;

public class BaseProxyActivity extends Activity {
}
