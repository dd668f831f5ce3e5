package com.tortetix.http.report.commom;

import android.content.Context;

import com.tortetix.http.common.DeviceBuilder;
import com.tortetix.http.security.Base64;

import java.nio.charset.Charset;

/** This device's facts as URL-safe Base64 JSON, for the report upload. */
public class DeviceBase64 {

    public static String base64(Context context) {
        try {
            return Base64.encodeBase64URLSafeString(
                    DeviceBuilder.build(context, null).toString().getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            // Any failure while building gives "" rather than throwing.
            return "";
        }
    }
}
