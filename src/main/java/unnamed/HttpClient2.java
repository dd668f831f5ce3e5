package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Small HTTP client over HttpURLConnection; calls run on its worker threads. */
public class HttpClient2 {
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public HttpCall newCall(HttpRequest request) {
        return new HttpCall(request, executor);
    }
}
