/*
 * Lazily created singleton that starts the news SDK. getInstance locks on the class, so concurrent
 * first calls create a single instance.
 */
package unnamed;

import com.go.news.NewsSDK;
import com.jb.networkprotector.TheApplication;

public class NewsManager {

    private static NewsManager instance = null;

    public static NewsManager getInstance() {
        synchronized (NewsManager.class) {
            if (instance == null) {
                instance = new NewsManager();
            }
            return instance;
        }
    }

    private NewsManager() {

    }

    public void initNewsSdk() {
        BuyChannelManager buyChannelManager = BuyChannelManager.getInstance();
        // With no buy-channel manager the SDK is left uninitialised and logging is not touched.
        if (buyChannelManager != null) {
            String buyChannel = buyChannelManager.getBuyChannel();
            NewsSDK.init(TheApplication.getAppContext(), 124, Integer.valueOf("209"), buyChannel, "200");
            NewsSDK.enableLog(false);
        }
    }
}
