package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Lets an object feed its own content into a MessageDigest.
 */
public interface DigestUpdater {
  /**
   * Update the message digest object with this object's data.
   * 
   * @param digest the message digest object to update.
   */
  void updateDigest(MessageDigest digest) throws UnsupportedEncodingException;
}
