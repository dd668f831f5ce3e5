/*
 * Process-wide singleton that owns one HttpAdapter, limited to two connection threads, and queues
 * requests onto it.
 */
package unnamed;

import android.content.Context;

import com.gau.utils.net.HttpAdapter;
import com.gau.utils.net.request.THttpRequest;

public class HttpRequestManager {
	private Context context;
	private static HttpRequestManager instance;
	private HttpAdapter httpAdapter;
	
	private HttpRequestManager(Context context) {
		if (context == null) {
			throw new NullPointerException("Context can not be null.");
		}
		this.context = context;
		httpAdapter = new HttpAdapter(this.context);
		httpAdapter.setMaxConnectThreadNum(2);
	}

	/**
	 * Double-checked lazy creation; only the context passed on the first call is kept, and later
	 * arguments are ignored.
	 */
	public static HttpRequestManager getInstance(Context context) {
		if (instance == null) {
			synchronized(HttpRequestManager.class) {
				if (instance == null) {
					instance = new HttpRequestManager(context); 
				}
			}
		}
		return instance;
	}
	
	public void addRequest(THttpRequest request) {
		if (httpAdapter != null) {
			httpAdapter.addTask(request);
		}
	}
}
