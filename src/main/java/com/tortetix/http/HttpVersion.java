/*
 * Holds the networking framework's build version as one public string constant.
 */
package com.tortetix.http;

/**
 * 网络请求框架版本号
 *
 */
public class HttpVersion {

    public static final String BUILD = "1.2.0";
}
