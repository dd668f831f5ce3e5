/*
 * Stores and reads rows of the topic_news table through Room. The constructor builds three
 * reusable statement helpers on one database: an insert-or-replace adapter, an update adapter
 * keyed on the id column, and a shared delete-by-source statement. Writes run inside a transaction
 * that is marked successful only after the statement finishes, so an exception rolls it back in
 * endTransaction. Reads bind one argument into a pooled RoomSQLiteQuery, map each cursor row onto
 * a new TopicNewsBean, and close the cursor and release the query in a finally block.
 */
package com.go.news.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.go.news.entity.model.TopicNewsBean;

import java.util.ArrayList;
import java.util.List;

public class TopicNewsDaoImpl implements TopicNewsDao {
  /**
   * Database that every adapter and query in this class is bound to; it also supplies the
   * transaction calls used by the write methods.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement, so a new row whose key matches an existing row replaces
   * it instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTopicNewsBean;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTopicNewsBean;

  /**
   * Pooled DELETE statement; each caller must acquire it and then release it so later calls can
   * reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTopicNewsBySourceId;

  public TopicNewsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopicNewsBean = new EntityInsertionAdapter<TopicNewsBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `topic_news`(`create_time`,`update_time`,`publish_time`,`source_id`,`source`,`title`,`description`,`image`,`url`,`id`,`content`,`source_subscribe`,`rss_topic`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholders are filled in the order of the column list in createQuery, so adding or
      // moving a column means changing both together. Nullable strings are bound as SQL NULL
      // rather than passed to bindString.
      @Override
      public void bind(SupportSQLiteStatement stmt, TopicNewsBean value) {
        stmt.bindLong(1, value.getCreateTime());
        stmt.bindLong(2, value.getUpdateTime());
        stmt.bindLong(3, value.getPublishTime());
        stmt.bindLong(4, value.getSourceId());
        if (value.getSource() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSource());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        if (value.getImage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImage());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        if (value.getNewsId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNewsId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getContent());
        }
        final int _tmp;
        // The boolean is stored as an integer, 1 for true and 0 for false; the readers turn any
        // nonzero value back into true.
        _tmp = value.isSourceSubscribed() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.getRssTopic() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRssTopic());
        }
      }
    };
    this.__updateAdapterOfTopicNewsBean = new EntityDeletionOrUpdateAdapter<TopicNewsBean>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `topic_news` SET `create_time` = ?,`update_time` = ?,`publish_time` = ?,`source_id` = ?,`source` = ?,`title` = ?,`description` = ?,`image` = ?,`url` = ?,`id` = ?,`content` = ?,`source_subscribe` = ?,`rss_topic` = ? WHERE `id` = ?";
      }

      // Binds the same thirteen SET values as the insert adapter, then binds the news id again as
      // parameter 14 for the WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, TopicNewsBean value) {
        stmt.bindLong(1, value.getCreateTime());
        stmt.bindLong(2, value.getUpdateTime());
        stmt.bindLong(3, value.getPublishTime());
        stmt.bindLong(4, value.getSourceId());
        if (value.getSource() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSource());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        if (value.getImage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImage());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        if (value.getNewsId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNewsId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getContent());
        }
        final int _tmp;
        _tmp = value.isSourceSubscribed() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.getRssTopic() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRssTopic());
        }
        // With a null news id the WHERE clause becomes id = NULL, which SQLite never treats as
        // true, so no row is updated.
        if (value.getNewsId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getNewsId());
        }
      }
    };
    this.__preparedStmtOfDeleteTopicNewsBySourceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM topic_news WHERE source_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertTopicNews(TopicNewsBean news) {
    // The single insert runs in its own transaction; if insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTopicNewsBean.insert(news);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTopicNewsList(List<TopicNewsBean> news) {
    // All beans in the list are inserted in one transaction, so a failure on any element leaves
    // none of them stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTopicNewsBean.insert(news);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTopicNewsBySourceId(int sourceId) {
    // Acquired before the transaction starts and released in finally after endTransaction, so the
    // statement returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTopicNewsBySourceId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sourceId);
      // The count of deleted rows returned here is discarded; deleting a source id that has no
      // rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTopicNewsBySourceId.release(_stmt);
    }
  }

  @Override
  public List<TopicNewsBean> getTopicNewsBySourceId(int sourceId) {
    final String _sql = "SELECT * FROM topic_news WHERE source_id = ?";
    // The 1 is the number of bind arguments the pooled query must hold, matching the single
    // placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sourceId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once before the loop; getColumnIndexOrThrow throws
      // if the table lacks a column instead of reading the wrong one.
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publish_time");
      final int _cursorIndexOfSourceId = _cursor.getColumnIndexOrThrow("source_id");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfNewsId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfIsSourceSubscribed = _cursor.getColumnIndexOrThrow("source_subscribe");
      final int _cursorIndexOfRssTopic = _cursor.getColumnIndexOrThrow("rss_topic");
      // Presized from the row count; with no matching rows the method returns an empty list, never
      // null.
      final List<TopicNewsBean> _result = new ArrayList<TopicNewsBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TopicNewsBean _item;
        _item = new TopicNewsBean();
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _item.setPublishTime(_cursor.getLong(_cursorIndexOfPublishTime));
        // source_id is read back as an int although the write adapters bind it with bindLong.
        _item.setSourceId(_cursor.getInt(_cursorIndexOfSourceId));
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setImage(_cursor.getString(_cursorIndexOfImage));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setNewsId(_cursor.getString(_cursorIndexOfNewsId));
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        final boolean _tmpIsSourceSubscribed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSourceSubscribed);
        _tmpIsSourceSubscribed = _tmp != 0;
        _item.setSourceSubscribed(_tmpIsSourceSubscribed);
        _item.setRssTopic(_cursor.getString(_cursorIndexOfRssTopic));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to Room's pool even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TopicNewsBean> getTopicNewsByRssTopic(String rssTopic) {
    final String _sql = "SELECT * FROM topic_news WHERE rss_topic = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null topic is bound as SQL NULL, but rss_topic = NULL is never true in SQLite, so a null
    // argument yields an empty list even when rows have a null rss_topic.
    if (rssTopic == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rssTopic);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publish_time");
      final int _cursorIndexOfSourceId = _cursor.getColumnIndexOrThrow("source_id");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfNewsId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfIsSourceSubscribed = _cursor.getColumnIndexOrThrow("source_subscribe");
      final int _cursorIndexOfRssTopic = _cursor.getColumnIndexOrThrow("rss_topic");
      final List<TopicNewsBean> _result = new ArrayList<TopicNewsBean>(_cursor.getCount());
      // Same row mapping as getTopicNewsBySourceId; both must change together if a column is
      // added.
      while(_cursor.moveToNext()) {
        final TopicNewsBean _item;
        _item = new TopicNewsBean();
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _item.setPublishTime(_cursor.getLong(_cursorIndexOfPublishTime));
        _item.setSourceId(_cursor.getInt(_cursorIndexOfSourceId));
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setImage(_cursor.getString(_cursorIndexOfImage));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setNewsId(_cursor.getString(_cursorIndexOfNewsId));
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        final boolean _tmpIsSourceSubscribed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSourceSubscribed);
        _tmpIsSourceSubscribed = _tmp != 0;
        _item.setSourceSubscribed(_tmpIsSourceSubscribed);
        _item.setRssTopic(_cursor.getString(_cursorIndexOfRssTopic));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
