// Stand-in for the maker's plug-in host proxy fragment activity: a plain FragmentActivity (no plug-in is installed to forward to).
package com.evrotia.commerce.dyload.core.proxy.activity;

import android.support.v4.app.FragmentActivity;

public class BaseProxyFragmentActivity extends FragmentActivity {
}
