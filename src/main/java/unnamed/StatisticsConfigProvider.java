package unnamed;

import android.content.Context;

import com.jb.networkprotector.TheApplication;

/**
 * Keeps the ProductInfo that the notification statistics read, built from the install facts the
 * application hands over; without them the last saved ProductInfo is restored.
 */
public final class StatisticsConfigProvider {

    private static StatsParams params;
    private static ProductInfo productInfo;

    private StatisticsConfigProvider() {
    }

    /**
     * The params are stored before build runs, because build reads them; refreshConfig does
     * nothing until init has run.
     */
    public static synchronized void init(Context context, StatsParams statsParams) {
        params = statsParams;
        build(context, statsParams.buyChannel);
    }

    public static void report(Context context) {
        NotificationStatistic.reportSdkInit(context);
    }

    /**
     * Builds the ProductInfo again with the buy channel known now.
     */
    public static synchronized void refreshConfig(Context context) {
        if (params != null) {
            build(context, BuyChannelManager.getInstance().getBuyChannel());
        }
    }

    public static synchronized ProductInfo getProductInfo() {
        // When init has not run, or every build threw, this falls back to a ProductInfo made
        // without install facts.
        if (productInfo == null) {
            productInfo = ProductInfo.createFromProduct(TheApplication.getAppContext(), null, 0L, null, null, null, null, 0, false);
        }
        return productInfo;
    }

    private static void build(Context context, String buyChannel) {
        // A failing build keeps the previous ProductInfo, so readers never see a half-built one.
        try {
            productInfo = ProductInfo.createFromConfig(context, params.installTime, params.channel, buyChannel,
                    BuyChannelManager.getInstance().getChannelId(), params.newUser, params.type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
