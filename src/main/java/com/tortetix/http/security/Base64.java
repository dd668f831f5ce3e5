package com.tortetix.http.security;

/** URL-safe Base64 without padding or line breaks. */
public class Base64 {

    public static String encodeBase64URLSafeString(byte[] data) {
        // Without padding, 5 bytes give 7 characters instead of 8 ending in '='.
        return android.util.Base64.encodeToString(data,
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }
}
