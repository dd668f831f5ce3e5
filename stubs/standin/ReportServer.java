// Stand-in for the report upload (POST /http/monitor): stores each body it receives with the
// device parameter and answers 200, after which the app clears its local file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReportServer implements HttpHandler {

    /** The uploaded reports, each a JSON array as the app sent it. */
    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || StandIn.query(exchange).get("device") == null) {
            StandIn.send(exchange, 400, null, null);
            return;
        }
        REPORTS.add(new String(StandIn.read(exchange.getRequestBody()), StandardCharsets.UTF_8));
        StandIn.send(exchange, 200, null, null);
    }
}
