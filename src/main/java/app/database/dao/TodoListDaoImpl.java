package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import app.formdata.TodoListPlan;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;
import com.c2s.quickconnectapp.database.converter.ObjectNodeConverter;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TodoListDaoImpl implements TodoListDao {
  // Database that supplies the transactions, the query helper and the statements used by the
  // methods below.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TodoListPlan> __insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<TodoListPlan> __deletionAdapter;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TodoListDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Upsert of all eleven columns: bind fills the placeholders in the order listed, and a row
    // clashing with a unique constraint is replaced, so writing a plan again overwrites the old
    // row instead of failing.
    this.__insertionAdapter = new EntityInsertionAdapter<TodoListPlan>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `QCTodoList` (`id`,`eTag`,`todoListId`,`todoListName`,`folderPath`,`plannedStartDate`,`plannedEndDate`,`includeId`,`ownerUPN`,`additionalData`,`state`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          TodoListPlan value) {
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.id);
        }
        if (value.eTag == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.eTag);
        }
        if (value.todoListId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.todoListId);
        }
        if (value.todoListName == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.todoListName);
        }
        if (value.folderPath == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.folderPath);
        }
        // Dates are stored as the text DateTimeTZConverter returns; a null from the converter
        // becomes SQL NULL, and the readers later hand that NULL back to fromTimestamp.
        final String _tmp = DateTimeTZConverter.dateToTimestamp(value.plannedStartDate);
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp);
        }
        final String _tmp_1 = DateTimeTZConverter.dateToTimestamp(value.plannedEndDate);
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_1);
        }
        if (value.includeId == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.includeId);
        }
        if (value.ownerUpn == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.ownerUpn);
        }
        // additionalData is stored as the text ObjectNodeConverter produces, and
        // stringToObjectNode parses it back when a plan is read.
        final String _tmp_2 = ObjectNodeConverter.objectNodeToString(value.additionalData);
        if (_tmp_2 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_2);
        }
        // state has no null check, so it is always bound as a number; the readers take it back
        // with getInt.
        statement.bindLong(11, value.state);
      }
    };
    this.__deletionAdapter = new EntityDeletionOrUpdateAdapter<TodoListPlan>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `QCTodoList` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          TodoListPlan value) {
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.id);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM QCTodoList WHERE id=?";
        return _query;
      }
    };
    // Shared statement for deleteAll; the trailing space in its text does not change the SQL.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM QCTodoList ";
        return _query;
      }
    };
  }

  // Reports no converter classes for the database to supply; the converters above are called as
  // static methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteAll() {
    // Fails fast if called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction begins and handed back in the finally after
    // endTransaction, so it returns to the pool even when the delete throws.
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

  // Writes one plan in its own transaction; if the insert throws, setTransactionSuccessful is
  // skipped and endTransaction rolls the write back.
  @Override
  public void insert(TodoListPlan plan) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapter.insert(plan);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TodoListPlan getByTodoListId(String plannerId) {
    final String _sql = "SELECT * FROM QCTodoList WHERE todoListId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (plannerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, plannerId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name because SELECT * returns them in the table's own order;
      // getColumnIndexOrThrow throws if the table lacks any of them.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfTodoListId = CursorUtil.getColumnIndexOrThrow(_cursor, "todoListId");
      final int _cursorIndexOfTodoListName = CursorUtil.getColumnIndexOrThrow(_cursor, "todoListName");
      final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
      final int _cursorIndexOfPlannedStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedStartDate");
      final int _cursorIndexOfPlannedEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedEndDate");
      final int _cursorIndexOfIncludeId = CursorUtil.getColumnIndexOrThrow(_cursor, "includeId");
      final int _cursorIndexOfOwnerUpn = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUPN");
      final int _cursorIndexOfAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalData");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final TodoListPlan _result;
      if(_cursor.moveToFirst()) {
        _result = new TodoListPlan();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _result.eTag = null;
        } else {
          _result.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        if (_cursor.isNull(_cursorIndexOfTodoListId)) {
          _result.todoListId = null;
        } else {
          _result.todoListId = _cursor.getString(_cursorIndexOfTodoListId);
        }
        if (_cursor.isNull(_cursorIndexOfTodoListName)) {
          _result.todoListName = null;
        } else {
          _result.todoListName = _cursor.getString(_cursorIndexOfTodoListName);
        }
        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
          _result.folderPath = null;
        } else {
          _result.folderPath = _cursor.getString(_cursorIndexOfFolderPath);
        }
        // The raw text, or null for SQL NULL, is passed to fromTimestamp either way, so that
        // converter decides what a missing date becomes.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPlannedStartDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPlannedStartDate);
        }
        _result.plannedStartDate = DateTimeTZConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfPlannedEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfPlannedEndDate);
        }
        _result.plannedEndDate = DateTimeTZConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfIncludeId)) {
          _result.includeId = null;
        } else {
          _result.includeId = _cursor.getString(_cursorIndexOfIncludeId);
        }
        if (_cursor.isNull(_cursorIndexOfOwnerUpn)) {
          _result.ownerUpn = null;
        } else {
          _result.ownerUpn = _cursor.getString(_cursorIndexOfOwnerUpn);
        }
        // additionalData likewise goes through stringToObjectNode even when the column is NULL.
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAdditionalData)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfAdditionalData);
        }
        _result.additionalData = ObjectNodeConverter.stringToObjectNode(_tmp_2);
        // state is read with no NULL check, matching its unconditional bind in insert.
        _result.state = _cursor.getInt(_cursorIndexOfState);
      } else {
        _result = null;
      }
      // The cursor is closed and the query object released in the finally, whether mapping
      // succeeds or throws.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same mapping as getByTodoListId but filtered on id; a null id binds NULL, which matches no
  // row, so the result is null.
  @Override
  public TodoListPlan findById(String id) {
    final String _sql = "SELECT * FROM QCTodoList WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfTodoListId = CursorUtil.getColumnIndexOrThrow(_cursor, "todoListId");
      final int _cursorIndexOfTodoListName = CursorUtil.getColumnIndexOrThrow(_cursor, "todoListName");
      final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
      final int _cursorIndexOfPlannedStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedStartDate");
      final int _cursorIndexOfPlannedEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedEndDate");
      final int _cursorIndexOfIncludeId = CursorUtil.getColumnIndexOrThrow(_cursor, "includeId");
      final int _cursorIndexOfOwnerUpn = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUPN");
      final int _cursorIndexOfAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalData");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final TodoListPlan _result;
      // Only the first row is mapped; any further row the query returns is ignored.
      if(_cursor.moveToFirst()) {
        _result = new TodoListPlan();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _result.eTag = null;
        } else {
          _result.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        if (_cursor.isNull(_cursorIndexOfTodoListId)) {
          _result.todoListId = null;
        } else {
          _result.todoListId = _cursor.getString(_cursorIndexOfTodoListId);
        }
        if (_cursor.isNull(_cursorIndexOfTodoListName)) {
          _result.todoListName = null;
        } else {
          _result.todoListName = _cursor.getString(_cursorIndexOfTodoListName);
        }
        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
          _result.folderPath = null;
        } else {
          _result.folderPath = _cursor.getString(_cursorIndexOfFolderPath);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPlannedStartDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPlannedStartDate);
        }
        // As in getByTodoListId, null text still reaches the converters, so their handling of null
        // sets plannedStartDate, plannedEndDate and additionalData.
        _result.plannedStartDate = DateTimeTZConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfPlannedEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfPlannedEndDate);
        }
        _result.plannedEndDate = DateTimeTZConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfIncludeId)) {
          _result.includeId = null;
        } else {
          _result.includeId = _cursor.getString(_cursorIndexOfIncludeId);
        }
        if (_cursor.isNull(_cursorIndexOfOwnerUpn)) {
          _result.ownerUpn = null;
        } else {
          _result.ownerUpn = _cursor.getString(_cursorIndexOfOwnerUpn);
        }
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAdditionalData)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfAdditionalData);
        }
        _result.additionalData = ObjectNodeConverter.stringToObjectNode(_tmp_2);
        _result.state = _cursor.getInt(_cursorIndexOfState);
      } else {
        _result = null;
      }
      // Returns null when no row matched, after the finally has closed the cursor and released the
      // statement.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
