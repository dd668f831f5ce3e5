package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** A successful HTTP response; its body is read from the open connection. */
public class HttpResponse {
    private final Body body;

    HttpResponse(HttpURLConnection connection) {
        body = new Body(connection);
    }

    public Body body() {
        return body;
    }

    public static class Body {
        private final HttpURLConnection connection;

        Body(HttpURLConnection connection) {
            this.connection = connection;
        }

        public InputStream byteStream() throws IOException {
            return connection.getInputStream();
        }

        /** Length in bytes, or -1 when the server does not give it. */
        public long contentLength() {
            return connection.getContentLength();
        }
    }
}
