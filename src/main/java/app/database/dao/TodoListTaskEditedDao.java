package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;

import app.formdata.TodoListTaskEdit;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class TodoListTaskEditedDao implements SettingDao {
    /**
     * Source of the transaction for save and of the invalidation tracker used by observeById.
     */
    private final RoomDatabase database;

    /**
     * Built once in the constructor; INSERT OR REPLACE means that saving an edit which clashes
     * with a stored row on a uniqueness constraint replaces that row.
     */
    private final EntityInsertionAdapter<TodoListTaskEdit> insertAdapter;

    public TodoListTaskEditedDao(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<TodoListTaskEdit>(database) {
            @Override
            public String createQuery() {
                // Bind positions follow this column list, from id at 1 through transferState at 8.
                return "INSERT OR REPLACE INTO `QCTodoListTaskEditedData` (`id`,`taskId`,`todoListId`,`userUPN`,`editedAt`,`editedData`,`dataState`,`transferState`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final TodoListTaskEdit value) {
                // Null strings must go through bindNull because bindString rejects null; each
                // nullable string column repeats this check.
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }
                if (value.taskId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.taskId);
                }
                if (value.todoListId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.todoListId);
                }
                if (value.userUpn == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.userUpn);
                }
                // editedAt is stored as text from DateTimeTZConverter, and a null result becomes
                // SQL NULL.
                final String _tmp = DateTimeTZConverter.dateToTimestamp(value.editedAt);
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp);
                }
                if (value.editedData == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.editedData);
                }
                // dataState and transferState are primitive ints, bound as longs without a null
                // check.
                statement.bindLong(7, value.dataState);
                statement.bindLong(8, value.transferState);
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }

    @Override
    public void save(final TodoListTaskEdit todoListTaskEdit) {
        // The insert runs in a transaction that commits only if the insert returns; endTransaction
        // in finally rolls back a failed insert.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(todoListTaskEdit);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<TodoListTaskEdit> observeById(final String id) {
        // The id is bound once here, and each refresh reuses the same bound statement, so one
        // LiveData always observes the same id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM QCTodoListTaskEditedData WHERE id = ?", 1);
        int _argIndex = 1;
        // A null id binds NULL; since id = NULL never matches, that LiveData then only ever
        // delivers null.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        // Watches only QCTodoListTaskEditedData, and inTransaction is false, so each refresh runs
        // the callable outside a transaction. Room runs the callable when the LiveData gains
        // active observers and again after changes to that table.
        return database.getInvalidationTracker().createLiveData(new String[]{"QCTodoListTaskEditedData"}, false, new Callable<TodoListTaskEdit>() {
            @Override
            public TodoListTaskEdit call() {
                // The cursor is opened and closed on every run, but the statement is kept for the
                // next run.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
                    final int _cursorIndexOfTodoListId = CursorUtil.getColumnIndexOrThrow(_cursor, "todoListId");
                    final int _cursorIndexOfUserUPN = CursorUtil.getColumnIndexOrThrow(_cursor, "userUPN");
                    final int _cursorIndexOfEditedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "editedAt");
                    final int _cursorIndexOfEditedData = CursorUtil.getColumnIndexOrThrow(_cursor, "editedData");
                    final int _cursorIndexOfDataState = CursorUtil.getColumnIndexOrThrow(_cursor, "dataState");
                    final int _cursorIndexOfTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "transferState");
                    TodoListTaskEdit _result = null;
                    // Only the first row is mapped; with no row the callable returns null, which
                    // the LiveData delivers as its value.
                    if (_cursor.moveToFirst()) {
                        // The edit is built empty, and each column is then copied onto its public
                        // fields.
                        _result = new TodoListTaskEdit();
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _result.id = null;
                        } else {
                            _result.id = _cursor.getString(_cursorIndexOfId);
                        }
                        if (_cursor.isNull(_cursorIndexOfTaskId)) {
                            _result.taskId = null;
                        } else {
                            _result.taskId = _cursor.getString(_cursorIndexOfTaskId);
                        }
                        if (_cursor.isNull(_cursorIndexOfTodoListId)) {
                            _result.todoListId = null;
                        } else {
                            _result.todoListId = _cursor.getString(_cursorIndexOfTodoListId);
                        }
                        if (_cursor.isNull(_cursorIndexOfUserUPN)) {
                            _result.userUpn = null;
                        } else {
                            _result.userUpn = _cursor.getString(_cursorIndexOfUserUPN);
                        }
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfEditedAt)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfEditedAt);
                        }
                        // The stored text goes back to a Date through
                        // DateTimeTZConverter.fromTimestamp.
                        _result.editedAt = DateTimeTZConverter.fromTimestamp(_tmp);
                        if (_cursor.isNull(_cursorIndexOfEditedData)) {
                            _result.editedData = null;
                        } else {
                            _result.editedData = _cursor.getString(_cursorIndexOfEditedData);
                        }
                        // A row's dataState and transferState are read as plain ints with no null
                        // check.
                        _result.dataState = _cursor.getInt(_cursorIndexOfDataState);
                        _result.transferState = _cursor.getInt(_cursorIndexOfTransferState);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // the query is released only once this callable is garbage collected
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
