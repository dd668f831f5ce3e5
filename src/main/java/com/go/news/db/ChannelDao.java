/*
 * Declares reads and writes on the channel table, where the sign of order_number splits channels
 * into a visible set and a hidden set.
 */
package com.go.news.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.go.news.entity.model.NewsChannel;

import java.util.List;

@Dao
public interface ChannelDao {

    /**
     * Inserting a channel whose id already exists replaces that row, so this call also serves as
     * an update.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChannel(NewsChannel channel);

    /**
     * For integers, > -1 and < 0 split the values exactly, so each channel lands in one of the two
     * lists. A NULL order_number matches neither and shows up only in getAllChannels.
     */
    @Query("SELECT * FROM channel WHERE order_number > -1")
    List<NewsChannel> getVisibleChannels();

    @Query("SELECT * FROM channel WHERE order_number < 0")
    List<NewsChannel> getHiddenChannels();

    @Query("DELETE FROM channel WHERE ID = :channelId")
    void deleteChannel(int channelId);

    @Query("SELECT * FROM channel")
    List<NewsChannel> getAllChannels();

}
