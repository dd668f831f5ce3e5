/*
 * A StringRequest that guards delivery: any Throwable thrown by the success listener is logged. It
 * is then passed to the error listener as a VolleyError, or rethrown when no error listener was
 * given.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.go.news.utils.AppLog;

public class SafeStringRequest extends StringRequest {

    private Response.ErrorListener errorListener;

    public SafeStringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.errorListener = errorListener;
    }

    @Override
    protected void deliverResponse(String response) {
        try {
            super.deliverResponse(response);
        } catch (Throwable ex) {
            AppLog.log(ex.getMessage(), ex);
            if (errorListener == null) {
                // No error listener, so throw the error
                throw ex;
            }
            // Otherwise, call the error listener
            deliverError(new VolleyError(ex.toString()));
        }
    }
}
