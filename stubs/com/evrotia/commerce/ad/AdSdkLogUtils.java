// Stand-in for the maker's ad SDK log helper: describes the stand-in's failure codes.
package com.evrotia.commerce.ad;

public class AdSdkLogUtils {

    static final int FAIL_BLOCKED = 21;

    public static String getFailStatusDescription(int status) {
        switch (status) {
            case FAIL_BLOCKED:
                return "the ad control interceptor refused the load";
            default:
                return "unknown status " + status;
        }
    }
}
