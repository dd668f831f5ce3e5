/*
 * A lazily created singleton that holds one Volley request queue. init must run before any add
 * method, since requestQueue stays null until then and add would throw NullPointerException.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.go.news.utils.AppLog;

public class RequestQueueManager {

    private RequestQueue requestQueue;

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final RequestQueueManager INSTANCE = new RequestQueueManager();
    }

    private RequestQueueManager() {

    }

    public static RequestQueueManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Calling init again replaces the queue. Requests already added stay on the old queue.
     */
    public void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public void add(Request request) {
        requestQueue.add(request);
        AppLog.debug("enqueue", request.getUrl());
    }

    public void addWithTag(Request request, Object tag) {
        requestQueue.add(request);
        AppLog.debug("enqueue", request.getUrl());
    }

    public void addGsonRequest(GsonRequest gsonRequest) {
        requestQueue.add(gsonRequest);
    }
}
