/*
 * Stores, removes and reads news channels in the channel table, where each row holds an id, a name
 * and an order number. Writes run inside a transaction on the shared Room database. Inserts go
 * through an insertion adapter, and deletes go through one prepared statement that is acquired and
 * released around each call. Each read maps every cursor row to a new NewsChannel, and the order
 * number decides the split: 0 or more is visible, negative is hidden.
 */
package com.go.news.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.go.news.entity.model.NewsChannel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ChannelDaoImpl implements ChannelDao {

  /**
   * Database that runs every statement and transaction here; the adapters below are bound to this
   * same instance.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNewsChannel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChannel;

  public ChannelDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Builds each insert from one NewsChannel; with OR REPLACE, a row that clashes with an
    // existing one on a unique or primary-key constraint replaces it instead of failing.
    this.__insertionAdapterOfNewsChannel = new EntityInsertionAdapter<NewsChannel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `channel`(`id`,`name`,`order_number`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewsChannel value) {
        stmt.bindLong(1, value.getId());
        // A null name is bound as SQL NULL, and the reads below turn it back into a null name.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getOrderNumber());
      }
    };
    // One compiled delete statement shared across calls; acquire hands it out and release returns
    // it for reuse.
    this.__preparedStmtOfDeleteChannel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches column names without regard to case, so ID here is the id column.
        final String _query = "DELETE FROM channel WHERE ID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertChannel(NewsChannel newsChannel) {
    // Without setTransactionSuccessful before endTransaction the insert rolls back, so an
    // exception from the adapter leaves the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNewsChannel.insert(newsChannel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteChannel(int id) {
    // Released in the finally block after endTransaction, so the statement is returned even if the
    // delete throws; an id with no row changes nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChannel.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChannel.release(_stmt);
    }
  }

  @Override
  public List<NewsChannel> getAllChannels() {
    final String _sql = "SELECT * FROM channel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, before the loop; getColumnIndexOrThrow fails at once
      // if the result lacks any of the three columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfOrderNumber = _cursor.getColumnIndexOrThrow("order_number");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<NewsChannel> _result = new ArrayList<NewsChannel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NewsChannel _item;
        _item = new NewsChannel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpOrderNumber;
        _tmpOrderNumber = _cursor.getInt(_cursorIndexOfOrderNumber);
        _item.setOrderNumber(_tmpOrderNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NewsChannel> getVisibleChannels() {
    // Keeps rows with order number 0 or more; for example 0 and 3 are returned, -1 is not.
    final String _sql = "SELECT * FROM channel WHERE order_number > -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfOrderNumber = _cursor.getColumnIndexOrThrow("order_number");
      final List<NewsChannel> _result = new ArrayList<NewsChannel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NewsChannel _item;
        _item = new NewsChannel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpOrderNumber;
        _tmpOrderNumber = _cursor.getInt(_cursorIndexOfOrderNumber);
        _item.setOrderNumber(_tmpOrderNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NewsChannel> getHiddenChannels() {
    // Complement of the visible query for integer order numbers: -1 and -5 come back here, 0 does
    // not.
    final String _sql = "SELECT * FROM channel WHERE order_number < 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfOrderNumber = _cursor.getColumnIndexOrThrow("order_number");
      final List<NewsChannel> _result = new ArrayList<NewsChannel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NewsChannel _item;
        _item = new NewsChannel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpOrderNumber;
        _tmpOrderNumber = _cursor.getInt(_cursorIndexOfOrderNumber);
        _item.setOrderNumber(_tmpOrderNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
