/*
 * Builds the request URLs for the news SDK's server endpoints. Each builder joins a base address,
 * an endpoint path and query parameters. Most builders also append a client parameter from
 * buildClientParam, which gathers app, device, locale, network and A/B-test details into JSON and
 * Base64-encodes it. Several builders add the current time in milliseconds. Parameter values are
 * concatenated exactly as given, with no URL encoding.
 */
package unnamed;

import android.util.Base64;

import com.go.news.NewsSDK;
import com.go.news.engine.abtest.ABTest;
import com.go.news.entity.model.Client;
import com.go.news.utils.AppLog;
import com.go.news.utils.AppUtils;
import com.go.news.utils.DeviceUtils;

import java.util.Locale;

public class ApiUrls {
    /**
     * Nothing in this class assigns this flag, so baseUrl takes the system-property branch unless
     * it is changed elsewhere.
     */
    private static boolean useDevServer = false;

    /**
     * The address ends in a slash, so endpoint paths are appended without a leading one. The
     * property is read on every call rather than cached, so a change to it takes effect on the
     * next URL built.
     */
    public static String baseUrl() {
        return useDevServer ? "http://news-sdk-dev.example/" : System.getProperty("news.api.url", "http://sdk.news.example/");
    }

    /**
     * Reads NewsSDK.getContext() several times, so the SDK context must be set before any builder
     * that calls this. The value is rebuilt on every call, so the network type and locale reflect
     * the moment the URL is made.
     */
    private static String buildClientParam() {
        Client client = new Client();
        client.setAid(AppUtils.getAid());
        client.setAppVersion(AppUtils.getAppVersion(NewsSDK.getContext()));
        client.setSdkVersion(AppUtils.getSdkVersion(NewsSDK.getContext()));
        client.setPackageName(NewsSDK.getContext().getPackageName());
        client.setChannel(NewsSDK.getChannel());
        client.setCountry(Locale.getDefault().getCountry());
        client.setLanguage(Locale.getDefault().getLanguage());

        client.setNetType(DeviceUtils.getNetType(NewsSDK.getContext()));
        client.setSIMRegion(DeviceUtils.getSimRegion(NewsSDK.getContext()));

        client.setABTestUserType(ABTest.getInstance().getUser());
        AppLog.debug("UserType", ABTest.getInstance().getUser());
        client.setZoneOffset(AppUtils.getZoneOffset());

        String data = new GsonCodec().toJson(client);
        // NO_WRAP keeps line breaks out of the encoded value, which would otherwise split the URL.
        // Standard Base64 characters such as '+', '/' and '=' are left unescaped.
        return Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
    }

    /**
     * For channels "a", behotTime 0 and size 20, the result is the base URL plus
     * "api/v1/news/sdk?channels=a&max_behot_time=0&size=20&client=<encoded>&timestamp=<now>".
     */
    public static String newsListUrl(String channels, long behotTime, int size) {
        String url = baseUrl() + "api/v1/news/sdk?channels=" + channels + "&max_behot_time="
                + behotTime + "&size=" + size
                + "&client=" + buildClientParam()
                + "&timestamp=" + System.currentTimeMillis();
        AppLog.debug("<getNewsListUrl> url : " + url);
        return url;
    }

    /**
     * Unlike the other builders, this one uses neither baseUrl nor buildClientParam. The caller
     * supplies the client value already encoded. The default address ends in "?", so product_id
     * starts the query.
     */
    public static String configurationsUrl(String project, String rules, String clientParams) {
        String url = System.getProperty("news.config.url", "http://conf.api.example/api/v2/configurations?")
                + "product_id=" + project
                + "&config_names=" + rules
                + "&client=" + clientParams;
        return url;
    }

    /**
     * Builds a configuration lookup against baseUrl, keyed by the project name plus the client
     * parameter, with no timestamp.
     */
    public static String serverConfigUrl(String project) {
        String url = baseUrl() + "api/v1/configs?name=" + project
                + "&client=" + buildClientParam();
        AppLog.debug("<getServerConfigUrl> url : " + url);
        return url;
    }

    public static String anonymousInfoUrl() {
        String url = baseUrl() + "api/v1/account/anonymous/info"
                + "?client=" + buildClientParam()
                + "&timestamp=" + System.currentTimeMillis();
        return url;
    }

    public static String channelsUrl() {
        String url = baseUrl() + "api/v1/news/sdk/channels"
                + "?client=" + buildClientParam();
        return url;
    }

    public static String rssSourcesUrl(int topicid) {
        String url = baseUrl() + "api/v1/rss/sources"
                +"?client=" + buildClientParam()
                + "&topic_id=" + topicid
                + "&timstamp=" + System.currentTimeMillis();
        return url;
    }

    public static String rssNewsUrl(int sourceId, long cursor) {
        String url = baseUrl() + "api/v1/rss/news"
                +"?source_id=" + sourceId
                +"&cursor=" + cursor
                + "&client=" + buildClientParam()
                + "&timstamp=" + System.currentTimeMillis();
        return url;
    }

    public static String rssNewsByTopicUrl(int topicId) {
        String url = baseUrl() + "api/v1/rss/news/by_topic"
                +"?client=" + buildClientParam()
                + "&topic_id=" + topicId
                + "&timestamp=" + System.currentTimeMillis();
        return url;
    }

    public static String rssTopicsUrl() {
        String url = baseUrl() + "api/v1/rss/topics"
                +"?&client=" + buildClientParam()
                + "&timestamp=" + System.currentTimeMillis();
        return url;
    }

    public static String subscribeRssUrl(int sourceId) {
        String url = baseUrl() + "api/v1/rss/subscribe"
                +"?&rss_source_id=" + sourceId
                + "&client=" + buildClientParam()
                + "&timestamp=" + System.currentTimeMillis();
        return url;
    }
}
