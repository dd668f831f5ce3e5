// Stand-in for the maker's A/B test center statistics: each report is kept in the statistics stand-in's local store; nothing is uploaded.
package com.tortetix.abtestcenter.statics;

import android.content.Context;

import com.gau.go.gostaticsdk.StatisticsManager;

import java.util.Arrays;

public class StatisticsReporter {

    public static void reportSuccess(Context context, String sids, String response) {
        record(context, "success||" + sids + "||" + response);
    }

    public static void reportResponseData(Context context, String sids, String response) {
        record(context, "response||" + sids + "||" + response);
    }

    public static void reportFailure(Context context, String url, int cid, String sids, String response,
            String status, boolean fromServer) {
        record(context, "failure||" + url + "||" + cid + "||" + sids + "||" + response + "||" + status + "||" + fromServer);
    }

    public static void reportSids(Context context, int cid, int[] sids, int[] abtestIds, int[] filterIds) {
        record(context, "sids||" + cid + "||" + Arrays.toString(sids) + "||" + Arrays.toString(abtestIds) + "||"
                + Arrays.toString(filterIds));
    }

    private static void record(Context context, String data) {
        StatisticsManager.getInstance(context).upLoadStaticData(data);
    }
}
