/*
 * Reads UTF-8 text lines from an input stream through its own byte buffer and returns each line
 * without its trailing LF or CRLF. readLine first scans the bytes already buffered. When it finds
 * no LF, it copies the partial line into a growing byte stream and refills the buffer until an LF
 * arrives. fillBuf is the only method that reads the stream, and it throws EOFException at end of
 * input, which readLine passes on to its caller. readLine and close both synchronize on the
 * stream, and close drops the buffer so that later reads fail.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

class LineReader implements Closeable {

    private final InputStream input;
    private final Charset charset;
    private byte[] buf;
    private int readPos;
    private int limit;

    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    /**
     * Throws NullPointerException for a null stream or charset, and rejects any charset not equal
     * to Charsets2.UTF_8. The capacity sets the buffer size; the two-argument constructor uses
     * 8192.
     */
    public LineReader(InputStream input, int capacity, Charset charset) {
        if ((input == null) || (charset == null)) {
            throw new NullPointerException();
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        // Limiting input to UTF-8 is what makes the byte-level search for '\n' and '\r' safe,
        // because those byte values never occur inside a multi-byte UTF-8 sequence.
        if (!charset.equals(Charsets2.UTF_8)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.input = input;
        this.charset = charset;
        buf = new byte[capacity];
    }

    @Override
    public void close() throws IOException {
        // The null buffer marks the reader as closed, so a second close does nothing and the
        // stream is closed only once.
        synchronized (input) {
            if (buf != null) {
                buf = null;
                input.close();
            }
        }
    }

    public String readLine() throws IOException {
        synchronized (input) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }
            // When readPos has reached limit, every buffered byte has already been returned, so
            // the buffer is refilled before scanning. An EOFException thrown by this refill leaves
            // limit unchanged.
            if (readPos >= limit) {
                fillBuf();
            }
            for (int i = readPos; i != limit; ++i) {
                if (buf[i] == '\n') {
                    // drop a CR that directly precedes the LF
                    int end = i;
                    // The i != readPos check keeps the CR look-back inside the current line.
                    // Example: with buffer "ab\r\n" and readPos 0, the LF is found at index 3, end
                    // becomes 2, "ab" is returned, and readPos moves to 4.
                    if ((i != readPos) && (buf[i - 1] == '\r')) {
                        end = i - 1;
                    }
                    String str = new String(buf, readPos, end - readPos, charset.name());
                    readPos = i + 1;
                    return str;
                }
            }
            // The stream is sized for the bytes left plus 80. Inside this subclass, buf and count
            // are ByteArrayOutputStream's own fields, not the reader's buffer. toString strips one
            // trailing CR from the collected bytes, which also covers a CR that ended one fill
            // when the LF starts the next. UnsupportedEncodingException becomes an AssertionError
            // because the name comes from an existing Charset.
            ByteArrayOutputStream out = new ByteArrayOutputStream(
                    (limit - readPos) + 80) {
                @Override
                public String toString() {
                    int length = (count > 0) && (buf[count - 1] == '\r')
                            ? (count - 1) : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };
            while (true) {
                // Saves the unterminated tail before fillBuf overwrites the buffer from index 0.
                out.write(buf, readPos, limit - readPos);
                // marks end of input in case fillBuf throws
                limit = -1;
                fillBuf();

                for (int i = readPos; i != limit; ++i) {
                    if (buf[i] == '\n') {
                        // When the LF is the first byte of a fill, nothing more is written, and
                        // the line is just what was collected before the refill.
                        if (i != readPos) {
                            // have bytes before new line
                            out.write(buf, readPos, i - readPos);
                        }
                        readPos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    /**
     * This becomes true only after a refill inside readLine's continuation loop has thrown,
     * because a successful refill overwrites limit with the byte count.
     */
    public boolean isEndOfInput() {
        return limit == -1;
    }

    private void fillBuf() throws IOException {
        int result = input.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        readPos = 0;
        limit = result;
    }
}
