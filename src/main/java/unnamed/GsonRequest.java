/*
 * A Volley request that decodes the response body as UTF-8 text and maps it with GsonCodec onto
 * the class given at construction. The parsed object then goes to the success listener. Volley
 * calls parseNetworkResponse on its worker side first, then deliverResponse with the parsed value.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.go.news.utils.AppLog;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T> {
    private Response.Listener<T> listener;
    private GsonCodec gson;
    private Class<T> clazz;

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, listener, errorListener);
    }

    /**
     * The listener is taken as a raw type, so its element type is not checked against clazz at
     * compile time.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        gson = new GsonCodec();
        this.clazz = clazz;
        AppLog.log("GsonGetRequest request url = " + url);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        try {

            String jsonString = new String(response.data,
                    "utf-8");
            // The cache headers parsed from the response set how Volley may cache this result.
            result = Response.success(
                    gson.fromJson(jsonString, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
