/*
 * Base for HTTP requests that builds the shared "phead" header, a JSON object of product, device
 * and app fields, and forwards outcomes to a ValueCallback; subclasses supply the request path and
 * call the notify helpers with their results.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求基类
 * 处理Http请求的公共部分，如请求header的填充
 */
public abstract class BaseRequest {
	
	/**
	 * 创建Header
	 * @param context
	 * @return
	 */
	protected HashMap<String, String> buildHeaders(Context context) {
		// Throws instead of returning null because nearly every header field below is read from
		// the context.
		if (context == null) {
			throw new NullPointerException("Context can not be null.");
		}
		
		// productInfo is used without a null check, so a null value here throws
		// NullPointerException while filling phead.
		ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		HashMap<String, String> headers = new HashMap<String, String>();
		//phead
		JSONObject phead = new JSONObject();
		// Every value is stored as a string; a JSONException is swallowed, so phead keeps whatever
		// fields were put before it.
		try {
			phead.put("gzip", "0");
			phead.put("dataChannel", productInfo.getDataChannel());
			phead.put("entrance", productInfo.getEntranceId());
			phead.put("cversion", "" + com.evrotia.commerce.utils.AppUtils.getAppVersionCode(context, context.getPackageName()));
			phead.put("local", com.evrotia.commerce.utils.SystemUtils.getLocal(context));
			phead.put("lang", com.evrotia.commerce.utils.SystemUtils.getLanguage(context).toUpperCase());
			phead.put("cdays", productInfo.getInstallDays() + "");
			phead.put("aid", com.evrotia.commerce.utils.SystemUtils.getAndroidId(context));
			if (!TextUtils.isEmpty(productInfo.getBuyChannel())) {
				phead.put("utmSource", productInfo.getBuyChannel());
			}
			// Upgrade users send "1" and all others "2"; userFrom is left out when it holds the
			// Integer.MIN_VALUE sentinel.
			phead.put("isupgrade", productInfo.isUpgradeUser() ? "1" : "2");
			if(productInfo.getUserFrom() != Integer.MIN_VALUE) {
				phead.put("userFrom", productInfo.getUserFrom() + "");
			}
			phead.put("pkgname", context.getPackageName());
			phead.put("requesttime", System.currentTimeMillis() + "");
		} catch (JSONException e) {
		}
		// The whole JSON object travels as one header value under the key phead.
		headers.put("phead", phead.toString());
		
		return headers;
	}
	
	/**
	 * 获取请求路径
	 * @return
	 */
	protected abstract String getRequestPath();
	
	/**
	 * 通知ValueCallback成功
	 * @param callback
	 * @param result
	 */
	protected void notifySuccess(ValueCallback callback, Object result) {
		if (callback != null) {
			callback.onSuccess(result);
		}
	}
	
	/**
	 * 通知ValueCallback失败
	 * @param callback
	 * @param errorCode
	 * @param errorMsg
	 */
	protected void notifyFailure(ValueCallback callback, int errorCode, String errorMsg) {
		if (callback != null) {
			callback.onResult(errorCode, errorMsg);
		}
	}
}
