package com.flurry.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps a string that is serialized in modified UTF-8.
 */
public final class UtfString
{
    /**
     * Actual String that is wrapped.
     */
    String value;

    /**
     * Reads and writes a {@link UtfString} in modified UTF-8.
     */
    public static final class StringSerializer implements ju
    {
        @Override
        public final Object a(InputStream is) throws IOException
        {
            if (is == null) {
                return null;
            } else {
                DataInputStream in = new DataInputStream(is)
                {
                    // Leave the underlying stream open.
                    @Override
                    public void close()
                    {
                    }
                };
                UtfString result = new UtfString();
                // Expects the two-byte length prefix that writeUTF emits; a stream ending early
                // throws EOFException.
                result.value = in.readUTF();
                return result;
            }
        }

        @Override
        public final void a(OutputStream os, Object o) throws IOException
        {
            // Anything other than a UtfString throws ClassCastException here, before the null
            // checks.
            UtfString str = (UtfString) o;
            if ((os != null) && (str != null)) {
                DataOutputStream out = new DataOutputStream(os)
                {
                    // Leave the underlying stream open.
                    @Override
                    public void close()
                    {
                    }
                };
                // writeUTF writes a two-byte length before the modified UTF-8 bytes, so an encoded
                // value over 65535 bytes throws UTFDataFormatException, and a null value throws
                // NullPointerException.
                out.writeUTF(str.value);
                // Flush passes through to the caller's stream, which stays open.
                out.flush();
            }
        }
    }
    
    /**
     * Used by the serializer.
     */
    private UtfString() {
    }
    
    /**
     * Wraps the given string.
     */
    public UtfString(String str)
    {
        value = str;
    }
}
