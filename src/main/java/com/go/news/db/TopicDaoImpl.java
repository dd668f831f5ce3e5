/*
 * Implements TopicDao over the topic table, turning a Topic into nine columns and back. The insert
 * runs an INSERT OR REPLACE inside a transaction. The lookup binds the source id into a pooled
 * query and maps each cursor row to a new Topic. The Topic id is stored in the source_id column
 * and the image switch flag as an integer. An update adapter that writes every column of the row
 * matching the id is also built on the same database.
 */
package com.go.news.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.go.news.entity.model.Topic;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class TopicDaoImpl implements TopicDao {

  private final RoomDatabase __db;

  /**
   * Insertion adapter for one Topic; with OR REPLACE, a row clashing on a unique or primary-key
   * constraint is replaced instead of the insert failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTopic;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTopic;

  public TopicDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopic = new EntityInsertionAdapter<Topic>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `topic`(`source_id`,`image`,`news_title`,`news_id`,`update_time`,`cursor`,`image_turn`,`news_image`,`logo`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Topic value) {
        // Parameter order follows the column list above: the Topic id goes to source_id, and
        // nullable strings are bound as SQL NULL when absent.
        stmt.bindLong(1, value.getId());
        if (value.getImageUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageUrl());
        }
        if (value.getNewsTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNewsTitle());
        }
        if (value.getNewsId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNewsId());
        }
        stmt.bindLong(5, value.getUpdateTime());
        stmt.bindLong(6, value.getCursor());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false in
        // image_turn.
        _tmp = value.isSwitchImage() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getNewsImageUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNewsImageUrl());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLogo());
        }
      }
    };
    // Update adapter: OR ABORT stops the statement and undoes its changes if a constraint is
    // broken, rather than replacing other rows.
    this.__updateAdapterOfTopic = new EntityDeletionOrUpdateAdapter<Topic>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `topic` SET `source_id` = ?,`image` = ?,`news_title` = ?,`news_id` = ?,`update_time` = ?,`cursor` = ?,`image_turn` = ?,`news_image` = ?,`logo` = ? WHERE `source_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Topic value) {
        stmt.bindLong(1, value.getId());
        if (value.getImageUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageUrl());
        }
        if (value.getNewsTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNewsTitle());
        }
        if (value.getNewsId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNewsId());
        }
        stmt.bindLong(5, value.getUpdateTime());
        stmt.bindLong(6, value.getCursor());
        final int _tmp;
        _tmp = value.isSwitchImage() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getNewsImageUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNewsImageUrl());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLogo());
        }
        // The id is bound twice, as the new source_id at 1 and as the WHERE key at 10, so a Topic
        // with id 7 rewrites the row whose source_id is 7 and keeps that key.
        stmt.bindLong(10, value.getId());
      }
    };
  }

  @Override
  public void insertTopic(Topic topic) {
    // endTransaction commits only after setTransactionSuccessful; if the insert throws, the
    // transaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTopic.insert(topic);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Topic> getTopicsBySourceId(int sourceId) {
    final String _sql = "SELECT * FROM topic WHERE source_id = ?";
    // Pooled query with exactly one bind slot; SQLite parameters start at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sourceId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The source_id column feeds the Topic id, mirroring how inserts store it.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("source_id");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfNewsTitle = _cursor.getColumnIndexOrThrow("news_title");
      final int _cursorIndexOfNewsId = _cursor.getColumnIndexOrThrow("news_id");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final int _cursorIndexOfCursor = _cursor.getColumnIndexOrThrow("cursor");
      final int _cursorIndexOfSwitchImage = _cursor.getColumnIndexOrThrow("image_turn");
      final int _cursorIndexOfNewsImageUrl = _cursor.getColumnIndexOrThrow("news_image");
      final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
      // Sized to the row count; no match gives an empty list.
      final List<Topic> _result = new ArrayList<Topic>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Topic _item;
        _item = new Topic();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpNewsTitle;
        _tmpNewsTitle = _cursor.getString(_cursorIndexOfNewsTitle);
        _item.setNewsTitle(_tmpNewsTitle);
        final String _tmpNewsId;
        _tmpNewsId = _cursor.getString(_cursorIndexOfNewsId);
        _item.setNewsId(_tmpNewsId);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpCursor;
        _tmpCursor = _cursor.getLong(_cursorIndexOfCursor);
        _item.setCursor(_tmpCursor);
        final boolean _tmpSwitchImage;
        // Any nonzero image_turn value reads back as true, so the 1 stored by the insert becomes
        // true and 0 becomes false.
        _tmpSwitchImage = _cursor.getInt(_cursorIndexOfSwitchImage) != 0;
        _item.setSwitchImage(_tmpSwitchImage);
        final String _tmpNewsImageUrl;
        _tmpNewsImageUrl = _cursor.getString(_cursorIndexOfNewsImageUrl);
        _item.setNewsImageUrl(_tmpNewsImageUrl);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        _item.setLogo(_tmpLogo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and query are freed in finally, even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
