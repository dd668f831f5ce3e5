/*
 * Parses an IP packet held in a byte buffer. It reads the IPv4 header first, then a TCP or UDP
 * header, depending on the protocol field. Each header constructor reads from the buffer's current
 * position, so the order matters: after construction, the buffer position sits at the start of the
 * payload. For other protocols, neither transport header is set and both flags stay false.
 */
package unnamed;

import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class Packet {
    public Ipv4Header ipHeader;
    public TcpHeader tcpHeader;
    public UdpHeader udpHeader;
    public ByteBuffer buffer;

    private boolean isTcp;
    private boolean isUdp;

    /**
     * Any UnknownHostException thrown while building the IPv4 header propagates, and no Packet is
     * created.
     */
    public Packet(ByteBuffer buffer) throws UnknownHostException {
        this.ipHeader = new Ipv4Header(buffer);
        if (this.ipHeader.protocol == Ipv4Header.TransportProtocol.TCP) {
            this.tcpHeader = new TcpHeader(buffer);
            isTcp = true;
        } else if (this.ipHeader.protocol == Ipv4Header.TransportProtocol.UDP) {
            this.udpHeader = new UdpHeader(buffer);
            isUdp = true;
        }
        this.buffer = buffer;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Packet{");
        sb.append("mIpv4Header=").append(ipHeader);
        if (isTcp) {
            sb.append(", mTcpHeader=").append(tcpHeader);
        } else if (isUdp) {
            sb.append(", mUdpHeader=").append(udpHeader);
        }
        // Payload size is whatever remains between the position left after header parsing and the
        // buffer limit.
        sb.append(", payloadSize=").append(buffer.limit() - buffer.position());
        sb.append('}');
        return sb.toString();
    }

    public boolean isTcp() {
        return isTcp;
    }

    public boolean isUdp() {
        return isUdp;
    }

}
