/*
 * Loads an API key and secret from an encrypted raw resource named vpn_config and keeps them in a
 * static two-slot array. init checks the context and calls loadConfig. loadConfig reads the whole
 * resource, decrypts it to JSON with CipherUtils, and copies out the two values. getApiKey and
 * getApiSecret return those values, or null before init has run. A missing resource or malformed
 * JSON becomes an IllegalArgumentException, while cipher exceptions are only printed.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VpnConfig {

    /**
     * Slot 0 holds the key and slot 1 the secret. Both stay null until loadConfig assigns them,
     * and a later init overwrites them.
     */
    private static String[] credentials = new String[2];

    public static String getApiKey() {
        return credentials[0];
    }

    public static String getApiSecret() {
        return credentials[1];
    }


    public static void init(Context context) {
        // A null context is rejected up front because loadConfig needs its resources and package
        // name.
        if (context == null) {
            throw new IllegalArgumentException("the context have not init");
        }
        loadConfig(context);
    }

    private static void loadConfig(Context context) {
        try {
            // getIdentifier returns 0 when no such raw resource exists. openRawResource then
            // throws Resources.NotFoundException, which the outer catch turns into
            // IllegalArgumentException.
            int id = context.getResources().getIdentifier("vpn_config", "raw", context.getPackageName());
            byte[] bytes = readBytes(context.getResources().openRawResource(id));
            String configJson = null;
            try {
                // Decrypts the bytes with a fixed key string. Each cipher exception below is
                // printed and not rethrown, which leaves configJson null for the parse that
                // follows.
                configJson = CipherUtils.decrypt(bytes, "CONFIG_KEY_PLACEHOLDER");
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = new JSONObject(configJson);
            // optString returns an empty string instead of throwing when a key is absent, so a
            // config missing either value still loads.
            credentials[0] = jsonObject.optString("vpn_api_key");
            credentials[1] = jsonObject.optString("vpn_api_secret");
        } catch (Resources.NotFoundException e) {
            throw new IllegalArgumentException("Need to add config.json in res/raw");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage() + " check your res/raw/config.json ");
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks, then closes both streams in finally. An
     * IOException makes the method return null, and the caller passes that null on to decrypt.
     */
    private static byte[] readBytes(InputStream inputStream) {
        byte[] result = null;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            int length = 0;
            byteArrayOutputStream = new ByteArrayOutputStream();
            // read returns -1 only at end of stream, so each chunk is copied by its actual length,
            // including a short final chunk.
            while ((length = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            byteArrayOutputStream.flush();
            result = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            // a read failure yields null
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

}
