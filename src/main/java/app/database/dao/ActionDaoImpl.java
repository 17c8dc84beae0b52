package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.formdata.ActionDescriptor;

import java.util.Collections;
import java.util.List;

/**
 * DAO over the QCAction table. Every method must run off the main thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ActionDaoImpl implements ActionDao {
  private final RoomDatabase database;

  private final l0.g_2<ActionDescriptor> insertionAdapter;

  private final l0.f_2<ActionDescriptor> deletionAdapter;

  private final l0.m_2 deleteAllStatement;

  public ActionDaoImpl(RoomDatabase database) {
    this.database = database;

    this.insertionAdapter = new l0.g_2<ActionDescriptor>(database) {
      @Override
      public String d() {
        // INSERT OR REPLACE replaces a conflicting row whole. Both flags are stored as integers in
        // positions 5 and 6.
        return "INSERT OR REPLACE INTO `QCAction` (`id`,`name`,`description`,`actionParam`,`isMultipleSelection`,`isPopup`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void g(p0.k_2 stmt, ActionDescriptor value) {
        if (value.id == null) {
          stmt.f0(1);
        } else {
          stmt.K(1, value.id);
        }

        if (value.name == null) {
          stmt.f0(2);
        } else {
          stmt.K(2, value.name);
        }

        if (value.description == null) {
          stmt.f0(3);
        } else {
          stmt.K(3, value.description);
        }

        if (value.actionParam == null) {
          stmt.f0(4);
        } else {
          stmt.K(4, value.actionParam);
        }

        final int _tmp;
        // True is stored as 1 and false as 0. Reads treat any nonzero value as true.
        _tmp = value.isMultipleSelection ? 1 : 0;
        stmt.K0(5, _tmp);

        final int _tmp_1;
        _tmp_1 = value.isPopup ? 1 : 0;
        stmt.K0(6, _tmp_1);
      }
    };
    this.deletionAdapter = new l0.f_2<ActionDescriptor>(database) {
      @Override
      public String d() {
        return "DELETE FROM `QCAction` WHERE `id` = ?";
      }

      @Override
      public void g(p0.k_2 stmt, ActionDescriptor value) {
        if (value.id == null) {
          stmt.f0(1);
        } else {
          stmt.K(1, value.id);
        }
      }
    };
    this.deleteAllStatement = new l0.m_2(database) {
      @Override
      public String d() {
        // No WHERE clause, so this clears the whole table.
        final String _query = "DELETE FROM QCAction ";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteAll() {
    this.database.assertNotMainThread();
    final p0.k_2 _stmt = deleteAllStatement.a();
    this.database.beginTransaction();
    try {
      _stmt.X();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteAllStatement.f(_stmt);
    }
  }

  @Override
  public void insertAll(List<ActionDescriptor> actions) {
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      insertionAdapter.h(actions);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public ActionDescriptor findByName(final String name) {
    // COLLATE NOCASE makes the match ignore ASCII case only. LIMIT 1 with no ORDER BY means that
    // when several names match, which one returns is not fixed. A null name matches nothing.
    final String _sql = "SELECT * FROM QCAction WHERE name = ?  COLLATE NOCASE LIMIT 1";
    final l0.l_2 _statement = l0.l_2.c(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.f0(_argIndex);
    } else {
      _statement.K(_argIndex, name);
    }
    this.database.assertNotMainThread();
    final Cursor _cursor = n0.c_2.b(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = n0.b_2.e(_cursor, "id");
      final int _cursorIndexOfName = n0.b_2.e(_cursor, "name");
      final int _cursorIndexOfDescription = n0.b_2.e(_cursor, "description");
      final int _cursorIndexOfActionParam = n0.b_2.e(_cursor, "actionParam");
      final int _cursorIndexOfIsMultipleSelection = n0.b_2.e(_cursor, "isMultipleSelection");
      final int _cursorIndexOfIsPopup = n0.b_2.e(_cursor, "isPopup");
      final ActionDescriptor _result;
      // With no matching row the method returns null rather than throwing, so callers must check.
      if(_cursor.moveToFirst()) {
        _result = new ActionDescriptor();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfActionParam)) {
          _result.actionParam = null;
        } else {
          _result.actionParam = _cursor.getString(_cursorIndexOfActionParam);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMultipleSelection);
        _result.isMultipleSelection = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPopup);
        _result.isPopup = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.f();
    }
  }

  @Override
  public ActionDescriptor findById(final String id) {
    // Only the first row is read. With no match the result is null.
    final String _sql = "SELECT * FROM QCAction WHERE id = ?";
    final l0.l_2 _statement = l0.l_2.c(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.f0(_argIndex);
    } else {
      _statement.K(_argIndex, id);
    }
    this.database.assertNotMainThread();
    final Cursor _cursor = n0.c_2.b(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = n0.b_2.e(_cursor, "id");
      final int _cursorIndexOfName = n0.b_2.e(_cursor, "name");
      final int _cursorIndexOfDescription = n0.b_2.e(_cursor, "description");
      final int _cursorIndexOfActionParam = n0.b_2.e(_cursor, "actionParam");
      final int _cursorIndexOfIsMultipleSelection = n0.b_2.e(_cursor, "isMultipleSelection");
      final int _cursorIndexOfIsPopup = n0.b_2.e(_cursor, "isPopup");
      final ActionDescriptor _result;
      if(_cursor.moveToFirst()) {
        _result = new ActionDescriptor();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfActionParam)) {
          _result.actionParam = null;
        } else {
          _result.actionParam = _cursor.getString(_cursorIndexOfActionParam);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMultipleSelection);
        _result.isMultipleSelection = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPopup);
        _result.isPopup = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.f();
    }
  }

  @Override
  public void deleteByIds(List<String> ids) {
    this.database.assertNotMainThread();
    // The SQL is built per call because the placeholder count follows ids.size(); for example,
    // three ids give three placeholders. The statement is compiled fresh each time. ids must not
    // be null, since size() is called on it before anything runs.
    StringBuilder _stringBuilder = n0.f_2.b();
    _stringBuilder.append("DELETE FROM QCAction WHERE id in (");
    final int _inputSize = ids.size();
    // One "?" placeholder per id
    n0.f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final p0.k_2 _stmt = database.compileStatement(_sql);
    // Ids are bound in list order from position 1, and a null id matches no row. A very long list
    // can exceed SQLite's limit on bound parameters.
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.f0(_argIndex);
      } else {
        _stmt.K(_argIndex, _item);
      }
      _argIndex++;
    }
    // The delete is all or nothing: either every listed row goes or none does.
    this.database.beginTransaction();
    try {
      _stmt.X();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
