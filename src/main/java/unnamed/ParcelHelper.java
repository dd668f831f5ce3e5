package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns an object into bytes that can travel in an Intent extra.
 */
public class ParcelHelper {

    public static byte[] serialize(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Every object reachable from this one must be Serializable. Otherwise writeObject
            // throws an IOException and null is returned.
            out.writeObject(object);
            out.close();
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
