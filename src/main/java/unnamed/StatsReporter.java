/*
 * Builds one '||'-separated statistics record on the shared thread pool and uploads it through
 * StatisticsManager. The caller's values are mixed with device data read from Machine, the GO id,
 * a local timestamp and the advertising id, each at a fixed position. The work runs on the pool,
 * so the blocking advertising id lookup never runs on the thread that called reportStatistics.
 */
package unnamed;

import android.content.Context;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.tortetix.http.common.Machine;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutorService;

public class StatsReporter extends StatsReporterBase {

    public static void reportStatistics(final Context context, final String productId, final String sourcePage, final String country,
                                        final String updateChannel, final String adChannel, final String userId, final int status) {
        // A null context returns at once and nothing is queued.
        if (context == null) {
            return;
        }

        ExecutorService e = ExecutorHolder.getExecutor();
        e.execute(new Runnable() {
            @Override
            public void run() {
                // Fields are positional: 1 is 104, 4 is 0, 5 the timestamp, 10 the advertising id,
                // 11 to 14 empty, 15 is 830. After those come ad channel, product, status,
                // package, source page, country, user, an empty field and update channel; a null
                // value appends as "null".
                StringBuffer sBuffer=new StringBuffer();
                sBuffer.append(104);
                sBuffer.append("||");
                sBuffer.append(Machine.getDeviceId(context));
                sBuffer.append("||");
                sBuffer.append(StatisticsManager.getGOID(context));
                sBuffer.append("||");
                sBuffer.append(0);
                sBuffer.append("||");
                sBuffer.append(currentTimestamp());
                sBuffer.append("||");
                // The SIM country is lowercased here, while the country argument further on is
                // appended as passed.
                sBuffer.append(Machine.getCountryFromSim(context).toLowerCase());
                sBuffer.append("||");
                sBuffer.append(de.blinkt.openvpn.b.CHANNEL);
                sBuffer.append("||");
                sBuffer.append(Machine.getAppVersion(context));
                sBuffer.append("||");
                sBuffer.append(Machine.getVersionName(context));
                sBuffer.append("||");
                sBuffer.append(getAdvertisingId(context.getApplicationContext()));
                sBuffer.append("||");
                sBuffer.append("");
                sBuffer.append("||");
                sBuffer.append("");
                sBuffer.append("||");
                sBuffer.append("");
                sBuffer.append("||");
                sBuffer.append("");
                sBuffer.append("||");
                sBuffer.append(830);
                sBuffer.append("||");
                sBuffer.append(adChannel);
                sBuffer.append("||");
                sBuffer.append(productId);
                sBuffer.append("||");
                sBuffer.append(status);
                sBuffer.append("||");
                sBuffer.append(context.getPackageName());
                sBuffer.append("||");
                sBuffer.append(sourcePage);

                sBuffer.append("||");
                sBuffer.append(country);
                sBuffer.append("||");
                sBuffer.append(userId);

                sBuffer.append("||");
                sBuffer.append("");

                sBuffer.append("||");
                sBuffer.append(updateChannel);

                // The record ends with a separator after the update channel field.
                sBuffer.append("||");
                SdkLogger.logInfo("104-830协议：" + sBuffer);
                StatisticsManager.getInstance(context).upLoadStaticData(String.valueOf(sBuffer));
            }
        });

    }


    /**
     * Formats local time in the default zone as yyyy-MM-dd HH:mm:ss; a new SimpleDateFormat per
     * call avoids sharing that non-thread-safe class across pool threads.
     */
    private static String currentTimestamp() {
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(timestamp);
    }

    /**
     * Returns null when Play services are missing, the lookup fails or it runs on the main thread;
     * every error is printed and swallowed.
     */
    private static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info idInfo = null;

        try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return idInfo != null ? idInfo.getId() : null;
    }
}
