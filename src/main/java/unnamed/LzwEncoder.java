package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes an indexed-color pixel buffer as a GIF image data block: the initial code size byte, LZW
 * data in length-prefixed sub-blocks, then a zero terminator.
 */
class LzwEncoder {
    /**
     * Lempel-Ziv compression of GIF image data, based on 'compress'.
     * General DEFINEs
     */

    static final int BITS = 12;

    /**
     * Prime table size; with at most 4096 codes the table never fills past about 80%, so
     * open-addressing probes always find an empty slot.
     */
    static final int HSIZE = 5003; // 80% occupancy

    // GIF Image compression - modified 'compress'
    int n_bits; // number of bits/code

    int maxbits = BITS; // user settable max # bits/code

    int maxcode;

    // should NEVER generate this code
    int maxmaxcode = 1 << BITS;

    /**
     * Each slot holds the key (c << maxbits) + prefix of a stored string, or -1 when empty.
     */
    int[] htab = new int[HSIZE];

    /**
     * Code assigned to the string whose key sits in the same slot of htab.
     */
    int[] codetab = new int[HSIZE];

    int hsize = HSIZE; // for dynamic table sizing

    int free_ent = 0; // first unused entry

    // block compression parameters -- after all codes are used up,
    // start over.
    boolean clear_flg = false;

    // Algorithm: use open addressing double hashing (no chaining) on the
    // prefix code / next character combination, with a relatively-prime
    // secondary probe. The first probe uses a fast exclusive-or
    // manipulation. Once the table fills, the code table is cleared, the
    // variable-length output codes are re-sized, and a special CLEAR code
    // is generated for the decompressor.
    int g_init_bits;

    int ClearCode;

    int EOFCode;

    // Bit accumulator for codes not yet written out as whole bytes.
    int cur_accum = 0;

    int cur_bits = 0;

    /**
     * masks[n] keeps the low n bits, so cur_accum drops bits already written before a new code is
     * merged in.
     */
    int masks[] = { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF,
            0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };

    // Number of characters so far in this 'packet'
    int a_count;

    // Define the storage for the packet accumulator
    byte[] accum = new byte[256];

    private int Width, Height;

    private byte[] pixels;

    private int initCodeSize;

    private int remaining;

    private int curPixel;

    // Add a character to the end of the current packet, and if it is 254
    // characters, flush the packet to the stream.
    void char_out(byte c, OutputStream outs) throws IOException {
        // Sub-blocks hold at most 255 data bytes, so flushing at 254 keeps every block within the
        // one-byte length prefix.
        accum[a_count++] = c;
        if (a_count >= 254)
            flush_char(outs);
    }

    // table clear for block compress
    void cl_block(OutputStream outs) throws IOException {
        cl_hash(hsize);
        // Codes below ClearCode are single pixels, and ClearCode and EOFCode are reserved, so new
        // entries restart just above them.
        free_ent = ClearCode + 2;
        clear_flg = true;

        output(ClearCode, outs);
    }

    // Clear out the hash table
    void cl_hash(int hsize) {
        for (int i = 0; i < hsize; ++i)
            htab[i] = -1;
    }

    LzwEncoder(int width, int height, byte[] pixels, int color_depth) {
        Width = width;
        Height = height;
        this.pixels = pixels;
        // GIF requires a minimum code size of at least 2, even for 1-bit images.
        initCodeSize = Math.max(2, color_depth);
    }

    // Flush the packet to the stream, and reset the accumulator
    void flush_char(OutputStream outs) throws IOException {
        // An empty packet is not written, because a zero length byte would read as the block
        // terminator.
        if (a_count > 0) {
            outs.write(a_count);
            outs.write(accum, 0, a_count);
            a_count = 0;
        }
    }

    final int MAXCODE(int n_bits) {
        return (1 << n_bits) - 1;
    }

    // Return the next pixel from the image, or -1 when none are left
    private int nextPixel() {
        if (remaining == 0)
            return -1;

        --remaining;

        byte pix = pixels[curPixel++];

        return pix & 0xff;
    }

    // Pack the given n_bits-wide code into the accumulator, grow the code
    // size when needed, and flush everything once EOFCode is written.
    void output(int code, OutputStream outs) throws IOException {
        // Leaves only the cur_bits bits still pending, dropping the bytes already emitted by the
        // shift below.
        cur_accum &= masks[cur_bits];

        if (cur_bits > 0)
            cur_accum |= (code << cur_bits);
        else
            cur_accum = code;

        // The code is written with the width in force before any widening below, matching what the
        // decoder expects.
        cur_bits += n_bits;

        while (cur_bits >= 8) {
            char_out((byte) (cur_accum & 0xff), outs);
            cur_accum >>= 8;
            cur_bits -= 8;
        }

        // If the next entry is going to be too big for the code size,
        // then increase it, if possible.
        if (free_ent > maxcode || clear_flg) {
            if (clear_flg) {
                maxcode = MAXCODE(n_bits = g_init_bits);
                clear_flg = false;
            } else {
                ++n_bits;
                // At the 12-bit limit maxcode becomes 4096, which free_ent never exceeds, so the
                // width stays at 12.
                if (n_bits == maxbits)
                    maxcode = maxmaxcode;
                else
                    maxcode = MAXCODE(n_bits);
            }
        }

        if (code == EOFCode) {
            // At EOF, write the rest of the buffer.
            while (cur_bits > 0) {
                char_out((byte) (cur_accum & 0xff), outs);
                cur_accum >>= 8;
                cur_bits -= 8;
            }

            flush_char(outs);
        }
    }

    void encode(int init_bits, OutputStream outs) throws IOException {
        int fcode;
        int i;
        int c;
        int ent;
        int disp;
        int hsize_reg;
        int hshift;

        // Set up the globals: g_init_bits - initial number of bits
        g_init_bits = init_bits;

        // Set up the necessary values
        clear_flg = false;
        n_bits = g_init_bits;
        maxcode = MAXCODE(n_bits);

        // For init_bits 9 (8-bit pixels) ClearCode is 256 and EOFCode 257, as the GIF format fixes
        // them.
        ClearCode = 1 << (init_bits - 1);
        EOFCode = ClearCode + 1;
        free_ent = ClearCode + 2;

        a_count = 0; // clear packet

        ent = nextPixel();

        hshift = 0;
        // For hsize 5003 the loop runs 4 times (5003→80048), so hshift is 4 and c << 4 ^ ent stays
        // within the table range.
        for (fcode = hsize; fcode < 65536; fcode *= 2)
            ++hshift;
        hshift = 8 - hshift;

        hsize_reg = hsize;
        cl_hash(hsize_reg); // clear hash table

        // The stream starts with a clear code so the decoder resets its table before the first
        // data code.
        output(ClearCode, outs);

        outer_loop: while ((c = nextPixel()) != -1) {
            // Unique key for prefix code ent followed by pixel c; ent is below 4096, so it fits
            // under c << 12.
            fcode = (c << maxbits) + ent;
            i = (c << hshift) ^ ent; // xor hashing

            if (htab[i] == fcode) {
                ent = codetab[i];
                continue;
            } else if (htab[i] >= 0) // non-empty slot
            {
                // Secondary probe step; hsize is prime, so any nonzero step visits every slot
                // before repeating.
                disp = hsize_reg - i; // secondary hash
                if (i == 0)
                    disp = 1;
                do {
                    if ((i -= disp) < 0)
                        i += hsize_reg;

                    if (htab[i] == fcode) {
                        ent = codetab[i];
                        continue outer_loop;
                    }
                } while (htab[i] >= 0);
            }
            // The longest match is ent; emit it and start a new string at the current pixel.
            output(ent, outs);
            ent = c;
            // Once all 4096 codes are used the table is reset and a clear code is sent instead of
            // adding an entry.
            if (free_ent < maxmaxcode) {
                codetab[i] = free_ent++; // code -> hashtable
                htab[i] = fcode;
            } else
                cl_block(outs);
        }
        // Put out the final code.
        output(ent, outs);
        output(EOFCode, outs);
    }

    void writeHeader(OutputStream bs) throws IOException {

        // Write "initial code size" byte
        bs.write(initCodeSize);

        // Compress and write the pixel data
        remaining = Width * Height; // reset navigation variables
        curPixel = 0;

        // Codes start one bit wider than the minimum code size so ClearCode and EOFCode fit.
        encode(initCodeSize + 1, bs);

        // Write block terminator
        bs.write(0);
    }
}
