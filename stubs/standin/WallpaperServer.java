// Stand-in for the wallpaper download host: serves the JPEG files stored in wallpapers/ beside it
// under /<dir>/soft/micro/config/<name>.jpg; any other path is not found.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WallpaperServer implements HttpHandler {

    private static final Pattern PATH = Pattern.compile("/[^/]+/soft/micro/config/(\\w+\\.jpg)");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        byte[] image = matcher.matches() ? StandIn.data("wallpapers/" + matcher.group(1)) : null;
        if (image == null) {
            StandIn.NOT_FOUND.handle(exchange);
            return;
        }
        StandIn.send(exchange, 200, "image/jpeg", image);
    }
}
