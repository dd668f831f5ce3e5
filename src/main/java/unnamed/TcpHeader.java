package unnamed;

import java.nio.ByteBuffer;

/**
 * A TCP header read from the buffer's current position, which ends after the header and its
 * options.
 */
public class TcpHeader {
    public final int sourcePort;

    TcpHeader(ByteBuffer buffer) {
        int start = buffer.position();
        sourcePort = BitUtils.getUnsignedShort(buffer.getShort(start));
        // Byte 12's high nibble is the header length in 32-bit words: 0x50 gives 5 * 4 = 20 bytes.
        buffer.position(start + ((buffer.get(start + 12) & 0xF0) >> 4) * 4);
    }
}
