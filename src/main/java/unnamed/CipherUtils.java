package unnamed;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES decryption of a stored configuration file with the key its reader gives.
 */
public final class CipherUtils {

    private CipherUtils() {
    }

    public static String decrypt(byte[] data, String key) throws InvalidKeyException, InvalidKeySpecException,
            NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(EncryptionAlgorithm.DES.name());
        Cipher cipher = Cipher.getInstance(EncryptionAlgorithm.DES.name());
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes(Charset.forName("UTF-8")))));
        return new String(cipher.doFinal(data), Charset.forName("UTF-8"));
    }
}
