package unnamed;

/** HTTP side of a RequestManager; URLs are opened with HttpURLConnection by the Registry loaders. */
public class HttpFactory {
}
