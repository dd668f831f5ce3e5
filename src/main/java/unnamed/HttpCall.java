package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/** One run of an HttpRequest; the connection is closed once the callback returns. */
public class HttpCall {
    private final HttpRequest request;
    private final ExecutorService executor;

    HttpCall(HttpRequest request, ExecutorService executor) {
        this.request = request;
        this.executor = executor;
    }

    public void enqueue(final HttpCallback2 callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(request.url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + request.url);
                    }
                    callback.onResponse(HttpCall.this, new HttpResponse(connection));
                } catch (IOException e) {
                    callback.onFailure(HttpCall.this, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
