package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;

import app.formdata.TodoListTask;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;
import com.c2s.quickconnectapp.database.converter.ObjectNodeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TodoListTaskDaoImpl implements TodoListTaskDao {
  // Database that supplies every statement, the transactions and the invalidation tracker used by
  // the LiveData query.
  private final RoomDatabase database;

  // Writes a full task row with INSERT OR REPLACE, binding sixteen values in the order of the
  // column list.
  private final EntityInsertionAdapter<TodoListTask> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<TodoListTask> deletionAdapter;

  // Sets state to 0 on every row whose taskId matches; it is held as a field so repeated calls
  // reuse one compiled statement.
  private final SharedSQLiteStatement markUndoneStatement;

  // Counterpart of markUndoneStatement that sets state to 1.
  private final SharedSQLiteStatement markDoneStatement;

  private final SharedSQLiteStatement deleteByTodoListStatement;

  // Empties the whole table.
  private final SharedSQLiteStatement deleteAllStatement;

  // Builds the adapters and shared statements once; Room compiles the SQL each one returns when
  // that statement is first acquired.
  public TodoListTaskDaoImpl(RoomDatabase database) {
    this.database = database;

    this.insertionAdapter = new EntityInsertionAdapter<TodoListTask>(database) {
      @Override
      public String createQuery() {
        // When a row breaks a uniqueness constraint, OR REPLACE deletes the stored row and inserts
        // the new one instead of aborting the batch.
        return "INSERT OR REPLACE INTO `QCTodoListTask` (`id`,`eTag`,`taskId`,`taskOrder`,`todoListId`,`taskName`,`cycleDay`,`station`,`estimatedDuration`,`entityInstanceCode`,`plannedStartDate`,`plannedEndDate`,`groupingKey`,`formName`,`state`,`additionalData`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TodoListTask value) {
        // Placeholder indexes follow the column list above, so adding or reordering a column means
        // shifting every later index here and updating both readers.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }

        if (value.eTag == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.eTag);
        }

        if (value.taskId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.taskId);
        }

        // taskOrder is a primitive and is bound directly, with no null branch.
        stmt.bindLong(4, value.taskOrder);

        if (value.todoListId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.todoListId);
        }

        if (value.taskName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.taskName);
        }

        if (value.cycleDay == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.cycleDay);
        }

        if (value.station == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.station);
        }

        if (value.estimatedDuration == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.estimatedDuration);
        }

        if (value.entityInstanceCode == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.entityInstanceCode);
        }

        // _tmp is reused for all three converted values, and each is checked for null after
        // conversion, so a converter that returns null stores SQL NULL.
        String _tmp;
        _tmp = DateTimeTZConverter.dateToTimestamp(value.plannedStartDate);
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }

        _tmp = DateTimeTZConverter.dateToTimestamp(value.plannedEndDate);
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp);
        }

        if (value.groupingKey == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.groupingKey);
        }

        if (value.formName == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.formName);
        }

        // state is bound as an integer, which markTaskDone and markTaskUndone later overwrite with
        // 1 or 0.
        stmt.bindLong(15, value.state);

        // additionalData is stored as the string ObjectNodeConverter produces, and it is parsed
        // back by stringToObjectNode when read.
        _tmp = ObjectNodeConverter.objectNodeToString(value.additionalData);
        if (_tmp == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<TodoListTask>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `QCTodoListTask` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TodoListTask value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.markUndoneStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE QCTodoListTask SET state= 0 WHERE taskId = ?";
        return _query;
      }
    };
    this.markDoneStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE QCTodoListTask SET state= 1 WHERE taskId = ?";
        return _query;
      }
    };
    this.deleteByTodoListStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM QCTodoListTask WHERE todoListId=?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM QCTodoListTask ";
        return _query;
      }
    };
  }

  // Reports no converters for Room to supply; the date and ObjectNode conversions in this class
  // are direct static calls.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteAll() {
    // Room throws here on the main thread unless main-thread queries were enabled for the
    // database.
    this.database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      // Without setTransactionSuccessful the delete is rolled back; the shared statement is
      // released in either case so the next call can reuse it.
      this.database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<TodoListTask> tasks) {
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      // Each task is inserted in turn inside this single transaction, so an exception on any task
      // rolls back all of them.
      insertionAdapter.insert(tasks);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<TodoListTask> findByTodoListId(final String todoListId) {
    final String _sql = "SELECT * FROM QCTodoListTask WHERE todoListId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (todoListId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, todoListId);
    }
    this.database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column positions are resolved by name before iterating, so the mapping below does not
      // depend on the table's column order.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfTaskOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "taskOrder");
      final int _cursorIndexOfTodoListId = CursorUtil.getColumnIndexOrThrow(_cursor, "todoListId");
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskName");
      final int _cursorIndexOfCycleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "cycleDay");
      final int _cursorIndexOfStation = CursorUtil.getColumnIndexOrThrow(_cursor, "station");
      final int _cursorIndexOfEstimatedDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedDuration");
      final int _cursorIndexOfEntityInstanceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "entityInstanceCode");
      final int _cursorIndexOfPlannedStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedStartDate");
      final int _cursorIndexOfPlannedEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedEndDate");
      final int _cursorIndexOfGroupingKey = CursorUtil.getColumnIndexOrThrow(_cursor, "groupingKey");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalData");
      // The list is presized to the row count, and it is returned empty, never null, when nothing
      // matches.
      final List<TodoListTask> _result = new ArrayList<TodoListTask>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TodoListTask _item;
        _item = new TodoListTask();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item.eTag = null;
        } else {
          _item.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _item.taskId = null;
        } else {
          _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        // taskOrder and state are read as ints with no null check, unlike the string columns.
        _item.taskOrder = _cursor.getInt(_cursorIndexOfTaskOrder);
        if (_cursor.isNull(_cursorIndexOfTodoListId)) {
          _item.todoListId = null;
        } else {
          _item.todoListId = _cursor.getString(_cursorIndexOfTodoListId);
        }
        if (_cursor.isNull(_cursorIndexOfTaskName)) {
          _item.taskName = null;
        } else {
          _item.taskName = _cursor.getString(_cursorIndexOfTaskName);
        }
        if (_cursor.isNull(_cursorIndexOfCycleDay)) {
          _item.cycleDay = null;
        } else {
          _item.cycleDay = _cursor.getString(_cursorIndexOfCycleDay);
        }
        if (_cursor.isNull(_cursorIndexOfStation)) {
          _item.station = null;
        } else {
          _item.station = _cursor.getString(_cursorIndexOfStation);
        }
        if (_cursor.isNull(_cursorIndexOfEstimatedDuration)) {
          _item.estimatedDuration = null;
        } else {
          _item.estimatedDuration = _cursor.getString(_cursorIndexOfEstimatedDuration);
        }
        if (_cursor.isNull(_cursorIndexOfEntityInstanceCode)) {
          _item.entityInstanceCode = null;
        } else {
          _item.entityInstanceCode = _cursor.getString(_cursorIndexOfEntityInstanceCode);
        }
        final String _tmp;
        // A NULL date column passes null to the converter, which decides what the field then
        // holds.
        _tmp = _cursor.isNull(_cursorIndexOfPlannedStartDate) ? null : _cursor.getString(_cursorIndexOfPlannedStartDate);
        _item.plannedStartDate = DateTimeTZConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.isNull(_cursorIndexOfPlannedEndDate) ? null : _cursor.getString(_cursorIndexOfPlannedEndDate);
        _item.plannedEndDate = DateTimeTZConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfGroupingKey)) {
          _item.groupingKey = null;
        } else {
          _item.groupingKey = _cursor.getString(_cursorIndexOfGroupingKey);
        }
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _item.formName = null;
        } else {
          _item.formName = _cursor.getString(_cursorIndexOfFormName);
        }
        _item.state = _cursor.getInt(_cursorIndexOfState);
        final String _tmp_2;
        _tmp_2 = _cursor.isNull(_cursorIndexOfAdditionalData) ? null : _cursor.getString(_cursorIndexOfAdditionalData);
        // The stored text, or null, is turned back into an ObjectNode by the converter.
        _item.additionalData = ObjectNodeConverter.stringToObjectNode(_tmp_2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByTodoListId(String todoListId) {
    this.database.assertNotMainThread();
    // The acquired statement keeps its binding only for this call, and the release in finally
    // hands it back for reuse.
    final SupportSQLiteStatement _stmt = deleteByTodoListStatement.acquire();
    int _argIndex = 1;
    if (todoListId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, todoListId);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteByTodoListStatement.release(_stmt);
    }
  }

  @Override
  public void markTaskDone(String taskId) {
    this.database.assertNotMainThread();
    // The match is on taskId, not on the row id and not limited to one list, so every row carrying
    // that taskId is marked done; with no match the update changes nothing and raises no error.
    final SupportSQLiteStatement _stmt = markDoneStatement.acquire();
    int _argIndex = 1;
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      // As in the other writes, an exception rolls the update back and the shared statement is
      // still released.
      this.database.endTransaction();
      markDoneStatement.release(_stmt);
    }
  }

  @Override
  public void markTaskUndone(String taskId) {
    this.database.assertNotMainThread();
    // Mirrors markTaskDone, setting state back to 0 on every row with the given taskId.
    final SupportSQLiteStatement _stmt = markUndoneStatement.acquire();
    int _argIndex = 1;
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      markUndoneStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<TodoListTask>> observeByTodoListId(final String todoListId) {
    // Same query as findByTodoListId, but it is bound once here and executed later, each time the
    // LiveData needs fresh data.
    final String _sql = "SELECT * FROM QCTodoListTask WHERE todoListId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (todoListId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, todoListId);
    }
    // The tracker watches QCTodoListTask, and after a committed write to it an active observer
    // triggers another run of the callable and receives the new list. The false flag runs the
    // query outside a transaction. No assertNotMainThread check is made here because Room runs the
    // callable on its query executor, not on the caller's thread.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"QCTodoListTask"}, false, new Callable<List<TodoListTask>>() {
      @Override
      public List<TodoListTask> call() {
        // Each run opens a fresh cursor over the same bound statement and closes it in finally;
        // the statement itself is not released here.
        final Cursor _cursor = DBUtil.query(TodoListTaskDaoImpl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "taskOrder");
          final int _cursorIndexOfTodoListId = CursorUtil.getColumnIndexOrThrow(_cursor, "todoListId");
          final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskName");
          final int _cursorIndexOfCycleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "cycleDay");
          final int _cursorIndexOfStation = CursorUtil.getColumnIndexOrThrow(_cursor, "station");
          final int _cursorIndexOfEstimatedDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedDuration");
          final int _cursorIndexOfEntityInstanceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "entityInstanceCode");
          final int _cursorIndexOfPlannedStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedStartDate");
          final int _cursorIndexOfPlannedEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedEndDate");
          final int _cursorIndexOfGroupingKey = CursorUtil.getColumnIndexOrThrow(_cursor, "groupingKey");
          final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalData");
          // Each run builds a new list, so an observer receives a separate list for every change
          // rather than a mutated one.
          final List<TodoListTask> _result = new ArrayList<TodoListTask>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TodoListTask _item;
            _item = new TodoListTask();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getString(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfETag)) {
              _item.eTag = null;
            } else {
              _item.eTag = _cursor.getString(_cursorIndexOfETag);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            // The field mapping is identical to findByTodoListId, so a change to one must be
            // mirrored in the other.
            _item.taskOrder = _cursor.getInt(_cursorIndexOfTaskOrder);
            if (_cursor.isNull(_cursorIndexOfTodoListId)) {
              _item.todoListId = null;
            } else {
              _item.todoListId = _cursor.getString(_cursorIndexOfTodoListId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskName)) {
              _item.taskName = null;
            } else {
              _item.taskName = _cursor.getString(_cursorIndexOfTaskName);
            }
            if (_cursor.isNull(_cursorIndexOfCycleDay)) {
              _item.cycleDay = null;
            } else {
              _item.cycleDay = _cursor.getString(_cursorIndexOfCycleDay);
            }
            if (_cursor.isNull(_cursorIndexOfStation)) {
              _item.station = null;
            } else {
              _item.station = _cursor.getString(_cursorIndexOfStation);
            }
            if (_cursor.isNull(_cursorIndexOfEstimatedDuration)) {
              _item.estimatedDuration = null;
            } else {
              _item.estimatedDuration = _cursor.getString(_cursorIndexOfEstimatedDuration);
            }
            if (_cursor.isNull(_cursorIndexOfEntityInstanceCode)) {
              _item.entityInstanceCode = null;
            } else {
              _item.entityInstanceCode = _cursor.getString(_cursorIndexOfEntityInstanceCode);
            }
            final String _tmp;
            _tmp = _cursor.isNull(_cursorIndexOfPlannedStartDate) ? null : _cursor.getString(_cursorIndexOfPlannedStartDate);
            _item.plannedStartDate = DateTimeTZConverter.fromTimestamp(_tmp);
            final String _tmp_1;
            _tmp_1 = _cursor.isNull(_cursorIndexOfPlannedEndDate) ? null : _cursor.getString(_cursorIndexOfPlannedEndDate);
            _item.plannedEndDate = DateTimeTZConverter.fromTimestamp(_tmp_1);
            if (_cursor.isNull(_cursorIndexOfGroupingKey)) {
              _item.groupingKey = null;
            } else {
              _item.groupingKey = _cursor.getString(_cursorIndexOfGroupingKey);
            }
            if (_cursor.isNull(_cursorIndexOfFormName)) {
              _item.formName = null;
            } else {
              _item.formName = _cursor.getString(_cursorIndexOfFormName);
            }
            _item.state = _cursor.getInt(_cursorIndexOfState);
            final String _tmp_2;
            _tmp_2 = _cursor.isNull(_cursorIndexOfAdditionalData) ? null : _cursor.getString(_cursorIndexOfAdditionalData);
            _item.additionalData = ObjectNodeConverter.stringToObjectNode(_tmp_2);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when mapping a row throws.
          _cursor.close();
        }
      }

      // The query is shared by every re-run of this callable, so it is released only once the callable itself is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
