/*
 * Single shared entry point for the SDK's news database: the first getInstance call builds the
 * Room database named news_sdk_db from NewsSDK.getContext(), so that context must be ready by
 * then. Cached-news and channel calls are passed straight to their DAOs, and each DAO is fetched
 * from the database once and kept in a field for later calls.
 */
package com.go.news.db;

import android.arch.persistence.room.Room;

import com.go.news.NewsSDK;
import com.go.news.entity.model.CachedNewsBean;
import com.go.news.entity.model.NewsChannel;

import java.util.List;

/**
 * 新闻数据库管理类
 */
public class NewsDatabaseManager {

    private NewsSdkDatabase database;
    private CachedNewsDao cachedNewsDao;
    private ChannelDao channelDao;
    private TopicNewsDao topicNewsDao;
    private TopicDao topicDao;

    private NewsDatabaseManager() {
        database = Room.databaseBuilder(NewsSDK.getContext(), NewsSdkDatabase.class, "news_sdk_db").build();
    }

    public static NewsDatabaseManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is loaded, and the database built, only on the first getInstance call; the
     * JVM runs that initialization once.
     */
    private static final class SingletonHolder {
        private static final NewsDatabaseManager INSTANCE = new NewsDatabaseManager();
    }

    public List<CachedNewsBean> getCachedNews(int maxCount) {
        return getCachedNewsDao().getCachedNews(maxCount);
    }

    public void clearCachedNews() {
        getCachedNewsDao().deleteExpired();
    }

    public void deleteCachedNews(List<CachedNewsBean> newsList) {
        getCachedNewsDao().delete(newsList);
    }

    public void insertCachedNews(List<CachedNewsBean> newsList) {
        getCachedNewsDao().insert(newsList);
    }

    private CachedNewsDao getCachedNewsDao() {
        if (cachedNewsDao == null) {
            cachedNewsDao = database.cachedNewsDao();
        }
        return cachedNewsDao;
    }

    private ChannelDao getChannelDao() {
        if (channelDao == null) {
            channelDao = database.channelDao();
        }
        return channelDao;
    }

    public void saveChannel(NewsChannel channel) {
        getChannelDao().insertChannel(channel);
    }

    public void deleteChannel(int id) {
        getChannelDao().deleteChannel(id);
    }

    public List<NewsChannel> getAllChannels() {
        return getChannelDao().getAllChannels();
    }

    /**
     * true returns channels with order number 0 or more, false those below 0.
     */
    public List<NewsChannel> getChannels(boolean visible) {
        if (visible) {
            return getChannelDao().getVisibleChannels();
        } else {
            return getChannelDao().getHiddenChannels();
        }
    }

    /**
     * Topic DAOs are handed to callers directly rather than wrapped like the channel and
     * cached-news calls.
     */
    public TopicNewsDao getTopicNewsDao() {
        if (topicNewsDao == null) {
            topicNewsDao = database.topicNewsDao();
        }
        return topicNewsDao;
    }

    public TopicDao getTopicDao() {
        if (topicDao == null) {
            topicDao = database.topicDao();
        }
        return topicDao;
    }

}
