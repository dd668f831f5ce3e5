package com.evrotia.commerce.tokencoin.dyload;

/**
 * <br>功能简述:子资源常量
 * <br>功能详细描述:子包相关的类名等，主要用来反射
 */
public class TokenCoinPluginConst {
    /**
     * Switches the package-name suffix: false gives "com.evrotia.commerce.tokencoinapk", true
     * gives the name without "apk".
     */
    public static final boolean FOR_CHARGE_LOCKER = false;
    /** 子包包名 ***/
    public static final String PKG_NAME = "com.evrotia.commerce.tokencoin" + (FOR_CHARGE_LOCKER ? "" : "apk");
    /** 积分墙发送的广播类 ***/
    public static final String INTEGRAL_BROADCAST_RECEIVER = "com.evrotia.commerce.tokencoin.util.IntegralBroadCastReceiver";
    /**
     * Nested class name built with '$' so it can be found by reflection.
     */
    public static final String INTEGRAL_BROADCAST_RECEIVER_PROCESS2 = INTEGRAL_BROADCAST_RECEIVER + "$IntegralBroadCastReceverProcess2";


    public static final String TOKENCOIN_PROVIDER = "com.evrotia.commerce.tokencoin.database.TokenCoinProvider";
}
