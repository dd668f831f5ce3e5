package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * NetBIOS node status lookup (UDP 137) of one LAN address: the first and the next name the host
 * registers.
 */
public class HostNameResolver {
    private String firstName;
    private String nextName;

    /**
     * Returns null when the host does not answer, reports no names or the socket fails. An address
     * that cannot be resolved throws UnknownHostException instead.
     */
    public static HostNameResolver resolve(String address) throws UnknownHostException {
        // A new array is all zeros, so only the nonzero bytes of the query are set below.
        byte[] query = new byte[50];
        query[0] = 0x13;
        query[1] = 0x37;
        query[5] = 1;
        query[12] = 0x20;
        query[13] = 'C';
        query[14] = 'K';
        for (int i = 15; i < 45; i++) {
            query[i] = 'A';
        }
        query[47] = 0x21;
        query[49] = 1;
        InetAddress host = InetAddress.getByName(address);
        byte[] buf = new byte[1024];
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // With a one-second timeout, a silent host makes receive throw SocketTimeoutException,
            // an IOException, which yields null.
            socket.setSoTimeout(1000);
            socket.send(new DatagramPacket(query, query.length, host, 137));
            DatagramPacket reply = new DatagramPacket(buf, buf.length);
            socket.receive(reply);
            // Byte 56 holds the name count. A reply of 56 bytes or fewer counts as having no
            // names.
            int count = reply.getLength() > 56 ? buf[56] & 0xff : 0;
            if (count == 0) {
                return null;
            }
            HostNameResolver result = new HostNameResolver();
            // Each name is 15 ASCII bytes taken as they are, with no trimming of padding.
            result.firstName = new String(buf, 57, 15, "US-ASCII");
            // Entries are 18 bytes apart, so the second name spans bytes 75 to 89 and needs a
            // reply of at least 90 bytes.
            if (count > 1 && reply.getLength() >= 57 + 18 + 15) {
                result.nextName = new String(buf, 57 + 18, 15, "US-ASCII");
            }
            return result;
        } catch (IOException e) {
            return null;
        } finally {
            // Closed on every path, including the early null returns.
            if (socket != null) {
                socket.close();
            }
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public String getNextName() {
        return nextName;
    }
}
