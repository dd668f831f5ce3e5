// Stand-in for the connectivity probes (generate_204): answers 204 with no body, as an open
// network does. A run sees a captive portal by setting the status it answers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ProbeServer implements HttpHandler {

    /** The status the probe answers: 204 online; a portal answers another 2xx or 3xx with a page. */
    public static volatile int status = 204;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int answer = status;
        if (answer >= 300 && answer < 400) {
            exchange.getResponseHeaders().set("Location", "/portal");
        }
        byte[] page = answer == 204 ? null : "<html><body>Sign in to the network</body></html>"
                .getBytes(StandardCharsets.UTF_8);
        StandIn.send(exchange, answer, page == null ? null : "text/html", page);
    }
}
