package unnamed;

/**
 * Reads signed Java bytes and shorts as the unsigned values network headers hold.
 */
class BitUtils {

    static short getUnsignedByte(byte value) {
        // Masking drops the sign extension: (byte) -1 gives 255.
        return (short) (value & 0xFF);
    }

    static int getUnsignedShort(short value) {
        // Same for shorts: (short) -1 gives 65535.
        return value & 0xFFFF;
    }
}
