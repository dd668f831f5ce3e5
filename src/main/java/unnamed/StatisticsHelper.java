/*
 * Builds analytics records and forwards ad click and impression reports to the ad SDK. A StatEvent
 * collects an event id, the cid and six optional values, each defaulting to "-1". send hands them
 * to upload, which joins ten fields with "||" and passes the string to the statistics manager
 * along with fixed numeric arguments. The static ad methods work independently of the event
 * builder. All paths use NewsSDK.getContext().
 */
package unnamed;

import android.support.annotation.NonNull;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.beans.OptionBean;
import com.go.news.NewsSDK;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

public class StatisticsHelper {
    private StatisticsHelper() {
    }

    private static boolean debugMode = false;

    private static class InstanceHolder {
        private static final StatisticsHelper INSTANCE = new StatisticsHelper();
    }

    public static StatisticsHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public StatEvent newEvent(String eventId) {
        return new StatEvent(eventId);
    }

    /**
     * An inner class, so each event keeps a reference to the enclosing singleton.
     */
    public class StatEvent {
        String eventId = "";
        String value1 = "-1";
        String cid = "-1";
        String value2 = "-1";
        String value3 = "-1";
        String value4 = "-1";
        String value5 = "-1";
        String value6 = "-1";

        private StatEvent(String eventId) {
            this.eventId = eventId;
            // The cid is captured once, when the event is created, and turned into text by
            // concatenation. A later change to the SDK's cid does not affect an event that already
            // exists.
            cid = NewsSDK.getCid2() + "";
        }

        public StatEvent setValue1(String value) {
            this.value1 = value;
            return this;
        }

        public StatEvent setValue2(String value) {
            this.value2 = value;
            return this;
        }

        public StatEvent setValue3(String value) {
            this.value3 = value;
            return this;
        }

        public StatEvent setValue4(String value) {
            this.value4 = value;
            return this;
        }

        public StatEvent setValue5(String value) {
            this.value5 = value;
            return this;
        }

        public StatEvent setValue6(String value) {
            this.value6 = value;
            return this;
        }

        public void send() {
            // The values land in the record in this order: value1, eventId, cid, value2, value3,
            // value4, value6, value5. For example, newEvent("e").setValue2("p").send() gives
            // "734||-1||e||1||<cid>||p||-1||-1||-1||-1".
            upload(eventId, value1, cid, value2, value3, value4, value6, value5);
        }
    }

    public void upload(String eventId, String classify, String cid, String value,
                       String value1, String value2, String value3, String value4) {
        String statStr = buildStatString(eventId, classify, cid, value, value1, value2, value3, value4);
        uploadStatData(statStr);
    }

    private String buildStatString(String eventId, String classify, String cid, String value,
                                   String value1, String value2, String value3, String value4) {
        // A null argument is appended by StringBuilder as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append("734").append("||");
        sb.append(classify).append("||");
        sb.append(eventId).append("||");
        sb.append("1").append("||");
        sb.append(cid).append("||");
        sb.append(value).append("||");
        sb.append(value1).append("||");
        sb.append(value2).append("||");
        sb.append(value3).append("||");
        sb.append(value4);

        return sb.toString();
    }

    private void uploadStatData(String statString) {
        // The numeric arguments and the OptionBean are passed exactly as written and are not
        // derived from the event.
        StatisticsManager.getInstance(NewsSDK.getContext()).uploadStaticDataForOptions(104, 734, statString, null,
                new OptionBean(3, Boolean.valueOf(true)));
    }

    public static void uploadAdClick(@NonNull AdModuleInfoBean adModuleInfoBean) {
        if (adModuleInfoBean == null) {
            throw new NullPointerException(String.valueOf("uploadAdClickStatistics adModuleInfoBean can not be null"));
        }
        AdSdkApi.sdkAdClickStatistic(NewsSDK.getContext(), adModuleInfoBean.getModuleDataItemBean(),
                adModuleInfoBean.getSdkAdSourceAdInfoBean().getAdViewList().get(0), "");
    }

    public static void showAd(@NonNull AdModuleInfoBean adModuleInfoBean) {
        if (adModuleInfoBean == null) {
            throw new NullPointerException(String.valueOf("uploadAdClickStatistics adModuleInfoBean can not be null"));
        }
        // When the ad info list has entries, the first one is shown through showAdvert. Otherwise
        // the impression is reported through the SDK statistic using the first ad view.
        if (adModuleInfoBean.getAdInfoList() != null && adModuleInfoBean.getAdInfoList().size() > 0) {
            AdSdkApi.showAdvert(NewsSDK.getContext(), adModuleInfoBean.getAdInfoList().get(0), "", null);
        } else {
            AdSdkApi.sdkAdShowStatistic(NewsSDK.getContext(), adModuleInfoBean.getModuleDataItemBean(),
                    adModuleInfoBean.getSdkAdSourceAdInfoBean().getAdViewList().get(0), "");
        }
    }
}
