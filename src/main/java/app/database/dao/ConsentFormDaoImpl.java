/*
 * Maps FormAcceptance objects to and from rows of the QCConsentFormRGPD table through Room's
 * low-level API, implementing ConsentFormDao. Writes go through adapters whose SQL and bind code
 * are fixed in the constructor, and each write runs in its own transaction. Reads bind their
 * arguments in placeholder order into a pooled query, then build one FormAcceptance per cursor
 * row, finding columns by name. Every DAO method first calls Room's check that it is not made from
 * within a suspending transaction.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;

import app.formdata.FormAcceptance;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConsentFormDaoImpl implements ConsentFormDao {
    /**
     * Database that owns the adapters' statements and the transactions opened by each write
     * method.
     */
    private final RoomDatabase database;

    /**
     * Shared by insert and upsertAll; its INSERT OR REPLACE means a row that clashes with an
     * existing row on a uniqueness constraint replaces that row instead of failing.
     */
    private final EntityInsertionAdapter<FormAcceptance> insertionAdapter;

    /**
     * Deletes one row matched by id, which it takes from formEntryId.
     */
    private final EntityDeletionOrUpdateAdapter<FormAcceptance> deletionAdapter;

    /**
     * Rewrites every column of the row whose id equals formEntryId; UPDATE OR ABORT makes a
     * constraint violation abort the statement.
     */
    private final EntityDeletionOrUpdateAdapter<FormAcceptance> updateAdapter;

    /**
     * Only stores the database and defines the adapters; no SQL runs until a method uses them.
     */
    public ConsentFormDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<FormAcceptance>(__db) {
            @Override
            public String createQuery() {
                // The column list fixes the bind positions below: position 1 is id, taken from
                // formEntryId, through position 8, transferState.
                return "INSERT OR REPLACE INTO `QCConsentFormRGPD` (`id`,`formId`,`formName`,`fieldFullId`,`acceptedAt`,`accepted`,`userUPN`,`transferState`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final FormAcceptance entity) {
                // Null strings must go through bindNull because bindString rejects null; the same
                // null check repeats for each string column.
                if (entity.formEntryId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.formEntryId);
                }
                if (entity.formId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.formId);
                }
                if (entity.formName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.formName);
                }
                if (entity.fieldFullId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.fieldFullId);
                }
                // The Date is stored as the text DateTimeTZConverter produces, and a null result
                // becomes SQL NULL.
                final String _tmp = DateTimeTZConverter.dateToTimestamp(entity.acceptedAt);
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp);
                }
                // SQLite has no boolean type, so accepted is stored as 1 for true and 0 for false;
                // the readers turn it back with != 0.
                final int _tmp_1 = entity.accepted ? 1 : 0;
                statement.bindLong(6, _tmp_1);
                if (entity.userUpn == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.userUpn);
                }
                // transferState is a primitive int, so it is bound as a long with no null case.
                statement.bindLong(8, entity.transferState);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<FormAcceptance>(__db) {
            @Override
            public String createQuery() {
                // Only the id is bound, so formEntryId alone chooses the row; a null formEntryId
                // binds NULL, and since id = NULL is never true in SQL, nothing is deleted.
                return "DELETE FROM `QCConsentFormRGPD` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final FormAcceptance entity) {
                if (entity.formEntryId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.formEntryId);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<FormAcceptance>(__db) {
            @Override
            public String createQuery() {
                // There are nine placeholders: eight new column values, then the id for the WHERE
                // clause. Both ids come from formEntryId, so the row's id itself never changes.
                return "UPDATE OR ABORT `QCConsentFormRGPD` SET `id` = ?,`formId` = ?,`formName` = ?,`fieldFullId` = ?,`acceptedAt` = ?,`accepted` = ?,`userUPN` = ?,`transferState` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final FormAcceptance entity) {
                if (entity.formEntryId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.formEntryId);
                }
                if (entity.formId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.formId);
                }
                if (entity.formName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.formName);
                }
                if (entity.fieldFullId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.fieldFullId);
                }
                final String _tmp = DateTimeTZConverter.dateToTimestamp(entity.acceptedAt);
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp);
                }
                final int _tmp_1 = entity.accepted ? 1 : 0;
                statement.bindLong(6, _tmp_1);
                if (entity.userUpn == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.userUpn);
                }
                statement.bindLong(8, entity.transferState);
                // the id again, for the WHERE clause
                if (entity.formEntryId == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.formEntryId);
                }
            }
        };
    }

    /**
     * Reports no type converters for Room to supply, because DateTimeTZConverter is called here
     * through its class.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }

    @Override
    public void insert(final FormAcceptance signature) {
        // Room's check that this blocking call is not made from within a suspending transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(signature);
            // Marking success before endTransaction makes it commit. If insert throws, this line
            // is skipped and endTransaction in finally rolls the insert back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void upsertAll(final List<FormAcceptance> forms) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The whole list is written in one transaction, so if any row fails none are kept.
            // Entries that clash on a unique key follow INSERT OR REPLACE, which leaves the later
            // one in the table.
            insertionAdapter.insert(forms);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<FormAcceptance> findByFormAndUser(final String userUPN, final String formId) {
        // COLLATE NOCASE binds to the userUPN comparison only, so userUPN matches ignoring ASCII
        // case ("ABC" equals "abc") while formId must match exactly. The lower-case table name
        // refers to the same table because SQLite table names are case-insensitive.
        final String _sql = "SELECT * FROM qcconsentformrgpd WHERE formId = ? AND userUPN=? COLLATE NOCASE";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // Placeholders are bound in SQL order, formId first and then userUPN, which is the reverse
        // of the parameter order. A null argument binds NULL, and because = NULL is never true the
        // result is then an empty list.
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
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws IllegalArgumentException instead of reading the wrong column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
            final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
            final int _cursorIndexOfFieldFullId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldFullId");
            final int _cursorIndexOfAcceptedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptedAt");
            final int _cursorIndexOfAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "accepted");
            final int _cursorIndexOfUserUPN = CursorUtil.getColumnIndexOrThrow(_cursor, "userUPN");
            final int _cursorIndexOfTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "transferState");
            // The list is sized from the row count, so no match gives an empty list, never null.
            final List<FormAcceptance> _result = new ArrayList<FormAcceptance>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FormAcceptance _item;
                final String _tmpFormId;
                if (_cursor.isNull(_cursorIndexOfFormId)) {
                    _tmpFormId = null;
                } else {
                    _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
                }
                final String _tmpFormName;
                if (_cursor.isNull(_cursorIndexOfFormName)) {
                    _tmpFormName = null;
                } else {
                    _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
                }
                final String _tmpFieldFullId;
                if (_cursor.isNull(_cursorIndexOfFieldFullId)) {
                    _tmpFieldFullId = null;
                } else {
                    _tmpFieldFullId = _cursor.getString(_cursorIndexOfFieldFullId);
                }
                final boolean _tmpAccepted;
                // Any non-zero stored value reads as true: 1 gives true and 0 gives false.
                _tmpAccepted = _cursor.getInt(_cursorIndexOfAccepted) != 0;
                // The constructor takes only these four values; id, acceptedAt, userUpn and
                // transferState are set on the object afterwards.
                _item = new FormAcceptance(_tmpFormId, _tmpFormName, _tmpFieldFullId, _tmpAccepted);
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.formEntryId = null;
                } else {
                    _item.formEntryId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfAcceptedAt)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfAcceptedAt);
                }
                // The stored text goes back through DateTimeTZConverter.fromTimestamp, the partner
                // of the dateToTimestamp call used when binding.
                _item.acceptedAt = DateTimeTZConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfUserUPN)) {
                    _item.userUpn = null;
                } else {
                    _item.userUpn = _cursor.getString(_cursorIndexOfUserUPN);
                }
                _item.transferState = _cursor.getInt(_cursorIndexOfTransferState);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if mapping throws; the
            // statement must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FormAcceptance> getTransferPending() {
        // Selects rows whose transferState is 1, 2 or 3; any other value, such as 0, is left out.
        // The mapping below is the same as in findByFormAndUser.
        final String _sql = "SELECT * FROM qcconsentformrgpd WHERE transferState = 1 OR transferState = 3 OR transferState = 2";
        // The query has no placeholders, so nothing is bound before it runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
            final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
            final int _cursorIndexOfFieldFullId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldFullId");
            final int _cursorIndexOfAcceptedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptedAt");
            final int _cursorIndexOfAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "accepted");
            final int _cursorIndexOfUserUPN = CursorUtil.getColumnIndexOrThrow(_cursor, "userUPN");
            final int _cursorIndexOfTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "transferState");
            final List<FormAcceptance> _result = new ArrayList<FormAcceptance>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FormAcceptance _item;
                final String _tmpFormId;
                if (_cursor.isNull(_cursorIndexOfFormId)) {
                    _tmpFormId = null;
                } else {
                    _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
                }
                final String _tmpFormName;
                if (_cursor.isNull(_cursorIndexOfFormName)) {
                    _tmpFormName = null;
                } else {
                    _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
                }
                final String _tmpFieldFullId;
                if (_cursor.isNull(_cursorIndexOfFieldFullId)) {
                    _tmpFieldFullId = null;
                } else {
                    _tmpFieldFullId = _cursor.getString(_cursorIndexOfFieldFullId);
                }
                final boolean _tmpAccepted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAccepted);
                _tmpAccepted = _tmp != 0;
                _item = new FormAcceptance(_tmpFormId, _tmpFormName, _tmpFieldFullId, _tmpAccepted);
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.formEntryId = null;
                } else {
                    _item.formEntryId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfAcceptedAt)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfAcceptedAt);
                }
                _item.acceptedAt = DateTimeTZConverter.fromTimestamp(_tmp_1);
                if (_cursor.isNull(_cursorIndexOfUserUPN)) {
                    _item.userUpn = null;
                } else {
                    _item.userUpn = _cursor.getString(_cursorIndexOfUserUPN);
                }
                _item.transferState = _cursor.getInt(_cursorIndexOfTransferState);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByFormIds(final String userUPN, final List<String> formIds) {
        database.assertNotSuspendingTransaction();
        // The SQL is built on each call because the IN list needs one placeholder per form id. For
        // two ids it reads "DELETE FROM qcconsentformrgpd WHERE formId in (?,?) AND userUPN=?
        // COLLATE NOCASE".
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM qcconsentformrgpd WHERE formId in (");
        // formIds must not be null, since size() is called on it. An empty list gives IN (), which
        // SQLite accepts and which matches no row.
        final int _inputSize = formIds.size();
        // one placeholder per form id
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND userUPN=");
        _stringBuilder.append("?");
        _stringBuilder.append(" COLLATE NOCASE");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        // Form ids take positions 1 to N in list order; a null element binds NULL, which no row's
        // formId can equal.
        for (final String _item : formIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // userUPN always takes the last position, N + 1; with two ids that is 3. As in the
        // queries, it is matched ignoring case.
        _argIndex = _inputSize + 1;
        if (userUPN == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userUPN);
        }
        // The statement is compiled and bound outside the transaction and only executed inside it;
        // a failure skips setTransactionSuccessful, so the deletion rolls back.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public FormAcceptance findByFormAndField(final String userUPN, final String formId,
            final String fieldFullId) {
        // Matching is the same as in findByFormAndUser, plus an exact fieldFullId match. The bind
        // order is formId, fieldFullId, then userUPN, unlike the parameter order.
        final String _sql = "SELECT * FROM qcconsentformrgpd WHERE formId = ? AND fieldFullId= ? AND userUPN=? COLLATE NOCASE";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (formId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, formId);
        }
        _argIndex = 2;
        if (fieldFullId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, fieldFullId);
        }
        _argIndex = 3;
        if (userUPN == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userUPN);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
            final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
            final int _cursorIndexOfFieldFullId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldFullId");
            final int _cursorIndexOfAcceptedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptedAt");
            final int _cursorIndexOfAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "accepted");
            final int _cursorIndexOfUserUPN = CursorUtil.getColumnIndexOrThrow(_cursor, "userUPN");
            final int _cursorIndexOfTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "transferState");
            final FormAcceptance _result;
            // Only the first matching row is read. With no ORDER BY, SQLite decides which of
            // several matches comes first, and no match returns null.
            if (_cursor.moveToFirst()) {
                final String _tmpFormId;
                if (_cursor.isNull(_cursorIndexOfFormId)) {
                    _tmpFormId = null;
                } else {
                    _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
                }
                final String _tmpFormName;
                if (_cursor.isNull(_cursorIndexOfFormName)) {
                    _tmpFormName = null;
                } else {
                    _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
                }
                final String _tmpFieldFullId;
                if (_cursor.isNull(_cursorIndexOfFieldFullId)) {
                    _tmpFieldFullId = null;
                } else {
                    _tmpFieldFullId = _cursor.getString(_cursorIndexOfFieldFullId);
                }
                final boolean _tmpAccepted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAccepted);
                _tmpAccepted = _tmp != 0;
                _result = new FormAcceptance(_tmpFormId, _tmpFormName, _tmpFieldFullId, _tmpAccepted);
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.formEntryId = null;
                } else {
                    _result.formEntryId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfAcceptedAt)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfAcceptedAt);
                }
                _result.acceptedAt = DateTimeTZConverter.fromTimestamp(_tmp_1);
                if (_cursor.isNull(_cursorIndexOfUserUPN)) {
                    _result.userUpn = null;
                } else {
                    _result.userUpn = _cursor.getString(_cursorIndexOfUserUPN);
                }
                _result.transferState = _cursor.getInt(_cursorIndexOfTransferState);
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
