// Stand-in for the maker's ad SDK ad context: the context a request is made with, and the activity that ads may use.
package com.evrotia.commerce.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class SdkAdContext extends ContextWrapper {

    private final Activity mActivity;

    public SdkAdContext(Context base, Activity activity) {
        super(base);
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public boolean needPassActivity2FbNativeAd() {
        return true;
    }
}
