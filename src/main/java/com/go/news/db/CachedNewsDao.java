/*
 * Declares the operations on the cached_news table: a batch insert that overwrites rows with the
 * same key, a batch delete, a purge of stale rows and a bounded read of the rows that are still
 * fresh.
 */
package com.go.news.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.go.news.entity.model.CachedNewsBean;

import java.util.List;

@Dao
public interface CachedNewsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<CachedNewsBean> news);

    @Delete
    void delete(List<CachedNewsBean> news);

    // Cached entries older than three hours (10800000 ms) are expired
    @Query("DELETE FROM cached_news WHERE strftime('%s','now') * 1000 - cached_time > 10800000")
    void deleteExpired();

    /**
     * This filter is the exact complement of the one in deleteExpired. A row aged 10800000 ms is
     * still returned, and one aged 10800001 ms is purged. Without ORDER BY, which fresh rows fill
     * the LIMIT is unspecified.
     */
    @Query("SELECT * FROM cached_news WHERE strftime('%s','now') * 1000 - cached_time <= 10800000 LIMIT :maxCount")
    List<CachedNewsBean> getCachedNews(int maxCount);

}
