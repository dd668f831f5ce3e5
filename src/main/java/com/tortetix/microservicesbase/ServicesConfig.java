/*
 * Loads the app's public key, secret and a third key once from the raw JSON resource
 * micro_services_config, and exposes the first two plus a fixed auth header name through static
 * getters. The key getters return null until init has succeeded, because the array is filled only
 * there. A missing resource or malformed JSON becomes IllegalArgumentException, and since
 * initialized is set only after the keys are stored, a failed init is tried again on the next
 * call.
 */
package com.tortetix.microservicesbase;

import android.content.Context;
import android.content.res.Resources;

import com.tortetix.http.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicesConfig {

    /**
     * Slot 0 public key, 1 secret, 2 the AES key field; a field absent from the JSON is stored as
     * an empty string because optString returns that.
     */
    private static String[] keys = new String[3];

    private static boolean initialized = false;

    public static String getAuthHeaderName() {
        return "X-Auth-Token";
    }

    public static String getAppPublicKey() {
        return keys[0];
    }

    public static String getAppSecret() {
        return keys[1];
    }

    public static void init(Context context) {
        if (!initialized) {

            HttpClient.init(context);
            if (context == null) {
                throw new IllegalArgumentException("the context have not init");
            }

            Resources resources = context.getResources();
            try {
                // getIdentifier returns 0 when no such raw resource exists; openRawResource then
                // throws Resources.NotFoundException, which the catch below turns into
                // IllegalArgumentException.
                int id = resources.getIdentifier("micro_services_config", "raw", context.getPackageName());
                InputStream in = context.getResources().openRawResource(id);
                // readStream returns an empty string on a read error, and parsing that throws
                // JSONException, so read errors also end as the JSON-related
                // IllegalArgumentException.
                String jsonString = readStream(in);
                JSONObject config = new JSONObject(jsonString);
                keys[0] = config.optString("gomo_app_public_key");
                keys[1] = config.optString("gomo_app_secret");
                keys[2] = config.optString("gomo_app_aes_key");

                initialized = true;
            } catch (Resources.NotFoundException e) {
                throw new IllegalArgumentException("Need to add micro_services_config.json in res/raw");
            } catch (JSONException e) {
                throw new IllegalArgumentException(e.getMessage() + " check your res/raw/micro_services_config.json ");
            }
        }
    }

    /**
     * read input stream
     */
    private static String readStream(InputStream is) {
        ByteArrayOutputStream bo = null;
        String result;
        try {
            byte[] buff = new byte[1024];
            int i = 0;
            bo = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1; toString then decodes the
            // collected bytes with the platform default charset.
            while ((i = is.read(buff)) != -1) {
                bo.write(buff, 0, i);
            }
            bo.flush();
            result = bo.toString();
        } catch (IOException e) {
            return "";
        } finally {
            // Both streams are closed on every path, and close failures are ignored so they cannot
            // replace the result or the empty-string fallback.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {

            }
            try {
                if (bo != null) {
                    bo.close();
                }
            } catch (IOException e) {

            }
        }
        return result;
    }
}
