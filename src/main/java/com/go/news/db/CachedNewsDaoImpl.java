/*
 * Runs the cached_news operations against a RoomDatabase. The constructor prepares an insert
 * adapter, a delete adapter and a shared purge statement, and each write method runs one of them
 * between beginTransaction and endTransaction, so a failure partway through a batch rolls back the
 * whole call. The read binds its limit into a pooled query and copies each cursor row into a new
 * CachedNewsBean. Pooled statements and cursors are handed back in finally blocks, so they are
 * returned even when the SQL throws.
 */
package com.go.news.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.go.news.entity.model.CachedNewsBean;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class CachedNewsDaoImpl implements CachedNewsDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    private final SharedSQLiteStatement deleteExpiredStatement;

    public CachedNewsDaoImpl(RoomDatabase database) {
        this.database = database;
        // Each bean becomes one INSERT OR REPLACE row. An existing news_id is overwritten, which
        // keeps the REPLACE conflict rule declared on the interface.
        this.insertionAdapter = new EntityInsertionAdapter<CachedNewsBean>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `cached_news`(`news_id`,`content`,`cached_time`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CachedNewsBean value) {
                // Null id and content are bound as SQL NULL, because bindString does not accept a
                // null value.
                if (value.getNewsId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getNewsId());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getContent());
                }
                // cached_time is always bound with bindLong, so inserted rows never hold NULL
                // there and both age filters can do arithmetic on every row.
                stmt.bindLong(3, value.getCachedTime());
            }
        };
        // Deletes match on news_id only, and the other fields of the passed beans are ignored. A
        // bean whose id is not in the table deletes nothing.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<CachedNewsBean>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `cached_news` WHERE `news_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CachedNewsBean value) {
                if (value.getNewsId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getNewsId());
                }
            }
        };
        this.deleteExpiredStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM cached_news WHERE strftime('%s','now') * 1000 - cached_time > 10800000";
            }
        };
    }

    @Override
    public void insert(List<CachedNewsBean> news) {
        // Any row that throws skips setTransactionSuccessful, so endTransaction rolls back every
        // row of this call.
        database.beginTransaction();
        try {
            insertionAdapter.insert(news);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(List<CachedNewsBean> news) {
        database.beginTransaction();
        try {
            // handleMultiple runs the DELETE once per bean, in list order.
            deletionAdapter.handleMultiple(news);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteExpired() {
        // The compiled statement is acquired before the transaction and released after
        // endTransaction in the finally block, so it returns to the shared slot even when the
        // delete throws.
        final SupportSQLiteStatement stmt = deleteExpiredStatement.acquire();
        database.beginTransaction();
        try {
            // Example: if now is 20,000 s, the expression gives 20,000,000 ms. A row with
            // cached_time 9,000,000 is 11,000,000 ms old and is removed; one with 9,500,000 is
            // 10,500,000 ms old and kept. strftime has whole-second precision, so the computed age
            // can be up to 999 ms short.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteExpiredStatement.release(stmt);
        }
    }

    @Override
    public List<CachedNewsBean> getCachedNews(int maxCount) {
        // This is the interface query with :maxCount turned into a single placeholder.
        final String sql = "SELECT * FROM cached_news WHERE strftime('%s','now') * 1000 - cached_time <= 10800000 LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        // A maxCount of 0 yields an empty list. SQLite treats a negative LIMIT as no limit, so
        // that returns every fresh row.
        _statement.bindLong(_argIndex, maxCount);
        final Cursor _cursor = database.query(_statement);
        try {
            // Column indexes are looked up once per query rather than per row.
            // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks one of
            // these columns.
            final int _cursorIndexOfNewsId = _cursor.getColumnIndexOrThrow("news_id");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfCachedTime = _cursor.getColumnIndexOrThrow("cached_time");
            // The list is sized to the row count and comes back empty, never null, when no row
            // matches.
            final List<CachedNewsBean> _result = new ArrayList<CachedNewsBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CachedNewsBean _item;
                _item = new CachedNewsBean();
                final String _tmpNewsId;
                // getString returns null for a NULL column, so a bean can carry a null id or
                // content exactly as stored.
                _tmpNewsId = _cursor.getString(_cursorIndexOfNewsId);
                _item.setNewsId(_tmpNewsId);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _item.setContent(_tmpContent);
                final long _tmpCachedTime;
                _tmpCachedTime = _cursor.getLong(_cursorIndexOfCachedTime);
                _item.setCachedTime(_tmpCachedTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and returning the query object to its pool both run even if
            // mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
