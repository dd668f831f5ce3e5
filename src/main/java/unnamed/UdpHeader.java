/*
 * Reads a UDP header of four 16-bit fields from a byte buffer, each widened to a non-negative int.
 * Construction consumes 8 bytes from the buffer's current position, so the caller must position
 * the buffer at the UDP header. Afterward, the buffer sits at the payload.
 */
package unnamed;

import java.nio.ByteBuffer;

public class UdpHeader {

    public int sourcePort;
    int destinationPort;

    int length;
    int checksum;

    UdpHeader(ByteBuffer buffer) {
        // Field order must match the wire order: source port, destination port, length, checksum.
        // Each getShort() advances the position by 2 bytes.
        this.sourcePort = BitUtils.getUnsignedShort(buffer.getShort());
        this.destinationPort = BitUtils.getUnsignedShort(buffer.getShort());

        this.length = BitUtils.getUnsignedShort(buffer.getShort());
        this.checksum = BitUtils.getUnsignedShort(buffer.getShort());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UDPHeader{");
        sb.append("mSourcePort=").append(sourcePort);
        sb.append(", mDestinationPort=").append(destinationPort);
        sb.append(", mLength=").append(length);
        sb.append(", mChecksum=").append(checksum);
        sb.append('}');
        return sb.toString();
    }
}
