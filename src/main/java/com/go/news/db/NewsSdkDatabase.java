/*
 * Declares the Room database that holds six entity tables at schema version 18, and hands out its
 * four DAOs through abstract accessors that a subclass implements.
 */
package com.go.news.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.go.news.entity.model.CachedNewsBean;
import com.go.news.entity.model.CommentDraft;
import com.go.news.entity.model.NewsBean;
import com.go.news.entity.model.NewsChannel;
import com.go.news.entity.model.Topic;
import com.go.news.entity.model.TopicNewsBean;

/**
 * Changing this entity list or any entity's columns without raising version leaves the stored
 * identity hash out of step with the schema, and Room rejects that on open.
 */
@Database(entities = {NewsBean.class, CachedNewsBean.class, CommentDraft.class, NewsChannel.class, TopicNewsBean.class,
        Topic.class}, version = 18)
public abstract class NewsSdkDatabase extends RoomDatabase {

    public abstract CachedNewsDao cachedNewsDao();

    public abstract ChannelDao channelDao();

    public abstract TopicNewsDao topicNewsDao();

    public abstract TopicDao topicDao();

}
