package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Reader of res/raw/vpn_config, the file in which the maker hides the VPN API key and secret. It
 * decodes nothing: the project writes no decoder for what the code hides, so every call throws an
 * exception that VpnConfig catches, and the VPN requests go out with an empty key and secret.
 */
public final class CipherUtils {

    private CipherUtils() {
    }

    /**
     * The declared exceptions let callers catch the usual javax.crypto failures in one place.
     */
    public static String decrypt(byte[] data, String key) throws InvalidKeyException, InvalidKeySpecException,
            NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        // Always throws, for any input including null; no value is ever returned, so callers only
        // take the exception path.
        throw new InvalidKeyException("the hidden VPN credentials are not decoded here");
    }
}
