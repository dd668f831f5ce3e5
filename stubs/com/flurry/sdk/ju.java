// Stand-in for the Flurry SDK's serializer interface (reads and writes one value of a stream).
package com.flurry.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ju {
    Object a(InputStream is) throws IOException;

    void a(OutputStream os, Object o) throws IOException;
}
