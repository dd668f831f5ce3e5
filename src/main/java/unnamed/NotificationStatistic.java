/*
 * Static reporting helpers for the notification and ad-notification flow: each method builds one
 * StatisticsRecord with the feature id from getModuleId() and a fixed operation code, fills some
 * columns, and hands it to submitStatistic. submitStatistic gates the record, formats it and
 * uploads it on a background thread. Most methods read ProductInfo from StatisticsConfigProvider
 * and pass install days to setTabType and the buy channel to setPosition. The ad-load-fail,
 * ad-click and exception reports take all values from the caller instead. What each setter carries
 * depends on the method: a count, a message id, a fail message or a type code.
 */
package unnamed;

import android.content.Context;

/**
 * 通知SDK各操作的统计上报
 */
public class NotificationStatistic extends StatisticsTask {


	/**
	 * 请求拉取推送的统计
	 */
	public static void reportRequest(Context context) {
		// Setter names are the Builder's; StatisticsRecord's constructor stores each one in the
		// next column, so install days passed to setTabType end up in the record's position field.
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "requst_data")
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel());
		// Returns at once; the record may still be dropped by StatisticsGate, and the upload
		// itself runs later on an executor thread.
		submitStatistic(builder.build());
	}

	/**
	 * 请求成功有可展示通知统计
	 */
	public static void reportNotiData(Context context, int no) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		// The int is turned into text with "" + no, so this column is never null.
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "noti_data")
				.setEntrance("" + no)
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel());
		submitStatistic(builder.build());
	}

	/**
	 * 请求成功无可用通知统计
	 */
	public static void reportNoNotiData(Context context) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "noti_no_data")
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel());
		submitStatistic(builder.build());
	}

	/**
	 * 请求推送失败统计，失败信息为空
	 */
	public static void reportNotiDataFailDefault(Context context, int no) {
		// Passes an empty message so the mapId column is empty rather than the text null that a
		// null message gives when the line is joined.
		reportNotiDataFail(context, no, "");
	}

	/**
	 * 请求推送失败统计
	 */
	public static void reportNotiDataFail(Context context, int no, String failMsg) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		// A null failMsg appears as null in the uploaded line, because StringBuffer.append writes
		// null that way.
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "noti_data_fail")
				.setMapId(failMsg)
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel())
				.setAdId("" + no);
		submitStatistic(builder.build());
	}

	/**
	 * 通知推广广告加载失败
	 */
	public static void reportAdLoadFail(Context context, String failMsg, String messageId, int installDays, int buyChannel, String relatedObject, String from) {
		// Install days and buy channel come from the caller, not from ProductInfo; here buyChannel
		// is an int and becomes text through "" + buyChannel. "" + messageId also turns a null id
		// into the text null.
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "ad_load_fail")
				.setMapId(failMsg)
				.setEntrance("" + messageId)
				.setTabType("" + installDays)
				.setPosition("" + buyChannel)
				.setRelatedObject(relatedObject)
				.setAdId(from);
		submitStatistic(builder.build());
	}

	/**
	 * 请求AD的统计
	 */
	public static void reportAdRequest(Context context, String message_id) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "ad_request")
				.setEntrance(message_id)
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel());
		submitStatistic(builder.build());
	}

	/**
	 * 请求AD失败的统计
	 */
	public static void reportAdRequestFail(Context context, String message_id, int retryTimes) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		// The retry count goes to setAdId, which the record stores as its remark.
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "ad_request_fail")
				.setEntrance(message_id)
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel())
				.setAdId("" + retryTimes);
		submitStatistic(builder.build());
	}

	/**
	 * 展示推送广告数据通知栏的统计
	 */
	public static void reportAdF000(Context context, String failMsg, String messageId, int from, String relatedObject) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		// The position value is mapped through getTabString; for example from = 3 gives "39", and
		// any value outside 1 to 4 gives an empty string.
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "ad_f000")
				.setMapId(failMsg)
				.setEntrance("" + messageId)
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(getTabString(from))
				.setRelatedObject(relatedObject);
		submitStatistic(builder.build());
	}
	
	/**
	 * 点击广告的统计
	 */
	public static void reportAdA000(Context context, String failMsg, String messageId, int installDays, int from, String relatedObject) {
		// Same columns as reportAdF000, but install days come from the caller and no ProductInfo
		// is read.
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "ad_a000")
				.setMapId(failMsg)
				.setEntrance("" + messageId)
				.setTabType("" + installDays)
				.setPosition(getTabString(from))
				.setRelatedObject(relatedObject);
		submitStatistic(builder.build());
	}

	/**
	 * 通知删除的统计
	 */
	public static void reportAdDelete(Context context, String messageId) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		// setPosition is never called, so that column stays null and shows as null in the uploaded
		// line.
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "ad_del")
				.setEntrance("" + messageId)
				.setTabType("" + productInfo.getInstallDays());
		submitStatistic(builder.build());
	}

	/**
	 * 异常捕获
	 */
	public static void reportCatchException(Context context, String msg, String obj ,String no) {
		// Caller values go straight into the tab type, position and ad id setters; no ProductInfo
		// is read.
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "catch_exception")
				.setTabType(msg)
				.setPosition(obj)
				.setAdId(no);
		submitStatistic(builder.build());
	}
	/**
	 * 记录设置闹钟的操作
	 */
	public static void reportSetClock(Context context, int type) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		// The clock type goes into mapId and is not part of the gate key.
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "set_clock")
				.setMapId("" + type)
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel());
		// set_clock is gated by StatisticsGate: a second report is dropped when the last one was
		// under four hours ago and on the same GMT+08 calendar day.
		submitStatistic(builder.build());
	}
	/**
	 * sdk_init is one of the gated codes, so repeated initialisation within the window reports
	 * only once.
	 */
	public static void reportSdkInit(Context context) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "sdk_init")
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel());
		submitStatistic(builder.build());
	}
	/**
	 * sdk_open is also gated, under its own key, independent of sdk_init.
	 */
	public static void reportSdkOpen(Context context) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "sdk_open")
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel());
		submitStatistic(builder.build());
	}

	/**
	 * 记录sdk配置失败
	 */
	public static void reportSdkFail(Context context, int type) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "sdk_fail")
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel())
				.setAdId("" + type);
		submitStatistic(builder.build());
	}
	/**
	 * 避让App统计
	 * @param type：表示避让类型
	 * 1 记录展示权限的App仍然存在
	 * 2 记录展示权限的App已展示过通知
	 * 3 接管展示权限失败
	 */
	public static void reportAvoidApp(Context context, String packageName, int type) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		// The gate key is the operation code alone, not the package or the type, so a second
		// avoid_app report within the window is dropped even if its type or package differs.
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "avoid_app")
				.setMapId(packageName)
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel())
				.setAdId("" + type);
		submitStatistic(builder.build());
	}

	/**
	 * dis_ad 统计
	 */
	public static void reportDisAd(Context context) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "dis_ad")
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel());
		submitStatistic(builder.build());
	}

	/**
	 * dis_ad_fail 统计
	 */
	public static void reportDisAdFail(Context context, int type) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "dis_ad_fail")
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel())
				.setAdId("" + type);
		submitStatistic(builder.build());
	}

	/**
	 * The message id goes to mapId and the location to entrance; the same layout is used for the
	 * tips click and close reports below.
	 */
	public static void reportTipsF000(Context context, String messageId, int location) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "tips_f000")
				.setMapId(messageId)
				.setEntrance("" + location)
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel());
		submitStatistic(builder.build());
	}

	public static void reportTipsA000(Context context, String messageId, int location) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "tips_a000")
				.setMapId(messageId)
				.setEntrance("" + location)
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel());
		submitStatistic(builder.build());
	}

	public static void reportTipsClose(Context context, String messageId, int location) {
		final ProductInfo productInfo = StatisticsConfigProvider.getProductInfo();
		StatisticsRecord.Builder builder = new StatisticsRecord.Builder(context, getModuleId(), "tips_close")
				.setMapId(messageId)
				.setEntrance("" + location)
				.setTabType("" + productInfo.getInstallDays())
				.setPosition(productInfo.getBuyChannel());
		submitStatistic(builder.build());
	}

	/**
	 * Maps 1 to "511", 2 to "888", and both 3 and 4 to "39"; any other value keeps the empty
	 * default.
	 */
	private static String getTabString(int tapType) {
        String tabStr = "";
        switch (tapType) {
            case 1:
                tabStr = "511";
                break;
            case 2:
                tabStr = "888";
                break;
            case 3:
				tabStr = "39";
                break;
            case 4:
				tabStr = "39";
                break;

        }

		return tabStr;
	}
}
