/*
 * Keeps shared choice lists in the QCSharedList table of a Room database and lets callers read a
 * list's large data column in pieces. insertAll and deleteList each run their whole batch inside
 * one transaction, and deleteAll empties the table through a reusable statement. findForm returns
 * a DocumentHeader holding the metadata plus only the leading part of data. findFormData then
 * fetches further slices by position and length, so a caller pairs findForm with repeated
 * findFormData calls to rebuild the whole value. The choices list becomes the stored data text
 * through ChoiceListConverter on write.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import app.formdata.ChoiceListEntity;
import app.formdata.DocumentHeader;

import com.c2s.quickconnectapp.database.converter.ChoiceListConverter;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SharedListDaoImpl implements FormDao {
  // Database that supplies the transactions and the query helper used by every method, and that
  // the adapters below are bound to.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChoiceListEntity> __insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<ChoiceListEntity> __deletionAdapter;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SharedListDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Upsert: bind fills the eight placeholders in the column order listed, and a row that clashes
    // with a unique constraint is replaced instead of making the insert fail.
    this.__insertionAdapter = new EntityInsertionAdapter<ChoiceListEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `QCSharedList` (`id`,`name`,`description`,`data`,`listType`,`defaultLanguage`,`lastModificationDate`,`eTag`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          ChoiceListEntity value) {
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.id);
        }
        if (value.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.name);
        }
        if (value.description == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.description);
        }
        // The choices list is stored as the text ChoiceListConverter makes of it, and a null
        // result becomes SQL NULL; findForm and findFormData later read this same text back in
        // slices.
        final String _tmp = ChoiceListConverter.ListToString(value.choices);
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        // listType has no null check, so it is always bound as a number.
        statement.bindLong(5, value.listType);
        if (value.defaultLanguage == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.defaultLanguage);
        }
        if (value.lastModificationDate == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.lastModificationDate);
        }
        if (value.eTag == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.eTag);
        }
      }
    };
    // Deletes match on id alone, so the entity's other fields are ignored, and an entity whose id
    // has no row removes nothing.
    this.__deletionAdapter = new EntityDeletionOrUpdateAdapter<ChoiceListEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `QCSharedList` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          ChoiceListEntity value) {
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.id);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM QCSharedList";
        return _query;
      }
    };
  }

  // Reports no converter classes for the database to supply; ChoiceListConverter is called as a
  // static method instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteAll() {
    // Fails fast if called from inside a suspending transaction, before any statement is taken.
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused across calls and is released in the finally only after the
    // transaction ends, so a failing delete still hands it back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Writes the whole list in one transaction: if any row throws, setTransactionSuccessful is
  // skipped and endTransaction rolls back the rows already written. An empty list commits with no
  // change.
  @Override
  public void insertAll(List<ChoiceListEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapter.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each entity by id inside one transaction, so a failure part way through leaves the
  // table unchanged.
  @Override
  public void deleteList(List<ChoiceListEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapter.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns null when no row has formId, and also when formId is null, because id = NULL never
  // matches in SQL.
  @Override
  public DocumentHeader findForm(String formId, int maxSize) {
    // Loads the list with only a leading part of its data column (as dataPart1). substr from 0
    // gives maxSize - 1 characters, so a list of exactly maxSize is cut too and the next chunk,
    // read from maxSize, holds its last character once.
    final String _sql = "SELECT id, name, description, listType, defaultLanguage, lastModificationDate, eTag, CASE "
            + " WHEN LENGTH(data) >= ? THEN "
            + "  substr(data,0,?) ELSE "
            + " data END as dataPart1 FROM QCSharedList WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The CASE threshold and the substr length both take maxSize; for example, with maxSize 1000 a
    // 400-character data value is returned whole, since LENGTH 400 is below 1000.
    _statement.bindLong(_argIndex, maxSize);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxSize);
    _argIndex = 3;
    if (formId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DocumentHeader _result;
      // Columns are read by position 0 to 7, which must match the SELECT order above; dataPart1 is
      // null when data is NULL.
      if(_cursor.moveToFirst()) {
        _result = new DocumentHeader();
        if (_cursor.isNull(0)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(0);
        }
        if (_cursor.isNull(1)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(1);
        }
        if (_cursor.isNull(2)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(2);
        }
        _result.listType = _cursor.getInt(3);
        if (_cursor.isNull(4)) {
          _result.defaultLanguage = null;
        } else {
          _result.defaultLanguage = _cursor.getString(4);
        }
        if (_cursor.isNull(5)) {
          _result.lastModificationDate = null;
        } else {
          _result.lastModificationDate = _cursor.getString(5);
        }
        if (_cursor.isNull(6)) {
          _result.eTag = null;
        } else {
          _result.eTag = _cursor.getString(6);
        }
        if (_cursor.isNull(7)) {
          _result.dataPart1 = null;
        } else {
          _result.dataPart1 = _cursor.getString(7);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // start is 1-based, as SQLite's SUBSTR counts. For example, start 1000 and length 1000 on a
  // 2500-character value give characters 1000 to 1999. A start past the end yields an empty
  // string, while a missing row, NULL data or a null formId yields null.
  @Override
  public String findFormData(String formId, int start, int length) {
    // Reads one chunk of the data column
    final String _sql = "SELECT SUBSTR(data,?, ?) from QCSharedList WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, length);
    _argIndex = 3;
    if (formId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
