// Stand-in for the speed-test download (test9M): streams a 9 MB body at a rate per connection that
// a run can set, so a slow and a fast network measure differently.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

public final class SpeedTestServer implements HttpHandler {

    static final int SIZE = 9 * 1024 * 1024;
    private static final int CHUNK = 4 * 1024;

    /** Bytes a second that each download is sent at. */
    public static volatile long bytesPerSecond = 1024 * 1024;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(200, SIZE);
        byte[] chunk = new byte[CHUNK];
        try (OutputStream out = exchange.getResponseBody()) {
            for (int sent = 0; sent < SIZE; sent += CHUNK) {
                out.write(chunk, 0, Math.min(CHUNK, SIZE - sent));
                Thread.sleep(Math.max(1, CHUNK * 1000L / bytesPerSecond));
            }
        } catch (IOException | InterruptedException e) {
            // the app stops reading once its test time is over
        } finally {
            exchange.close();
        }
    }
}
