// Stand-in for the maker's ad SDK image cache: the cache key of an image URL (its MD5 in hex).
package com.evrotia.commerce.ad.manager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdImageManager {

    public static String getImageCacheKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        }
    }
}
