/*
 * Concrete NewsSdkDatabase that builds the SQLite open helper, defines how the six tables are
 * created, dropped and checked after a migration, and hands out shared DAO instances.
 * createOpenHelper wraps a RoomOpenHelper delegate for version 18 in whatever
 * SupportSQLiteOpenHelper factory the configuration carries. A new file gets createAllTables, and
 * an upgraded one is checked by validateMigration. onOpen stores the live connection in mDatabase
 * and prepares the invalidation tracker, which watches the same six table names. Each DAO accessor
 * builds its DAO at most once per database object and shares it across threads.
 */
package com.go.news.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class NewsSdkDatabase_Impl extends NewsSdkDatabase {
    /**
     * Volatile, so a DAO published under the lock in its accessor is seen fully constructed by
     * threads that read it on the unlocked fast path.
     */
    private volatile CachedNewsDao _cachedNewsDao;

    private volatile ChannelDao _channelDao;

    private volatile TopicNewsDao _topicNewsDao;

    private volatile TopicDao _topicDao;

    /**
     * Room calls this while initialising the database. The returned helper routes create, upgrade
     * and open events of the file to the callback built here.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 18 passed to the delegate must equal the @Database version. The hash passed as the
        // last argument must equal the one written into room_master_table in createAllTables,
        // because RoomOpenHelper compares the stored value with this one on open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(18) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `news` (`id` TEXT, `title` TEXT, `article_type` INTEGER, `article_url` TEXT, `source` TEXT, `like_count` INTEGER, `dislike_count` INTEGER, `bury_count` INTEGER, `comment_count` INTEGER, `behot_time` INTEGER, `sub_type` INTEGER, `publish_time` INTEGER, `images_json` TEXT, `label_json` TEXT, `object_json` TEXT, `hot_label_json` TEXT, `channel_json` TEXT, `read` INTEGER, `highlight_title` TEXT, `ad_show` INTEGER, `desktop_tab` INTEGER, `is_desktop_ad` INTEGER, `open_type` INTEGER, `save` INTEGER, `like_state` INTEGER, `partner_id` INTEGER, `detail_type` INTEGER, `mModuleId` INTEGER, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `cached_news` (`news_id` TEXT, `content` TEXT, `cached_time` INTEGER, PRIMARY KEY(`news_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `comment_draft` (`id` TEXT, `content` TEXT, PRIMARY KEY(`id`))");
                // An INTEGER column named in PRIMARY KEY becomes SQLite's rowid alias, so
                // inserting a channel with a null id makes SQLite assign a new one.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`id` INTEGER, `name` TEXT, `order_number` INTEGER, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `topic_news` (`create_time` INTEGER, `update_time` INTEGER, `publish_time` INTEGER, `source_id` INTEGER, `source` TEXT, `title` TEXT, `description` TEXT, `image` TEXT, `url` TEXT, `id` TEXT, `content` TEXT, `source_subscribe` INTEGER, `rss_topic` TEXT, PRIMARY KEY(`id`))");
                // topic is keyed by source_id, so the table holds at most one row per source_id
                // value.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `topic` (`source_id` INTEGER, `image` TEXT, `news_title` TEXT, `news_id` TEXT, `update_time` INTEGER, `cursor` INTEGER, `image_turn` INTEGER, `news_image` TEXT, `logo` TEXT, PRIMARY KEY(`source_id`))");
                // room_master_table holds one fixed-id row carrying the identity hash. INSERT OR
                // REPLACE refreshes that row whenever the tables are rebuilt.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e0196bd7e26301f6e44b322ad1bf14a0\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `news`");
                _db.execSQL("DROP TABLE IF EXISTS `cached_news`");
                _db.execSQL("DROP TABLE IF EXISTS `comment_draft`");
                _db.execSQL("DROP TABLE IF EXISTS `channel`");
                _db.execSQL("DROP TABLE IF EXISTS `topic_news`");
                _db.execSQL("DROP TABLE IF EXISTS `topic`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks holds the callbacks registered on the database builder. It is null
                // when none were added, which is why it is checked before the loop.
                if (mCallbacks != null) {
                    for (int _i = 0; _i < mCallbacks.size(); _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The opened connection is recorded first, then the invalidation tracker is
                // prepared on it, and only then are the builder callbacks notified.
                NewsSdkDatabase_Impl.this.mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0; _i < mCallbacks.size(); _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each block builds the expected TableInfo for one table, reads the actual one
                // from the database and throws if they differ, with both shapes in the message. In
                // TableInfo.Column the third argument is notNull and the fourth is the 1-based
                // position in the primary key, with 0 for columns outside the key. Each map's
                // initial capacity equals that table's column count, here 28.
                final HashMap<String, TableInfo.Column> _columnsNews = new HashMap<String, TableInfo.Column>(28);
                _columnsNews.put("id", new TableInfo.Column("id", "TEXT", false, 1));
                _columnsNews.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsNews.put("article_type", new TableInfo.Column("article_type", "INTEGER", false, 0));
                _columnsNews.put("article_url", new TableInfo.Column("article_url", "TEXT", false, 0));
                _columnsNews.put("source", new TableInfo.Column("source", "TEXT", false, 0));
                _columnsNews.put("like_count", new TableInfo.Column("like_count", "INTEGER", false, 0));
                _columnsNews.put("dislike_count", new TableInfo.Column("dislike_count", "INTEGER", false, 0));
                _columnsNews.put("bury_count", new TableInfo.Column("bury_count", "INTEGER", false, 0));
                _columnsNews.put("comment_count", new TableInfo.Column("comment_count", "INTEGER", false, 0));
                _columnsNews.put("behot_time", new TableInfo.Column("behot_time", "INTEGER", false, 0));
                _columnsNews.put("sub_type", new TableInfo.Column("sub_type", "INTEGER", false, 0));
                _columnsNews.put("publish_time", new TableInfo.Column("publish_time", "INTEGER", false, 0));
                _columnsNews.put("images_json", new TableInfo.Column("images_json", "TEXT", false, 0));
                _columnsNews.put("label_json", new TableInfo.Column("label_json", "TEXT", false, 0));
                _columnsNews.put("object_json", new TableInfo.Column("object_json", "TEXT", false, 0));
                _columnsNews.put("hot_label_json", new TableInfo.Column("hot_label_json", "TEXT", false, 0));
                _columnsNews.put("channel_json", new TableInfo.Column("channel_json", "TEXT", false, 0));
                _columnsNews.put("read", new TableInfo.Column("read", "INTEGER", false, 0));
                _columnsNews.put("highlight_title", new TableInfo.Column("highlight_title", "TEXT", false, 0));
                _columnsNews.put("ad_show", new TableInfo.Column("ad_show", "INTEGER", false, 0));
                _columnsNews.put("desktop_tab", new TableInfo.Column("desktop_tab", "INTEGER", false, 0));
                _columnsNews.put("is_desktop_ad", new TableInfo.Column("is_desktop_ad", "INTEGER", false, 0));
                _columnsNews.put("open_type", new TableInfo.Column("open_type", "INTEGER", false, 0));
                _columnsNews.put("save", new TableInfo.Column("save", "INTEGER", false, 0));
                _columnsNews.put("like_state", new TableInfo.Column("like_state", "INTEGER", false, 0));
                _columnsNews.put("partner_id", new TableInfo.Column("partner_id", "INTEGER", false, 0));
                _columnsNews.put("detail_type", new TableInfo.Column("detail_type", "INTEGER", false, 0));
                _columnsNews.put("mModuleId", new TableInfo.Column("mModuleId", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNews = new HashSet<TableInfo.ForeignKey>(0);
                // TableInfo equality compares the column maps and the foreign key sets. An extra,
                // missing or retyped column, or a changed key position, therefore fails the check
                // below.
                final TableInfo _infoNews = new TableInfo("news", _columnsNews, _foreignKeysNews);
                final TableInfo _existingNews = TableInfo.read(_db, "news");
                // The exception aborts opening the database, so any migration must leave news in
                // exactly this shape.
                if (!_infoNews.equals(_existingNews)) {
                    throw new IllegalStateException("Migration didn't properly handle news(com.go.news.entity.model.NewsBean).\n"
                            + " Expected:\n" + _infoNews + "\n"
                            + " Found:\n" + _existingNews);
                }
                // cached_time must stay INTEGER, because the expiry filters in CachedNewsDao
                // subtract it from the current time in milliseconds.
                final HashMap<String, TableInfo.Column> _columnsCachedNews = new HashMap<String, TableInfo.Column>(3);
                _columnsCachedNews.put("news_id", new TableInfo.Column("news_id", "TEXT", false, 1));
                _columnsCachedNews.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                _columnsCachedNews.put("cached_time", new TableInfo.Column("cached_time", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCachedNews = new HashSet<TableInfo.ForeignKey>(0);
                final TableInfo _infoCachedNews = new TableInfo("cached_news", _columnsCachedNews, _foreignKeysCachedNews);
                final TableInfo _existingCachedNews = TableInfo.read(_db, "cached_news");
                if (!_infoCachedNews.equals(_existingCachedNews)) {
                    throw new IllegalStateException("Migration didn't properly handle cached_news(com.go.news.entity.model.CachedNewsBean).\n"
                            + " Expected:\n" + _infoCachedNews + "\n"
                            + " Found:\n" + _existingCachedNews);
                }
                final HashMap<String, TableInfo.Column> _columnsCommentDraft = new HashMap<String, TableInfo.Column>(2);
                _columnsCommentDraft.put("id", new TableInfo.Column("id", "TEXT", false, 1));
                _columnsCommentDraft.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCommentDraft = new HashSet<TableInfo.ForeignKey>(0);
                final TableInfo _infoCommentDraft = new TableInfo("comment_draft", _columnsCommentDraft, _foreignKeysCommentDraft);
                final TableInfo _existingCommentDraft = TableInfo.read(_db, "comment_draft");
                if (!_infoCommentDraft.equals(_existingCommentDraft)) {
                    throw new IllegalStateException("Migration didn't properly handle comment_draft(com.go.news.entity.model.CommentDraft).\n"
                            + " Expected:\n" + _infoCommentDraft + "\n"
                            + " Found:\n" + _existingCommentDraft);
                }
                final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(3);
                _columnsChannel.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                _columnsChannel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsChannel.put("order_number", new TableInfo.Column("order_number", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChannel = new HashSet<TableInfo.ForeignKey>(0);
                final TableInfo _infoChannel = new TableInfo("channel", _columnsChannel, _foreignKeysChannel);
                final TableInfo _existingChannel = TableInfo.read(_db, "channel");
                if (!_infoChannel.equals(_existingChannel)) {
                    throw new IllegalStateException("Migration didn't properly handle channel(com.go.news.entity.model.NewsChannel).\n"
                            + " Expected:\n" + _infoChannel + "\n"
                            + " Found:\n" + _existingChannel);
                }
                // id is listed tenth here yet has key position 1. Map order does not matter; only
                // each column's name and attributes are compared.
                final HashMap<String, TableInfo.Column> _columnsTopicNews = new HashMap<String, TableInfo.Column>(13);
                _columnsTopicNews.put("create_time", new TableInfo.Column("create_time", "INTEGER", false, 0));
                _columnsTopicNews.put("update_time", new TableInfo.Column("update_time", "INTEGER", false, 0));
                _columnsTopicNews.put("publish_time", new TableInfo.Column("publish_time", "INTEGER", false, 0));
                _columnsTopicNews.put("source_id", new TableInfo.Column("source_id", "INTEGER", false, 0));
                _columnsTopicNews.put("source", new TableInfo.Column("source", "TEXT", false, 0));
                _columnsTopicNews.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsTopicNews.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsTopicNews.put("image", new TableInfo.Column("image", "TEXT", false, 0));
                _columnsTopicNews.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsTopicNews.put("id", new TableInfo.Column("id", "TEXT", false, 1));
                _columnsTopicNews.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                _columnsTopicNews.put("source_subscribe", new TableInfo.Column("source_subscribe", "INTEGER", false, 0));
                _columnsTopicNews.put("rss_topic", new TableInfo.Column("rss_topic", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTopicNews = new HashSet<TableInfo.ForeignKey>(0);
                final TableInfo _infoTopicNews = new TableInfo("topic_news", _columnsTopicNews, _foreignKeysTopicNews);
                final TableInfo _existingTopicNews = TableInfo.read(_db, "topic_news");
                if (!_infoTopicNews.equals(_existingTopicNews)) {
                    throw new IllegalStateException("Migration didn't properly handle topic_news(com.go.news.entity.model.TopicNewsBean).\n"
                            + " Expected:\n" + _infoTopicNews + "\n"
                            + " Found:\n" + _existingTopicNews);
                }
                // source_id alone forms the key, matching PRIMARY KEY(`source_id`) in
                // createAllTables.
                final HashMap<String, TableInfo.Column> _columnsTopic = new HashMap<String, TableInfo.Column>(9);
                _columnsTopic.put("source_id", new TableInfo.Column("source_id", "INTEGER", false, 1));
                _columnsTopic.put("image", new TableInfo.Column("image", "TEXT", false, 0));
                _columnsTopic.put("news_title", new TableInfo.Column("news_title", "TEXT", false, 0));
                _columnsTopic.put("news_id", new TableInfo.Column("news_id", "TEXT", false, 0));
                _columnsTopic.put("update_time", new TableInfo.Column("update_time", "INTEGER", false, 0));
                _columnsTopic.put("cursor", new TableInfo.Column("cursor", "INTEGER", false, 0));
                _columnsTopic.put("image_turn", new TableInfo.Column("image_turn", "INTEGER", false, 0));
                _columnsTopic.put("news_image", new TableInfo.Column("news_image", "TEXT", false, 0));
                _columnsTopic.put("logo", new TableInfo.Column("logo", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTopic = new HashSet<TableInfo.ForeignKey>(0);
                final TableInfo _infoTopic = new TableInfo("topic", _columnsTopic, _foreignKeysTopic);
                final TableInfo _existingTopic = TableInfo.read(_db, "topic");
                if (!_infoTopic.equals(_existingTopic)) {
                    throw new IllegalStateException("Migration didn't properly handle topic(com.go.news.entity.model.Topic).\n"
                            + " Expected:\n" + _infoTopic + "\n"
                            + " Found:\n" + _existingTopic);
                }
            }
        }, "e0196bd7e26301f6e44b322ad1bf14a0");
        // The helper takes the file name and the callback above, and is then built by the factory
        // the builder supplied, so the storage backend is chosen outside this class.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Calling this on the main thread throws, because it runs six deletes on the writable
        // database.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // Rows are removed with DELETE, which keeps the tables, their schema and
        // room_master_table. Because all six deletes share one transaction, a failure on any table
        // rolls back all of them.
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `news`");
            _db.execSQL("DELETE FROM `cached_news`");
            _db.execSQL("DELETE FROM `comment_draft`");
            _db.execSQL("DELETE FROM `channel`");
            _db.execSQL("DELETE FROM `topic_news`");
            _db.execSQL("DELETE FROM `topic`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only tables named here can be observed for changes, so this list has to follow the
        // tables in createAllTables.
        return new InvalidationTracker(this, "news", "cached_news", "comment_draft", "channel", "topic_news", "topic");
    }

    @Override
    public CachedNewsDao cachedNewsDao() {
        // Once the DAO exists, the fast path returns it without locking. The second null check
        // inside the lock stops two threads that both saw null from building two DAOs.
        if (_cachedNewsDao != null) {
            return _cachedNewsDao;
        } else {
            synchronized(this) {
                if(_cachedNewsDao == null) {
                    // The DAO is given this database, so its statements and transactions run on
                    // this object's connection.
                    _cachedNewsDao = new CachedNewsDaoImpl(this);
                }
                return _cachedNewsDao;
            }
        }
    }

    @Override
    public ChannelDao channelDao() {
        // The same double-checked creation as cachedNewsDao, for the channel DAO.
        if (_channelDao != null) {
            return _channelDao;
        } else {
            synchronized(this) {
                if(_channelDao == null) {
                    _channelDao = new ChannelDaoImpl(this);
                }
                return _channelDao;
            }
        }
    }

    @Override
    public TopicNewsDao topicNewsDao() {
        // The same double-checked creation, for the topic news DAO.
        if (_topicNewsDao != null) {
            return _topicNewsDao;
        } else {
            synchronized(this) {
                if(_topicNewsDao == null) {
                    _topicNewsDao = new TopicNewsDaoImpl(this);
                }
                return _topicNewsDao;
            }
        }
    }

    @Override
    public TopicDao topicDao() {
        // The same double-checked creation, for the topic DAO; the lock on this object is shared
        // by all four accessors.
        if (_topicDao != null) {
            return _topicDao;
        } else {
            synchronized(this) {
                if(_topicDao == null) {
                    _topicDao = new TopicDaoImpl(this);
                }
                return _topicDao;
            }
        }
    }
}
