/*
 * Lazily creates one process-wide HttpAdapter, limited to two connect threads, and hands requests
 * to it.
 */
package unnamed;

import android.content.Context;

import com.gau.utils.net.HttpAdapter;
import com.gau.utils.net.request.THttpRequest;

public class RequestQueue {

    private Context context;
    private HttpAdapter adapter;
    private static RequestQueue instance;


    private RequestQueue(Context context) {
        if (context == null) {
            throw new NullPointerException("Context can not be null.");
        }
        this.context = context;
        adapter = new HttpAdapter(this.context);
        adapter.setMaxConnectThreadNum(2);
    }

    /**
     * Creation is double-checked under a class lock. Only the first call's context is used, and
     * later contexts are ignored. A null first context throws NullPointerException.
     */
    public static RequestQueue getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestQueue.class) {
                if (instance == null) {
                    instance = new RequestQueue(context);
                }
            }
        }
        return instance;
    }

    public void addRequest(THttpRequest request) {
        if (adapter != null) {
            adapter.addTask(request);
        }
    }
}
