package com.tortetix.http.security;

/** Request signature: HMAC-SHA256 of method, path, query and body joined by newlines, URL-safe Base64. */
public class Signature {

    public static String sign(String method, String path, String secret, String query, String content) {
        // A null path or content becomes an empty line, but query is appended as given. For
        // example, GET, /v1/x, a=1 and null content sign "GET\n/v1/x\na=1\n".
        String data = method + "\n" + (path == null ? "" : path) + "\n" + query + "\n" + (content == null ? "" : content);
        return Base64.encodeBase64URLSafeString(HmacUtil.hmacSha256(secret, data));
    }
}
