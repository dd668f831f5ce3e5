package com.tortetix.http.security;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** HMAC-SHA256 over UTF-8 text; without a usable key the signature is empty and the server refuses it. */
public class HmacUtil {

    public static byte[] hmacSha256(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // Any exception, a null key or message included, gives an empty array instead of being
            // thrown.
            mac.init(new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "HmacSHA256"));
            return mac.doFinal(message.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
