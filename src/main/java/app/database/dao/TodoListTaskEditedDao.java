package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.f0_2;

import app.formdata.TodoListTaskEdit;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class TodoListTaskEditedDao implements SettingDao {
    private final f0_2 database;

    private final l0.g_2<TodoListTaskEdit> insertAdapter;

    public TodoListTaskEditedDao(final f0_2 database) {
        this.database = database;
        this.insertAdapter = new l0.g_2<TodoListTaskEdit>(database) {
            @Override
            public String d() {
                // INSERT OR REPLACE means a row whose key clashes with an existing row replaces
                // that row instead of failing. This column order fixes the placeholder numbers
                // bound in g below.
                return "INSERT OR REPLACE INTO `QCTodoListTaskEditedData` (`id`,`taskId`,`todoListId`,`userUPN`,`editedAt`,`editedData`,`dataState`,`transferState`) VALUES (?,?,?,?,?,?,?,?)";
            }

            // Binds values 1 to 8 in the column order of d(). Moving a column on one side only
            // shifts every later value into the wrong column.
            @Override
            public void g(final p0.k_2 statement, final TodoListTaskEdit value) {
                // Each nullable field takes the f0 branch when null, so K only ever receives a
                // non-null value.
                if (value.id == null) {
                    statement.f0(1);
                } else {
                    statement.K(1, value.id);
                }
                if (value.taskId == null) {
                    statement.f0(2);
                } else {
                    statement.K(2, value.taskId);
                }
                if (value.todoListId == null) {
                    statement.f0(3);
                } else {
                    statement.K(3, value.todoListId);
                }
                if (value.userUPN == null) {
                    statement.f0(4);
                } else {
                    statement.K(4, value.userUPN);
                }
                // editedAt goes through DateTimeTZConverter first. A null from the converter takes
                // the same f0 branch.
                final String _tmp = DateTimeTZConverter.dateToTimestamp(value.editedAt);
                if (_tmp == null) {
                    statement.f0(5);
                } else {
                    statement.K(5, _tmp);
                }
                if (value.editedData == null) {
                    statement.f0(6);
                } else {
                    statement.K(6, value.editedData);
                }
                // dataState and transferState are primitive ints, so they have no null branch.
                statement.K0(7, value.dataState);
                statement.K0(8, value.transferState);
            }
        };
    }

    /**
     * The list is empty, and the date fields here call DateTimeTZConverter directly.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }

    @Override
    public void save(final TodoListTaskEdit todoListTaskEdit) {
        // i() sits in finally, so it runs even when the insert throws. C() is reached only after a
        // normal insert.
        database.d();
        database.e();
        try {
            insertAdapter.i(todoListTaskEdit);
            database.C();
        } finally {
            database.i();
        }
    }

    @Override
    public LiveData<TodoListTaskEdit> observeById(final String id) {
        // A null id is bound as such. In SQL "id = NULL" is never true, so the observed value is
        // then always null.
        final l0.l_2 _statement = l0.l_2.c("SELECT * FROM QCTodoListTaskEditedData WHERE id = ?", 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.f0(_argIndex);
        } else {
            _statement.K(_argIndex, id);
        }
        // The statement is bound once here and reused by every run of the callable, so the id
        // cannot change after this call.
        return database.l().e(new String[]{"QCTodoListTaskEditedData"}, false, new Callable<TodoListTaskEdit>() {
            @Override
            public TodoListTaskEdit call() {
                final Cursor _cursor = n0.c_2.b(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = n0.b_2.e(_cursor, "id");
                    final int _cursorIndexOfTaskId = n0.b_2.e(_cursor, "taskId");
                    final int _cursorIndexOfTodoListId = n0.b_2.e(_cursor, "todoListId");
                    final int _cursorIndexOfUserUPN = n0.b_2.e(_cursor, "userUPN");
                    final int _cursorIndexOfEditedAt = n0.b_2.e(_cursor, "editedAt");
                    final int _cursorIndexOfEditedData = n0.b_2.e(_cursor, "editedData");
                    final int _cursorIndexOfDataState = n0.b_2.e(_cursor, "dataState");
                    final int _cursorIndexOfTransferState = n0.b_2.e(_cursor, "transferState");
                    // Stays null when no row matches, so observers must accept a null value.
                    TodoListTaskEdit _result = null;
                    // Only the first row is read, and further matches are ignored.
                    if (_cursor.moveToFirst()) {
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
                            _result.userUPN = null;
                        } else {
                            _result.userUPN = _cursor.getString(_cursorIndexOfUserUPN);
                        }
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfEditedAt)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfEditedAt);
                        }
                        // This is called even for a NULL column, with _tmp null.
                        _result.editedAt = DateTimeTZConverter.fromTimestamp(_tmp);
                        if (_cursor.isNull(_cursorIndexOfEditedData)) {
                            _result.editedData = null;
                        } else {
                            _result.editedData = _cursor.getString(_cursorIndexOfEditedData);
                        }
                        _result.dataState = _cursor.getInt(_cursorIndexOfDataState);
                        _result.transferState = _cursor.getInt(_cursorIndexOfTransferState);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed on each run. The statement must outlive it for
                    // later runs.
                    _cursor.close();
                }
            }

            // the query is released only once this callable is garbage collected
            @Override
            protected void finalize() {
                _statement.f();
            }
        });
    }
}
