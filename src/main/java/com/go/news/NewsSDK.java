package com.go.news;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.go.news.activity.news.NewsActivity;
import com.go.news.db.NewsDatabaseManager;
import com.go.news.engine.ConfigManager;
import com.go.news.engine.ConfigManager2;
import com.go.news.engine.NewsLoader;
import com.go.news.engine.NewsRequester;
import com.go.news.engine.UserManager2;
import com.go.news.engine.callback.NewsDataCallback;
import com.go.news.engine.callback.ResultListener;
import com.go.news.entity.model.NewsChannel;
import com.go.news.entity.model.NewsUser;
import com.go.news.utils.AppLog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.GsonCodec;
import unnamed.PreferencesWrapper;
import unnamed.RequestQueueManager;

public class NewsSDK {
    private static Context sContext;
    private static int sCid = 0;
    private static int sCid2 = 0;
    private static String sChannel;
    private static boolean sIsFirebaseEnabled;
    private static int sSystemUiVisibility;

    public static void init(Context context, int cId, int cId2, String buyChannel, String channel) {

        AppLog.debug("NewsSDK init");
        // A null buy channel is replaced with an empty string before it reaches the config manager
        // and the log.
        if (buyChannel == null) {
            buyChannel = "";
            AppLog.info("NewsSDK init buyChannel is null");
        }
        // The application context is kept, not the caller's, so the static field does not hold an
        // activity alive.
        sContext = context.getApplicationContext();
        sCid = cId;
        sCid2 = cId2;
        sChannel = channel;

        // RequestQueueManager must be initialised before getAnonymousUserInfo, because loading the
        // user may issue a network request.
        UserManager2.getInstance().start();
        RequestQueueManager.getInstance().init(context);
        ConfigManager.getInstance().setUtmSource(buyChannel);
        ConfigManager2.getInstance().refresh();
        getAnonymousUserInfo();

        AppLog.info("NewsSDK start init [ productId=" + context.getPackageName() + ","
                + "cId=" + cId + "," + "cId2=" + cId2 + "," + "buyChannel="
                + buyChannel + "]");

    }

    public static boolean isFirebaseInitialized() {
        return sIsFirebaseEnabled;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setBuyChannel(String buyChannel) {
        ConfigManager.getInstance().setUtmSource(buyChannel);
    }

    public static void setSystemUiVisibility(int visibility) {
        sSystemUiVisibility = visibility;
    }

    public static int getSystemUiVisibility() {
        return sSystemUiVisibility;
    }

    public static void enableLog(boolean enable) {
        AppLog.setEnabled(enable);
    }

    public static int getCid() {
        return sCid;
    }

    public static int getCid2() {
        return sCid2;
    }

    public static String getChannel() {
        return sChannel;
    }

    public static void loadNewsData(int orderId, NewsDataCallback callback) {
        NewsRequester.getInstance().fetchNews(orderId, callback);
    }

    public static void loadMoreNewsData(long lastNewsId, int orderId,
                                        NewsDataCallback callback) {
        NewsRequester.getInstance().fetchNewsSince(lastNewsId, orderId,
                callback);
    }

    public static void startTopicActivity(Context context) {
        NewsActivity.start(context);
    }

    public static void startNewsActivity(Context context) {
        NewsActivity.start(context);
    }

    /**
     * Fetches a user from the server only when no user name is stored yet; once a name is saved,
     * later starts skip the request.
     */
    private static void getAnonymousUserInfo() {

        String userName = PreferencesWrapper.get2("sp_go_user").getString("USER_NAME");
        if(userName == null){
            NewsLoader.getInstance().loadUser(
                    new ResultListener<NewsUser>() {
                        @Override
                        public void onSuccess(NewsUser newsUser) {
                            UserManager2.getInstance().setUserAvatar(
                                    newsUser.getAvatar());
                            UserManager2.getInstance().setUserName(newsUser.getName());
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                        }
                    });
        }
    }

    /**
     * Merges the server channel list with the stored channels, keeping local order for channels
     * that already exist.
     */
    private static void getChannels() {
        RequestQueueManager.getInstance().add(
                new StringRequest(Method.GET, ApiUrls.channelsUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                List<NewsChannel> channelList = new GsonCodec().fromJson(
                                        response,
                                        new TypeToken<ArrayList<NewsChannel>>(
                                                ) {
                                        }.getType());

                                List<NewsChannel> oldChannelList = NewsDatabaseManager
                                        .getInstance().getAllChannels();

                                // 本地没有记录的，更新新的顺序值
                                if (oldChannelList.size() == 0) {

                                    for (int i = 0; i < channelList.size(); i++) {
                                        NewsChannel newsChannel = channelList.get(i);
                                        newsChannel.setOrderNumber(i > 8 ? -1 : i);
                                        NewsDatabaseManager.getInstance().saveChannel(
                                                newsChannel);
                                    }

                                } else {
                                    // Both lists lose every channel they share, so afterwards
                                    // channelList holds only new channels and stored channels
                                    // missing from the server are deleted.
                                    Iterator<NewsChannel> oldChannelIterator = oldChannelList
                                            .iterator();
                                    Iterator<NewsChannel> newChannelIterator;
                                    while (oldChannelIterator.hasNext()) {
                                        // The inner iterator is recreated per stored channel
                                        // because matched entries were removed from channelList.
                                        newChannelIterator = channelList.iterator();
                                        NewsChannel oldChannel = oldChannelIterator.next();
                                        boolean isExist = false;
                                        while (newChannelIterator.hasNext()) {
                                            NewsChannel newsChannel = newChannelIterator
                                                    .next();
                                            if (newsChannel.getChannelId() ==
                                                            oldChannel
                                                                    .getChannelId()) {

                                                newChannelIterator.remove();
                                                oldChannelIterator.remove();
                                                isExist = true;
                                                break;
                                            }
                                        }
                                        if (!isExist) {
                                            NewsDatabaseManager.getInstance()
                                                    .deleteChannel(
                                                            oldChannel.getChannelId());
                                        }
                                    }
                                    List<NewsChannel> tempChannelList = NewsDatabaseManager
                                            .getInstance().getChannels(true);
                                    // New channels are appended after the existing ones; with 5
                                    // stored channels the first new one gets order 5.
                                    for (int i = 0; i < channelList.size(); i++) {
                                        channelList.get(i)
                                                .setOrderNumber(
                                                        tempChannelList.size() + i);
                                        NewsDatabaseManager.getInstance()
                                                .saveChannel(channelList.get(i));
                                    }

                                }


                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.debug("load channel error : " + error.getMessage());
                    }
                }));
    }
}
