package unnamed;

import java.nio.ByteBuffer;

/**
 * An IPv4 header read from the buffer's current position, which ends after the header and its
 * options.
 */
public class Ipv4Header {

    public enum TransportProtocol {
        TCP, UDP, Other
    }

    public final int totalLength;
    public final TransportProtocol protocol;

    Ipv4Header(ByteBuffer buffer) {
        int start = buffer.position();
        // Absolute reads leave the position alone. The total length sits at bytes 2 and 3, the
        // protocol number at byte 9.
        totalLength = BitUtils.getUnsignedShort(buffer.getShort(start + 2));
        int number = BitUtils.getUnsignedByte(buffer.get(start + 9));
        // In the IP protocol numbers, 6 is TCP and 17 is UDP.
        protocol = number == 6 ? TransportProtocol.TCP : number == 17 ? TransportProtocol.UDP : TransportProtocol.Other;
        // The low nibble is the header length in 4-byte words: 0x45 gives 20 bytes. Options are
        // skipped too.
        buffer.position(start + (buffer.get(start) & 0x0F) * 4);
    }
}
