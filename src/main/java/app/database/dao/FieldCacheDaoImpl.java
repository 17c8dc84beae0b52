/*
 * Caches field values per form and per user in a SQLite table through Room, writing rows with an
 * insert-or-replace adapter and reading or deleting them by form, base field and user. In each of
 * the three statements that filter by user, the user identifier is compared case-insensitively: by
 * COLLATE NOCASE in the fixed statements and by lower() on both sides in the batch delete, whose
 * IN list is built at call time. Timestamps are stored as strings produced by DateTimeTZConverter
 * and parsed back with it. Each public write runs in its own transaction after asserting that no
 * suspending transaction is active.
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

import app.formdata.FieldBinding;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * Room DAO implementation of {@link FieldCacheDao} for the qcfieldcache table.
 */
public final class FieldCacheDaoImpl implements FieldCacheDao {
    private final RoomDatabase 
            database;

    /**
     * Writes FieldBinding rows with INSERT OR REPLACE, so a row that clashes on a key replaces the
     * stored one.
     */
    private final EntityInsertionAdapter<FieldBinding> 
            insertionAdapter;

    /**
     * Deletes a single row matched by its id column, binding bindingId or NULL.
     */
    private final EntityDeletionOrUpdateAdapter<FieldBinding>
            deletionAdapter;

    /**
     * Compiled once and reused through acquire and release; it deletes the rows for one form, one
     * base field and one user.
     */
    private final SharedSQLiteStatement 
            deleteByFormBaseAndUserStatement;

    public FieldCacheDaoImpl(RoomDatabase _db) {
        this.database = _db;
        this.insertionAdapter = new EntityInsertionAdapter<FieldBinding>(_db) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 6 are bound in column-list order by bind below; the two lists
                // must stay aligned.
                return "INSERT OR REPLACE INTO `QCFieldCache` (`id`,`formId`,`basefieldFullId`,`value`,`timestamp`,`userUPN`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FieldBinding value) {
                if (value.bindingId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.bindingId);
                }
                if (value.formId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.formId);
                }
                if (value.baseFieldFullId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.baseFieldFullId);
                }
                if (value.fieldValue == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.fieldValue);
                }
                // The timestamp is stored as a string, not a number, so any ordering or comparison
                // on this column is textual and depends on the converter's format.
                final String _tmp = DateTimeTZConverter.dateToTimestamp(value.timestamp);
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp);
                }
                if (value.userUpn == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.userUpn);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<FieldBinding>(_db) {
            @Override
            public String createQuery() {
                // A row whose id is NULL never matches id = NULL, so deleting a binding without an
                // id removes nothing.
                return "DELETE FROM `QCFieldCache` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FieldBinding value) {
                if (value.bindingId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.bindingId);
                }
            }
        };
        this.deleteByFormBaseAndUserStatement = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                // COLLATE NOCASE applies only to the userUPN comparison; formId and
                // basefieldFullId are compared exactly.
                final String _query = "DELETE FROM qcfieldcache WHERE formId = ? AND basefieldFullId = ? AND userUPN=? COLLATE NOCASE";
                return _query;
            }
        };
    }

    /**
     * Empty because DateTimeTZConverter is called statically rather than injected by Room.
     */
    public static java.util.List<Class<?>> 
        getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Deletes the rows of one user for any of the given forms. formIds must not be null, since its
     * size sets the placeholder count.
     */
    @Override
    public void deleteByUserAndForms(String userUPN, List<String> formIds) {
        database.assertNotSuspendingTransaction();
        // The SQL is built per call because the number of IN placeholders depends on the list, so
        // it cannot be a shared precompiled statement.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // lower() on both sides makes the user comparison case-insensitive, for example "Ann@X"
        // matching "ann@x".
        _stringBuilder.append("DELETE FROM qcfieldcache WHERE lower(userUPN)=lower(");
        _stringBuilder.append("?");
        _stringBuilder.append(") AND formId in (");
        final int _inputSize = formIds.size();
        // For three form ids this gives "formId in (?,?,?)", with the user bound at index 1 and
        // the forms at indexes 2, 3 and 4.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh on each call and not returned to any pool.
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        if (userUPN == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userUPN);
        }
        // Form ids start at index 2 because index 1 holds the user placeholder that comes first in
        // the SQL.
        _argIndex = 2;
        for (String _item : formIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The delete runs in a transaction so a failure rolls back every deletion it made.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns all cached bindings of one form for one user, matching the user case-insensitively;
     * no match gives an empty list.
     */
    @Override
    public List<FieldBinding> findByFormIdAndUser(String userUPN, String formId) {

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM qcfieldcache WHERE formId = ? AND userUPN=? COLLATE NOCASE", 2);
        // Binding follows the placeholder order in the SQL (formId first, then user), not the
        // order of the method's parameters.
        int _argIndex = 1;
        if (formId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, formId);
        }
        _argIndex = 2;
        if (userUPN == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userUPN);
        }

        database.assertNotSuspendingTransaction();
        // Blocking query; the cursor is closed and the pooled statement released in finally even
        // if mapping throws.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Columns are located by name, and a missing column makes getColumnIndexOrThrow throw
            // before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
            final int _cursorIndexOfBaseFieldFullId = CursorUtil.getColumnIndexOrThrow(_cursor, "basefieldFullId");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfUserUPN = CursorUtil.getColumnIndexOrThrow(_cursor, "userUPN");
            final List<FieldBinding> _result = new ArrayList<FieldBinding>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final FieldBinding _item;
                _item = new FieldBinding();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.bindingId = null;
                } else {
                    _item.bindingId = _cursor.getString(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfFormId)) {
                    _item.formId = null;
                } else {
                    _item.formId = _cursor.getString(_cursorIndexOfFormId);
                }
                if (_cursor.isNull(_cursorIndexOfBaseFieldFullId)) {
                    _item.baseFieldFullId = null;
                } else {
                    _item.baseFieldFullId = _cursor.getString(_cursorIndexOfBaseFieldFullId);
                }
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _item.fieldValue = null;
                } else {
                    _item.fieldValue = _cursor.getString(_cursorIndexOfValue);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfTimestamp);
                }
                // The stored timestamp string, or null, is parsed back by DateTimeTZConverter into
                // the binding's timestamp.
                _item.timestamp = DateTimeTZConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfUserUPN)) {
                    _item.userUpn = null;
                } else {
                    _item.userUpn = _cursor.getString(_cursorIndexOfUserUPN);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Writes every binding in one transaction, so either all of them are stored or, if one fails,
     * none are.
     */
    @Override
    public void insertAll(List<FieldBinding> items) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes one user's cached value for a single base field of a form, using the shared
     * statement.
     */
    @Override
    public void deleteByFormBaseAndUser(String userUPN, String formId, String baseFieldFullId) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByFormBaseAndUserStatement.acquire();

        // Placeholders follow the SQL order formId, baseFieldFullId, userUPN, which differs from
        // the parameter order; a null argument binds NULL and then matches no row.
        if (formId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, formId);
        }
        if (baseFieldFullId == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, baseFieldFullId);
        }
        if (userUPN == null) {
            _stmt.bindNull(3);
        } else {
            _stmt.bindString(3, userUPN);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement is released in finally so the shared instance can be acquired again
            // after an exception.
            deleteByFormBaseAndUserStatement.release(_stmt);
        }
    }
}
