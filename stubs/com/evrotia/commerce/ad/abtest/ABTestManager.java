// Stand-in for the maker's ad SDK A/B test manager: no test is configured, so no user falls in it and no test ad unit exists.
package com.evrotia.commerce.ad.abtest;

import android.content.Context;

public class ABTestManager {

    private static ABTestManager sInstance;

    public static synchronized ABTestManager a(Context context) {
        if (sInstance == null) {
            sInstance = new ABTestManager();
        }
        return sInstance;
    }

    /** The share of users in the test, from 0 to 1. */
    public double a() {
        return 0;
    }

    /** The test ad unit for the given ad kind, or null. */
    public String a(int kind) {
        return null;
    }
}
