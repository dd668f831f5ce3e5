/*
 * Room DAO for topic_news rows: replace-on-conflict inserts, reads by source id or RSS topic, and
 * deletion by source id.
 */
package com.go.news.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.go.news.entity.model.TopicNewsBean;

import java.util.List;

@Dao
public interface TopicNewsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTopicNews(TopicNewsBean news);

    /**
     * Each entry of the list is inserted with the same replace-on-conflict rule.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTopicNewsList(List<TopicNewsBean> newsList);

    @Query("SELECT * FROM topic_news WHERE source_id = :sourceId")
    List<TopicNewsBean> getTopicNewsBySourceId(int sourceId);

    @Query("SELECT * FROM topic_news WHERE rss_topic = :rssTopic")
    List<TopicNewsBean> getTopicNewsByRssTopic(String rssTopic);

    /**
     * Removes every topic_news row with that source id; no match deletes nothing.
     */
    @Query("DELETE FROM topic_news WHERE source_id = :sourceId")
    void deleteTopicNewsBySourceId(int sourceId);

}
