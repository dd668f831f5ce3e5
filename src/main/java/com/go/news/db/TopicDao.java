/*
 * Room DAO for the topic table: replace-on-conflict insert and lookup by source id.
 */
package com.go.news.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.go.news.entity.model.Topic;

import java.util.List;

@Dao
public interface TopicDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTopic(Topic topic);

    /**
     * Returns an empty list when no topic has that source id.
     */
    @Query("SELECT * FROM topic WHERE source_id = :sourceId")
    List<Topic> getTopicsBySourceId(int sourceId);

}
