package unnamed;

/** A GET request for one URL. */
public class HttpRequest {
    final String url;

    private HttpRequest(String url) {
        this.url = url;
    }

    public static class RequestBuilder {
        private String url;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(url);
        }
    }
}
