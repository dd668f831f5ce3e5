/*
 * Builds one GET request to the A/B test center and stores the ad settings it returns. The Builder
 * checks the parameters and creates the service with a Context, which supplies the package name.
 * send formats the query URL and queues a Volley StringRequest through RequestQueueManager. When
 * the response body's JSON status is 2xx, it decodes the body with GsonCodec and writes each
 * position's ad switch, id, show count, split and first-monitor time into "sp_go_config_news".
 * Failures at each stage are caught or ignored, so the caller gets no result. The
 * "news.abtest.url" system property can override the base URL.
 */
package com.go.news.engine.abtest;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.go.news.entity.model.ABTestResponse;
import com.go.news.utils.AppLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CodecException;
import unnamed.GsonCodec;
import unnamed.PreferencesWrapper;
import unnamed.RequestQueueManager;

/**
 * AbtestCenter的请求service
 * 
 */
public class AbtestCenterService {

	private String sid;
	private int cid;
	private int cid2;
	private int cversion;
	private String local;
	private String utmSource = "";
	private int entrance;
	private int cdays;
	private int isupgrade;
	private String aid;
	/**
	 * Static, and 1 in all the code shown, so every instance sends sdk_stat=1.
	 */
	private static int sdkStat = 1;
	private String url;

	private int code = -1;
	private String mPackageName;
	private int initialTimeoutMs;
	private Context mContext;
	private String userFrom = "";

	public String getSid() {
		return sid;
	}

	public int getCid() {
		return cid;
	}

	public int getCversion() {
		return cversion;
	}

	public String getLocal() {
		return local;
	}

	public String getUtmSource() {
		return utmSource;
	}

	public int getEntrance() {
		return entrance;
	}

	public int getCdays() {
		return cdays;
	}

	public String getUserFrom() {
		return userFrom;
	}

	public String getUrl() {
		// Rebuilds the URL from the current fields on each call, in the same format as send, and
		// replaces any value given to setUrl; a null string field appears as "null".
		url = String.format(System.getProperty("news.abtest.url", "http://abtest.example/abtestcenter/ab") + "?gzip=0&sid=%s&cid=%d&cversion=%d&local=%s&utm_source=%s&entrance=%d&cdays=%d&isupgrade=%d&aid=%s&sdk_stat=%d&pkgname=%s&user_from=%s",
				sid, cid, cversion, local, utmSource,
				entrance, cdays, isupgrade, aid, sdkStat, mPackageName, userFrom);
		return url;
	}

	public int getIsupgrade() {
		return isupgrade;
	}

	/**
	 * Both getUrl and send overwrite this value before using it.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public int getInitialTimeoutMs() {
		return initialTimeoutMs;
	}

	/**
	 * Zero keeps Volley's default retry policy; any other value sets the initial timeout in
	 * milliseconds.
	 */
	public void setInitialTimeoutMs(int initialTimeoutMs) {
		this.initialTimeoutMs = initialTimeoutMs;
	}

	private AbtestCenterService(Builder builder) {
		this.sid = builder.sid;
		this.cid = builder.cid;
		this.cid2 = builder.cid2;
		this.cversion = builder.cversion;
		this.local = builder.local;
		this.utmSource = builder.utm_source;
		this.entrance = builder.entrance;
		this.cdays = builder.cdays;
		this.aid = builder.aid;
		this.isupgrade = builder.isupgrade;
		this.userFrom = builder.user_from;
		this.mContext = builder.mContext;
		// build does not check the context, so a null context fails here with a
		// NullPointerException.
		mPackageName = mContext.getPackageName();
	}

	public static class ParamException extends Exception {

		private String errorMessage;

		/**
		 * The message is kept in its own field and not passed to super, so getMessage() returns
		 * null; callers must use getErrorMessage.
		 */
		public ParamException(String error) {
			super();
			this.errorMessage = error;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

	}

	public void send() throws ParamException {
		// Parameters are inserted unencoded. The cid2 value held in this object is not placed in
		// the URL; the URL's user_from is the value copied from the builder.
		url = String.format(System.getProperty("news.abtest.url", "http://abtest.example/abtestcenter/ab") + "?gzip=0&sid=%s&cid=%d&cversion=%d&local=%s&utm_source=%s&entrance=%d&cdays=%d&isupgrade=%d&aid=%s&sdk_stat=%d&pkgname=%s&user_from=%s",
				sid, cid, cversion, local, utmSource,
				entrance, cdays, isupgrade, aid, sdkStat, mPackageName, userFrom);

		// The request runs asynchronously; send returns once it is queued, and the listeners run
		// later.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						logForResponse(response);
						try {
							// Success is judged by the "status" field in the JSON body, not the
							// HTTP code. A body that is not JSON or lacks the field throws
							// JSONException, which is dropped below.
							int status = getStatusOfResponseBody(response);
							if (isSuccessful(status)) {
								AppLog.print("abtest callback response : " + response);
								try {
									ABTestResponse.Datas.Infos.Cfgs cfgs;
									ABTestResponse abTestResponse = new GsonCodec().decode(
											response, ABTestResponse.class);
									List<ABTestResponse.Datas.Infos.Cfgs> cfgsList = abTestResponse
											.getDatas().getInfos().getCfgs();

									// For example, an entry with adPosition "3" writes AD_SWITCH3,
									// AD_ID3, AD_SHOW_COUNT3, AD_SHOW_SPLIT3 and AD_FIRST_TIME3. A
									// non-numeric position throws NumberFormatException, which
									// stops the loop but keeps the entries already written.
									for (int i = 0; i < cfgsList.size(); i++) {
										cfgs = cfgsList.get(i);
										int adPosition = Integer.parseInt(cfgs.getAdPosition());
										PreferencesWrapper.get2("sp_go_config_news").putString3("AD_SWITCH"+adPosition, cfgs.getAdSwitch());
										PreferencesWrapper.get2("sp_go_config_news").putInt3("AD_ID"+adPosition, cfgs.getAdModuleId());
										PreferencesWrapper.get2("sp_go_config_news").putInt3("AD_SHOW_COUNT"+adPosition, cfgs.getAdShowTimes());
										PreferencesWrapper.get2("sp_go_config_news").putInt3("AD_SHOW_SPLIT"+adPosition, cfgs.getAdShowSplit());
										PreferencesWrapper.get2("sp_go_config_news").putInt3("AD_FIRST_TIME"+adPosition, cfgs.getFirstMonitorTime());
									}

								} catch (CodecException e) {
									e.printStackTrace();
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}

						} catch (JSONException e) {
						}
					}
				}, new Response.ErrorListener() {

					// Network and HTTP errors are ignored; there is no retry beyond the request's
					// retry policy.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", "AbtestCenter-client-okhttp/1.0");
				return headers;
			}
		};

		// Only the timeout changes; the retry count and backoff stay at Volley's defaults.
		if (initialTimeoutMs != 0)
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		RequestQueueManager.getInstance().add(stringRequest);
		// Logging happens after queuing, and any exception from getHeaders or the logger is
		// ignored.
		logForRequest(stringRequest);
	}

	private boolean isSuccessful(int statusCode) {
		return statusCode >= 200 && statusCode < 300;
	}

	private int getStatusOfResponseBody(String response) throws JSONException {
		JSONObject obj = new JSONObject(response);
		return obj.getInt("status");
	}

	private void logForRequest(StringRequest stringRequest) {
		try {
			String mUrl = stringRequest.getUrl();
			Map<String, String> mHeaders = stringRequest.getHeaders();
			AppLog.debug("AbtestCenterService", "========request'log=======");
			AppLog.debug("AbtestCenterService", "mUrl : " + mUrl);
			if (mHeaders != null && mHeaders.size() > 0) {
				AppLog.verbose("AbtestCenterService", "mHeaders : " + mHeaders.toString());
			}
			AppLog.debug("AbtestCenterService", "========request'log=======end");
		} catch (Exception e) {
		}
	}

	private void logForResponse(String response) {
		try {
			AppLog.debug("AbtestCenterService", "========response'log=======");
			AppLog.debug("AbtestCenterService", "response : " + response);
			AppLog.debug("AbtestCenterService", "========response'log=======end");
		} catch (Exception e) {
		}
	}

	public static class Builder {
		private String sid;
		private int cid;
		private int cid2;
		private String local;
		private int cversion;
		private int entrance;
		private int cdays;
		private String aid;
		private int isupgrade;
		private String utm_source;
		/**
		 * 用户从何处来的，默认为空字符串""
		 */
		private String user_from = "";
		private Context mContext;

		/**
		 * Joins the ids with commas and cuts the final comma, for example {3, 7} → "3,7," → "3,7".
		 * An empty array makes substring(0, -1) throw StringIndexOutOfBoundsException.
		 */
		public Builder sid(int[] sids) {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i : sids) {
				stringBuilder.append(i + ",");
			}
			String str = stringBuilder.toString();
			this.sid = str.substring(0, str.length() - 1);
			return this;
		}

		public Builder cid(int cid) {
			this.cid = cid;
			return this;
		}

		public Builder cid2(int cid2) {
			this.cid2 = cid2;
			return this;
		}

		public Builder cversion(int cversion) {
			this.cversion = cversion;
			return this;
		}

		public Builder local(String local) {
			this.local = local;
			return this;
		}

		public Builder utm_source(String utm_source) {
			this.utm_source = utm_source;
			return this;
		}

		public Builder user_from(int user_from) {
			// Turns the int into text, for example 5 → "5"; if this is never called, user_from
			// stays "".
			this.user_from = user_from + "";
			return this;
		}

		// 对于MAIN_PACKAGE，使用1代替
		// 用户主动从主包启动 1
		// 用户从主题进入主包 2
		// 测试 999
		public enum Entrance {
			MAIN_PACKAGE, THEME, TEST
		}

		public Builder entrance(Entrance entrance) {
			// Maps the enum to the wire values 1, 2 and 999; a null argument throws
			// NullPointerException at the switch.
			switch (entrance) {
			case MAIN_PACKAGE:
				this.entrance = 1;
				break;
			case THEME:
				this.entrance = 2;
				break;
			case TEST:
				this.entrance = 999;
				break;
			default:
				break;
			}
			return this;
		}

		public Builder cdays(int cdays) {
			this.cdays = cdays;
			return this;
		}

		public Builder aid(String aid) {
			this.aid = aid;
			return this;
		}

		public Builder isupgrade(int isupgrade) {
			this.isupgrade = isupgrade;
			return this;
		}

		/**
		 * sid and local must be set, and cversion, entrance, cdays, cid and cid2 must all be
		 * positive, so entrance must be chosen. utm_source and aid may stay null.
		 */
		public AbtestCenterService build(Context context) {
			if (sid == null || local == null) {
				throw new IllegalArgumentException("sid || local cannot be null");
			}

			if (cversion <= 0 || entrance <= 0 || cdays <= 0) {
				throw new IllegalArgumentException(
						"cversion || entrance || cdays must bigger than 0");
			}
			if (cid <= 0 || cid2 <= 0) {
				throw new IllegalArgumentException("cid or cid2 isn's defined");
			}
			this.mContext = context;
			return new AbtestCenterService(this);
		}
	}
}
