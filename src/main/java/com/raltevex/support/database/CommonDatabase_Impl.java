/*
 * Builds the Room database by hand. createOpenHelper wires a RoomOpenHelper delegate that creates,
 * drops and checks the one searchHistory table and records IDENTITY_HASH in room_master_table. The
 * configured helper factory then opens the file under that callback. onOpen stores the open
 * database and starts the invalidation tracker, which watches searchHistory so that writes reach
 * observers. clearAllTables empties the table, and getSearchHistoryDao hands out one
 * SearchRecordDao_Impl per database instance, built on first use.
 */
package com.raltevex.support.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.raltevex.support.database.dao.SearchRecordDao;
import com.raltevex.support.database.dao.SearchRecordDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The implementation that Room.databaseBuilder(...).build() loads by reflection (no annotation
 * processor runs in this build). Its table is the one SearchRecordDao_Impl and SearchWordsEntity
 * use: searchHistory(word, hot, type, time), one row per word and type.
 */
public final class CommonDatabase_Impl extends CommonDatabase {
  /**
   * This value is written to room_master_table when the tables are created. It is also passed to
   * RoomOpenHelper as both the current and the legacy hash. On open, Room compares the stored
   * value with them, so a file written under another string fails to open.
   */
  private static final String IDENTITY_HASH = "searchHistory-v1-word-hot-type-time";

  /**
   * Volatile so that the unlocked first check in getSearchHistoryDao sees a DAO fully built by
   * another thread.
   */
  private volatile SearchRecordDao _searchRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version that RoomOpenHelper compares with the version stored in the
    // file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite primary key (word, type) keeps one row per word within each type; a second
        // row with the same pair collides with the key instead of adding a row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `searchHistory` (`word` TEXT NOT NULL, `hot` INTEGER NOT NULL, `type` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`word`, `type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with this id, overwriting any hash stored earlier.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `searchHistory`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Null-checked because no callbacks may have been added on the builder; each callback gets
        // onCreate after the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first, so the database is set before the invalidation tracker is initialised and
        // before any user callback runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(4);
        // The Column arguments are name, SQL type, not-null, position in the primary key (0 for
        // none), default and origin. Here word is key column 1 and type is key column 2, matching
        // PRIMARY KEY(`word`, `type`).
        _columns.put("word", new TableInfo.Column("word", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("hot", new TableInfo.Column("hot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _expected = new TableInfo("searchHistory", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "searchHistory");
        // TableInfo equality compares columns, foreign keys and indices. Any missing, extra or
        // retyped column in the file gives an invalid result whose message shows both the expected
        // and the found table.
        if (!_expected.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "searchHistory(com.raltevex.support.entity.SearchWordsEntity).\n"
                  + " Expected:\n" + _expected + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the builder; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no views or shadow tables; searchHistory is the only
    // tracked table.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "searchHistory");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the delete, checkpoint and vacuum below all run
    // synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `searchHistory`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full checkpoint moves WAL content into the main file and
      // VACUUM shrinks it. VACUUM cannot run inside an open transaction, hence the inTransaction
      // check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SearchRecordDao getSearchHistoryDao() {
    // Double-checked lazy creation: the unlocked read serves every later call, and the locked
    // block builds the DAO at most once even when threads race.
    if (_searchRecordDao != null) {
      return _searchRecordDao;
    }
    synchronized (this) {
      if (_searchRecordDao == null) {
        _searchRecordDao = new SearchRecordDao_Impl(this);
      }
      return _searchRecordDao;
    }
  }
}
