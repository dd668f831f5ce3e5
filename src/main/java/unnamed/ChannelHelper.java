package unnamed;

import android.content.Context;

/**
 * The install channel of this build and the channel facts the statistics SDK reports.
 */
public final class ChannelHelper {

    /** Channel 200 is the Google Play build. */
    static final String CHANNEL = "200";

    private ChannelHelper() {
    }

    /**
     * The context is unused; channel, code and name are all the fixed CHANNEL.
     */
    public static String getChannel(Context context) {
        return CHANNEL;
    }

    public static String getChannelCode(Context context) {
        return CHANNEL;
    }

    public static String getChannelName(Context context) {
        return CHANNEL;
    }

    /**
     * The buy channel SDK's channel id.
     */
    public static int getChannelVersion(Context context) {
        // Comes from BuyChannelManager, not from this build's CHANNEL, so the two can differ.
        return BuyChannelManager.getInstance().getChannelId();
    }

    /**
     * The Google advertising id.
     */
    public static String getChannelTag(Context context) {
        // The advertising id, not a channel value, despite the method name.
        return AdIdHelper.getAdId(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils2.hasNetwork(context);
    }
}
