/*
 * Fetches A/B test results for one business ID over HTTP and passes the raw response text to a
 * listener. startRequest gets a URL from getUrl, which adds the query parameters built by
 * getParams, wraps it in a THttpRequest with this object as the connection listener, and queues it
 * on the default HTTP adapter. The adapter later calls onFinish or one of the onException
 * overloads, and each forwards to the IABTestHttpListener along with the stored business ID. The
 * static sIS_TEST_SERVER flag is shared by all instances and changes the entrance parameter of
 * every request built after it is set.
 */
package com.evrotia.commerce.dyload.update.abtest;

import android.content.Context;

import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.http.AdvertJsonOperator;
import com.jb.ga0.commerce.util.http.GoHttpHeadUtil;
import com.jb.ga0.commerce.util.io.StringUtils;
import com.evrotia.commerce.dyload.update.AbsClientParams;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

public class AbTestHttpHandler implements IConnectListener
{
	/** 获取ABTEST结果服务器请求地址 */
	public static final String ABTEST_SERVER_URL = "http://abtest.vendor.example/abtestcenter/ab";
	/** 标签 */
	private static final String TAG = "dyupdate";
	//是否请求测试服
	public static boolean sIS_TEST_SERVER = false;

	/** 上下文 */
	private Context mContext;
	/** 用户请求的业务ID(获取ABTEST结果时所使用的业务ID) */
	private String mBussinessID;
	/** 监听ABTEST读取数据结果 */
	private IABTestHttpListener mIABTestHttpListener;
	/** 客户端参数定制接口实例 */
	private AbsClientParams mClientParams;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param bussinessID 业务ID
	 * @param clientParams 客户端参数定制接口实例
	 * @param listener 监听ABTEST读取数据结果
	 */
	public AbTestHttpHandler(Context context, String bussinessID,
			AbsClientParams clientParams, IABTestHttpListener listener) {
		// Keeps the application context, so the handler does not hold on to a caller's Activity
		// while the request is pending.
		mContext = context.getApplicationContext();
		mBussinessID = bussinessID;
		mClientParams = clientParams;
		mIABTestHttpListener = listener;
	}

	/**
	 * 发请求
	 */
	public void startRequest() {
		// Without a listener there is nowhere to deliver the result, so nothing is queued; this is
		// also why onFinish and onException can call the listener without a null check.
		if (mIABTestHttpListener == null) {
			return;
		}
		THttpRequest httpRequest = null;
		// If building the URL or the request throws, the error is only logged and httpRequest
		// stays null, so nothing is queued and the listener is never called.
		try {
			String url = getUrl();
			if (LogUtils.isShowLog()) {
				LogUtils.d("dytest", "AbTestHttpHandler url=" + url);
			}
			httpRequest = new THttpRequest(url, this);
		} catch (Exception e) {
			LogUtils.e("dytest", "AbTestHttpHandler Create THttpRequest Exception", e);
		}

		if (httpRequest != null) {
			httpRequest.setProtocol(0);

			//Json解析
			AdvertJsonOperator operator = new AdvertJsonOperator(false, true);
			httpRequest.setOperator(operator);
			httpRequest.setTimeoutValue(15000);
			httpRequest.setRequestPriority(10);

			/*
			 * 添加到下载队列中自动处理
			 */
			HttpAdapterProvider.getDefaultHttpAdapter(mContext).addTask(httpRequest);
		}
	}

	@Override
	public void onStart(THttpRequest request) {
	}

	@Override
	public void onFinish(THttpRequest request, IResponse response) {

		Object responseObj = response.getResponse();
		// The response object is converted to text with StringUtils.toString and handed on
		// unparsed; interpreting it is left to the listener.
		String responseStr = StringUtils.toString(responseObj);

		if (LogUtils.isShowLog()) {
			LogUtils.d("dytest", "dyload-ab请求结果，" + "bid=" + mBussinessID
					+ " responseStr=" + responseStr);
		}

		mIABTestHttpListener.onFinish(mBussinessID, responseStr);
	}

	@Override
	public void onException(THttpRequest request, int reason) {
		LogUtils.e("dytest", "AbTestHttpHandler onException reason="
				+ reason);

		mIABTestHttpListener.onException(mBussinessID, reason);
	}

	@Override
	public void onException(THttpRequest request, HttpResponse response,
			int reason) {
		// Drops the HttpResponse and reports only the reason code, so listeners see both failure
		// overloads the same way.
		onException(request, reason);
	}

	/**
	 * 得到URL
	 * @return URL
	 */
	protected String getUrl() {
		// Builds base + "?" + "k=v&" for each entry, then trims the last character; for example,
		// gzip=0 and sid=5 give ".../ab?gzip=0&sid=5&", which becomes ".../ab?gzip=0&sid=5".
		Map<String, String> params = getParams();
		String url = getABTestUrl();
		StringBuffer sb = new StringBuffer(url);
		sb.append("?");
		Set<String> keys = params.keySet();
		// HashMap iteration order is unspecified, so the order of parameters in the URL is not
		// fixed.
		for (String key : keys) {
			sb.append(key + "=" + params.get(key) + "&");
		}
		// params always holds at least gzip, so the character removed is always a trailing '&' and
		// never the '?'.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * 得到请求ABTEST服务器地址
	 * @return String 请求ABTEST服务器地址
	 */
	public static String getABTestUrl() {
		return ABTEST_SERVER_URL;
	}

	/**
	 * 得到请求参数
	 * @return 参数
	 */
	protected Map<String, String> getParams() {
		AbsClientParams params = mClientParams;
		Map<String, String> map = new HashMap<String, String>();
		/*
		 * 固定参数
		 */
		map.put("gzip", "0"); // 是否启用gzip来压缩 0不启用，1启用

		/*
		 * 产品自定义参数
		 */
		map.put("cid", params.getCid()); // 渠道ID
		// With the test flag on, the fixed value replaces the client's entrance ID for every
		// request.
		map.put("entrance", sIS_TEST_SERVER ? "999" : params.getEntranceId()); // 广告位ID

		/*
		 * 公共参数
		 */
		map.put("cversion", "" + GoHttpHeadUtil
				.getVersionCode(mContext)); //当前安装的apk版本号
		map.put("local", GoHttpHeadUtil.getLocal(mContext));

		String buyChannel = params.getBuyChannel();
		try {
			// If encoding throws, the exception is swallowed and the unencoded value is sent as
			// is.
			buyChannel = URLEncoder.encode(buyChannel, "utf-8");
		} catch (Throwable e) {
		}
		map.put("utm_source", buyChannel); // 购买渠道
		map.put("cdays", "" + params.getCDays(mContext)); // 安装当前版本天数
		// true is sent as "1" and false as "2".
		map.put("isupgrade", params.getIsUpgrade() ? "1" : "2"); //是否包升级渠道用户

		map.put("aid", GoHttpHeadUtil.getAndroidId(mContext)); //Android ID

		map.put("pkgname", mContext.getPackageName()); //应用的包名

		// The user_from key is left out entirely when the client gives no value.
		if (params.getUserFrom() != null) {
			map.put("user_from", params.getUserFrom()); //user_from参数
		}

		//业务ID
		map.put("sid", mBussinessID);

		LogUtils.i(TAG, "[AbTestHttpHandler] dyload-abtest请求参数：" + map.toString());
		return map;
	}

	public interface IABTestHttpListener {
		/**
		 * 获取ABTEST结果完成
		 * @param bid 业务ID
		 * @param responseStr 结果字符串
		 */
		void onFinish(String bid, String responseStr);

		/**
		 * 获取ABTEST结果错误
		 * @param bid 业务ID
		 * @param reason 错误类型
		 */
		void onException(String bid, int reason);
	}
}
