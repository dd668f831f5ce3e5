package unnamed;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The Google advertising id, read once per process off the main thread, and the dp conversions
 * of the ad views.
 */
public final class AdIdHelper {

    private static String adId;

    private AdIdHelper() {
    }

    /**
     * Blocks on Play services the first time; gives "" when the id cannot be read.
     */
    public static synchronized String getAdId(Context context) {
        // A failed read leaves adId null, so the next call asks Play services again. A successful
        // read is cached even when it has no id.
        if (adId == null) {
            try {
                // Play services refuses this call on the main thread.
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                adId = info != null && info.getId() != null ? info.getId() : "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return adId;
    }

    public static String getGoogleAdId(Context context) {
        return getAdId(context);
    }

    /**
     * Adds 0.5 to round to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 =
     * 5.0, which becomes 5.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(float dip, Context context) {
        return dpToPx(dip, context);
    }
}
