/*
 * Stores and reads search-history rows in the searchHistory table through Room. insert writes one
 * SearchWordsEntity with INSERT OR REPLACE, clear deletes the rows of one type, and
 * getSearchHistory returns up to 20 rows of a type, newest time first. The insertion adapter and
 * the delete statement are built once in the constructor and reused on every call, and both writes
 * run inside their own transaction on the shared RoomDatabase.
 */
package com.raltevex.support.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raltevex.support.entity.SearchWordsEntity;

import java.util.ArrayList;
import java.util.List;

public final class SearchRecordDao_Impl implements SearchRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SearchWordsEntity> __insertionAdapterOfSearchWordsEntity;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public SearchRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchWordsEntity = new EntityInsertionAdapter<SearchWordsEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below: 1 word, 2 hot, 3 type, 4 time. With
        // OR REPLACE, a row that breaks a uniqueness constraint replaces the old row instead of
        // failing.
        return "INSERT OR REPLACE INTO `searchHistory` (`word`,`hot`,`type`,`time`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchWordsEntity value) {
        if (value.getWord() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getWord());
        }
        final int _tmp;
        // SQLite has no boolean column, so hot is stored as 1 for true and 0 for false, and
        // getSearchHistory reads any nonzero value back as true.
        _tmp = value.getHot() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        // getTimestamp fills the time column, which getSearchHistory sorts on.
        stmt.bindLong(4, value.getTimestamp());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from searchHistory where type=?;";
        return _query;
      }
    };
  }

  @Override
  public void insert(SearchWordsEntity wordsEntity) {
    // Room's guard against running this blocking call inside a suspending transaction. The write
    // commits only if insert returns normally, because otherwise endTransaction runs without
    // setTransactionSuccessful and rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchWordsEntity.insert(wordsEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear(String type) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, so it must be released in the finally block
    // even when the delete throws. A null type binds SQL NULL, and type=NULL is never true in SQL,
    // so clear(null) deletes nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    int _argIndex = 1;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<SearchWordsEntity> getSearchHistory(String type) {
    // The limit caps the result at 20 rows, newest time first. As in clear, a null type matches no
    // rows, so the list comes back empty.
    final String _sql = "select * from searchHistory where type=? order by time desc limit 20;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor and the pooled query are both freed in finally, so an exception from a missing
    // column does not leak them.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfHot = CursorUtil.getColumnIndexOrThrow(_cursor, "hot");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // The capacity is the row count, which the query limits to at most 20.
      final List<SearchWordsEntity> _result = new ArrayList<SearchWordsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchWordsEntity _item;
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final boolean _tmpHot;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHot);
        _tmpHot = _tmp != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final long _tmpTimestamp;
        _tmpTimestamp =  _cursor.getLong(_cursorIndexOfTimestamp);
        _item = new SearchWordsEntity(_tmpWord,_tmpHot,_tmpType,_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
