package com.go.news.engine.abtest;

/** Debug switches of the A/B test: by default users are drawn automatically and none is forced into the test. */
public class DebugSwitchList {

    /**
     * Static and not final, so debug code can change both at run time.
     */
    public static String sABTest_USER_TYPE = ABTest.AUTO_USER;

    public static boolean sABTest_swicth = false;
}
