/*
 * Signs a request by joining its method, path, query string, content type, user and payload with
 * newlines. That text goes with the channel key to the hmacSha256 helper, and the resulting bytes
 * are returned as URL-safe Base64.
 */
package unnamed;

import com.tortetix.http.ServicesLog;
import com.tortetix.http.security.Base64;
import com.tortetix.http.security.HmacUtil;

public class RequestSigner {

    private static String hmacBase64(String key, String message) {
        byte[] hmac = HmacUtil.hmacSha256(key, message);
        String signature = Base64.encodeBase64URLSafeString(hmac);
        ServicesLog.d("signature:" + signature);
        return signature;
    }

    public static String buildSignature(String httpMethod, String queryPath, String channelAuthKey, String queryString, String payloadContent, String channel, String exType) {
        ServicesLog.d("queryUri : " +queryPath);
        // Only a mask is logged in place of the key; the other inputs are logged as given.
        ServicesLog.d("secret : ***");
        ServicesLog.d("queryString : " +queryString);
        ServicesLog.d("contentType : " +exType);
        ServicesLog.d("user : " +channel);
        ServicesLog.d("payload : " +payloadContent);
        StringBuilder signString = new StringBuilder();

        // The field order and the absence of a trailing newline must match whatever checks the
        // signature; a null part appears as the text "null".
        signString.append(httpMethod);
        signString.append('\n');
        signString.append(queryPath);
        signString.append('\n');
        signString.append(queryString);
        signString.append('\n');
        signString.append(exType);
        signString.append('\n');
        signString.append(channel);
        signString.append('\n');
        signString.append(payloadContent);

        String secret = channelAuthKey;
        String data = signString.toString();

        return hmacBase64(secret, data);
    }
}
