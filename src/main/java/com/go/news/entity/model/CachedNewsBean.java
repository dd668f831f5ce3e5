/*
 * Room entity for the cached_news table that stores each news item as JSON text keyed by its news
 * id, along with the time it was cached. convert turns one NewsBean into a row by serializing it
 * with the supplied GsonCodec and stamping the current wall-clock time; convertList applies
 * convert to a whole list using one new codec. The column name constants are public so queries can
 * name the id and time columns without repeating strings.
 */
package com.go.news.entity.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import unnamed.GsonCodec;

/**
 * Cache News Bean
 */
@Entity(tableName = CachedNewsBean.TABLE_NAME)
public class CachedNewsBean {

    public static final String TABLE_NAME = "cached_news";

    @Ignore
    public static final String COLUMN_NEWS_ID = "news_id";

    @Ignore
    public static final String COLUMN_CACHED_TIME = "cached_time";

    /**
     * Primary key, so a second row for the same news id clashes with the first; how that resolves
     * depends on the insert's conflict strategy.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = COLUMN_NEWS_ID)
    private String newsId;

    /**
     * The whole NewsBean as JSON; reading it back means deserializing with NewsBean.class.
     */
    @ColumnInfo(name = "content")
    private String content;

    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis when convert ran.
     */
    @ColumnInfo(name = COLUMN_CACHED_TIME)
    private long cachedTime;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCachedTime() {
        return cachedTime;
    }

    public void setCachedTime(long cachedTime) {
        this.cachedTime = cachedTime;
    }

    /**
     * A null codec throws, but a null news item simply yields a null result.
     */
    public static CachedNewsBean convert(GsonCodec gson, NewsBean news) {
        if (gson == null) {
            throw new IllegalArgumentException("gson cannot be null");
        }

        CachedNewsBean result;
        if (news == null) {
            result = null;
        } else {
            result = new CachedNewsBean();
            result.setNewsId(news.getNewsId());
            result.setContent(gson.toJson(news, NewsBean.class));
            result.setCachedTime(System.currentTimeMillis());
        }

        return result;
    }

    public static List<CachedNewsBean> convertList(List<NewsBean> newsList) {
        List<CachedNewsBean> result;
        // Sized to the input; a null list throws NullPointerException here, and null elements
        // become null entries, so the output keeps the input's length and order.
        result = new ArrayList<>(newsList.size());

        // One codec is created per call and reused for every element.
        GsonCodec gsonCodec = new GsonCodec();
        for (NewsBean beanInfoFlow : newsList) {
            CachedNewsBean cachedNewsBean = CachedNewsBean.convert(gsonCodec, beanInfoFlow);
            result.add(cachedNewsBean);
        }

        return result;
    }

}
