/*
 * Stores ActionDescriptor objects as rows of the QCAction table through Room, implementing
 * ActionDao. Each write first checks that it is off the main thread, then runs one statement
 * inside a database transaction, so a failure leaves the table unchanged. Each read binds one
 * argument, runs the query through DBUtil and copies the first row, column by column, into a new
 * ActionDescriptor. Statements held in fields are acquired for each call and released in a finally
 * block so later calls can reuse them. Inserts overwrite rather than fail when a row clashes with
 * a uniqueness constraint.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;

import app.formdata.ActionDescriptor;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ActionDaoImpl implements ActionDao {
  // Database that every statement runs against; it also owns the transactions the write methods
  // open.
  private final RoomDatabase database;

  // Writes rows with INSERT OR REPLACE, binding the descriptor's six fields to the six
  // placeholders in column order.
  private final EntityInsertionAdapter<ActionDescriptor> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<ActionDescriptor> deletionAdapter;

  // Cached compiled form of the unconditional delete; each acquire must be paired with a release
  // so the statement is handed back for the next caller.
  private final SharedSQLiteStatement deleteAllStatement;

  public ActionDaoImpl(RoomDatabase database) {
    this.database = database;

    this.insertionAdapter = new EntityInsertionAdapter<ActionDescriptor>(database) {
      @Override
      public String createQuery() {
        // When a row breaks a uniqueness constraint, OR REPLACE deletes the stored row and inserts
        // the new one instead of aborting the batch.
        return "INSERT OR REPLACE INTO `QCAction` (`id`,`name`,`description`,`actionParam`,`isMultipleSelection`,`isPopup`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActionDescriptor value) {
        // Each placeholder index matches the column's position in the INSERT list, and a null
        // string is bound as SQL NULL rather than passed to bindString.
        if (value.actionId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.actionId);
        }

        if (value.actionName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.actionName);
        }

        if (value.actionDescription == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.actionDescription);
        }

        if (value.actionParam == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.actionParam);
        }

        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0; the readers turn any nonzero
        // value back into true, so a stored 2 also reads as true.
        _tmp = value.multipleSelection ? 1 : 0;
        stmt.bindLong(5, _tmp);

        final int _tmp_1;
        _tmp_1 = value.popup ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ActionDescriptor>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `QCAction` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActionDescriptor value) {
        if (value.actionId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.actionId);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM QCAction ";
        return _query;
      }
    };
  }

  // Reports that Room needs to supply no type converters, since every column here is written as a
  // string or an integer.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteAll() {
    // Room throws here on the main thread unless the database was built to allow main-thread
    // queries.
    this.database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      // Ending without setTransactionSuccessful rolls back, so an exception in the delete leaves
      // every row in place; the shared statement is released in either case.
      this.database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<ActionDescriptor> actions) {
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      // The adapter executes its statement once per list element inside this single transaction,
      // so one failing element rolls back the whole batch.
      insertionAdapter.insert(actions);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public ActionDescriptor findByName(final String name) {
    // COLLATE NOCASE makes the comparison ignore ASCII letter case, so "Approve" also finds
    // "APPROVE"; LIMIT 1 keeps only the first matching row.
    final String _sql = "SELECT * FROM QCAction WHERE name = ?  COLLATE NOCASE LIMIT 1";
    // The pooled query object is released in the finally block below, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as NULL, and because name = NULL is never true in SQL, the lookup then
    // returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    this.database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column positions are resolved by name before the row is read; a missing column throws
      // instead of letting a wrong column be read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfActionParam = CursorUtil.getColumnIndexOrThrow(_cursor, "actionParam");
      final int _cursorIndexOfIsMultipleSelection = CursorUtil.getColumnIndexOrThrow(_cursor, "isMultipleSelection");
      final int _cursorIndexOfIsPopup = CursorUtil.getColumnIndexOrThrow(_cursor, "isPopup");
      final ActionDescriptor _result;
      // When no row matches, moveToFirst is false and the method returns null rather than an empty
      // descriptor.
      if(_cursor.moveToFirst()) {
        _result = new ActionDescriptor();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.actionId = null;
        } else {
          _result.actionId = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.actionName = null;
        } else {
          _result.actionName = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.actionDescription = null;
        } else {
          _result.actionDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfActionParam)) {
          _result.actionParam = null;
        } else {
          _result.actionParam = _cursor.getString(_cursorIndexOfActionParam);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMultipleSelection);
        _result.multipleSelection = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPopup);
        _result.popup = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ActionDescriptor findById(final String id) {
    // Unlike findByName, the match is exact and has no LIMIT; only the first row the cursor
    // returns is mapped, and null is returned when there is none.
    final String _sql = "SELECT * FROM QCAction WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    this.database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfActionParam = CursorUtil.getColumnIndexOrThrow(_cursor, "actionParam");
      final int _cursorIndexOfIsMultipleSelection = CursorUtil.getColumnIndexOrThrow(_cursor, "isMultipleSelection");
      final int _cursorIndexOfIsPopup = CursorUtil.getColumnIndexOrThrow(_cursor, "isPopup");
      final ActionDescriptor _result;
      if(_cursor.moveToFirst()) {
        _result = new ActionDescriptor();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.actionId = null;
        } else {
          _result.actionId = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.actionName = null;
        } else {
          _result.actionName = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.actionDescription = null;
        } else {
          _result.actionDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfActionParam)) {
          _result.actionParam = null;
        } else {
          _result.actionParam = _cursor.getString(_cursorIndexOfActionParam);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMultipleSelection);
        _result.multipleSelection = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPopup);
        _result.popup = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByIds(List<String> ids) {
    this.database.assertNotMainThread();
    // The SQL text depends on how many ids are given, so it is built and compiled on every call
    // instead of being held as a shared statement; for three ids it ends in id in (?,?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM QCAction WHERE id in (");
    // ids must not be null, because size() is called on it before anything is bound.
    final int _inputSize = ids.size();
    // One "?" placeholder per id
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    // Placeholders are bound from index 1 in list order; a null id binds NULL, which matches no
    // row.
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The delete runs in its own transaction and is rolled back if it throws.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
