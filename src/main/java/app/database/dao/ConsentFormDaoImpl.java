package app.database.dao;

import android.database.Cursor;

import androidx.room.f0_2;

import app.formdata.FormAcceptance;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes QCConsentFormRGPD rows as FormAcceptance objects. The queries spell the table
 * in lower case, and SQLite table names ignore case, so both spellings reach the same table.
 */
public final class ConsentFormDaoImpl implements ConsentFormDao {
    private final f0_2 database;

    private final l0.g_2<FormAcceptance> insertionAdapter;

    private final l0.f_2<FormAcceptance> deletionAdapter;

    private final l0.f_2<FormAcceptance> updateAdapter;

    public ConsentFormDaoImpl(final f0_2 __db) {
        this.database = __db;
        this.insertionAdapter = new l0.g_2<FormAcceptance>(__db) {
            @Override
            public String d() {
                // INSERT OR REPLACE means a row whose key clashes with an existing one replaces it
                // rather than being rejected. Columns 1 to 8 here set the binding order in g.
                return "INSERT OR REPLACE INTO `QCConsentFormRGPD` (`id`,`formId`,`formName`,`fieldFullId`,`acceptedAt`,`accepted`,`userUPN`,`transferState`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(final p0.k_2 statement, final FormAcceptance entity) {
                if (entity.id == null) {
                    statement.f0(1);
                } else {
                    statement.K(1, entity.id);
                }
                if (entity.formId == null) {
                    statement.f0(2);
                } else {
                    statement.K(2, entity.formId);
                }
                if (entity.formName == null) {
                    statement.f0(3);
                } else {
                    statement.K(3, entity.formName);
                }
                if (entity.fieldFullId == null) {
                    statement.f0(4);
                } else {
                    statement.K(4, entity.fieldFullId);
                }
                final String _tmp = DateTimeTZConverter.dateToTimestamp(entity.acceptedAt);
                if (_tmp == null) {
                    statement.f0(5);
                } else {
                    statement.K(5, _tmp);
                }
                // accepted is stored as 1 or 0. Every read below treats any non-zero value as
                // true.
                final int _tmp_1 = entity.accepted ? 1 : 0;
                statement.K0(6, _tmp_1);
                if (entity.userUPN == null) {
                    statement.f0(7);
                } else {
                    statement.K(7, entity.userUPN);
                }
                // transferState is a primitive int, so it is always bound and never null.
                statement.K0(8, entity.transferState);
            }
        };
        this.deletionAdapter = new l0.f_2<FormAcceptance>(__db) {
            @Override
            public String d() {
                return "DELETE FROM `QCConsentFormRGPD` WHERE `id` = ?";
            }

            @Override
            public void g(final p0.k_2 statement, final FormAcceptance entity) {
                if (entity.id == null) {
                    statement.f0(1);
                } else {
                    statement.K(1, entity.id);
                }
            }
        };
        this.updateAdapter = new l0.f_2<FormAcceptance>(__db) {
            @Override
            public String d() {
                // There are nine placeholders: the eight SET columns, then id again for WHERE. OR
                // ABORT makes a constraint clash fail the statement.
                return "UPDATE OR ABORT `QCConsentFormRGPD` SET `id` = ?,`formId` = ?,`formName` = ?,`fieldFullId` = ?,`acceptedAt` = ?,`accepted` = ?,`userUPN` = ?,`transferState` = ? WHERE `id` = ?";
            }

            @Override
            public void g(final p0.k_2 statement, final FormAcceptance entity) {
                if (entity.id == null) {
                    statement.f0(1);
                } else {
                    statement.K(1, entity.id);
                }
                if (entity.formId == null) {
                    statement.f0(2);
                } else {
                    statement.K(2, entity.formId);
                }
                if (entity.formName == null) {
                    statement.f0(3);
                } else {
                    statement.K(3, entity.formName);
                }
                if (entity.fieldFullId == null) {
                    statement.f0(4);
                } else {
                    statement.K(4, entity.fieldFullId);
                }
                final String _tmp = DateTimeTZConverter.dateToTimestamp(entity.acceptedAt);
                if (_tmp == null) {
                    statement.f0(5);
                } else {
                    statement.K(5, _tmp);
                }
                final int _tmp_1 = entity.accepted ? 1 : 0;
                statement.K0(6, _tmp_1);
                if (entity.userUPN == null) {
                    statement.f0(7);
                } else {
                    statement.K(7, entity.userUPN);
                }
                statement.K0(8, entity.transferState);
                // the id again, for the WHERE clause
                if (entity.id == null) {
                    statement.f0(9);
                } else {
                    statement.K(9, entity.id);
                }
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }

    @Override
    public void insert(final FormAcceptance signature) {
        // i() sits in finally, so it runs even when the insert throws. C() is reached only after a
        // normal return, and the other write methods repeat this shape.
        database.d();
        database.e();
        try {
            insertionAdapter.i(signature);
            database.C();
        } finally {
            database.i();
        }
    }

    @Override
    public void upsertAll(final List<FormAcceptance> forms) {
        database.d();
        database.e();
        try {
            updateAdapter.i(forms);
            database.C();
        } finally {
            database.i();
        }
    }

    @Override
    public List<FormAcceptance> findByFormAndUser(final String userUPN, final String formId) {
        // COLLATE NOCASE binds only to the userUPN comparison. formId matches case-sensitively,
        // while userUPN ignores ASCII letter case.
        final String _sql = "SELECT * FROM qcconsentformrgpd WHERE formId = ? AND userUPN=? COLLATE NOCASE";
        final l0.l_2 _statement = l0.l_2.c(_sql, 2);
        // Placeholder 1 is formId and placeholder 2 is userUPN, the reverse of the parameter
        // order. Swapping the bindings would compare each value against the other column.
        int _argIndex = 1;
        if (formId == null) {
            _statement.f0(_argIndex);
        } else {
            _statement.K(_argIndex, formId);
        }
        _argIndex = 2;
        if (userUPN == null) {
            _statement.f0(_argIndex);
        } else {
            _statement.K(_argIndex, userUPN);
        }
        database.d();
        final Cursor _cursor = n0.c_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = n0.b_2.e(_cursor, "id");
            final int _cursorIndexOfFormId = n0.b_2.e(_cursor, "formId");
            final int _cursorIndexOfFormName = n0.b_2.e(_cursor, "formName");
            final int _cursorIndexOfFieldFullId = n0.b_2.e(_cursor, "fieldFullId");
            final int _cursorIndexOfAcceptedAt = n0.b_2.e(_cursor, "acceptedAt");
            final int _cursorIndexOfAccepted = n0.b_2.e(_cursor, "accepted");
            final int _cursorIndexOfUserUPN = n0.b_2.e(_cursor, "userUPN");
            final int _cursorIndexOfTransferState = n0.b_2.e(_cursor, "transferState");
            // The list is presized to the row count. No match gives an empty list, never null.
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
                _tmpAccepted = _cursor.getInt(_cursorIndexOfAccepted) != 0;
                // formId, formName, fieldFullId and accepted pass through the constructor in that
                // order. The remaining fields are set after it.
                _item = new FormAcceptance(_tmpFormId, _tmpFormName, _tmpFieldFullId, _tmpAccepted);
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfAcceptedAt)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfAcceptedAt);
                }
                _item.acceptedAt = DateTimeTZConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfUserUPN)) {
                    _item.userUPN = null;
                } else {
                    _item.userUPN = _cursor.getString(_cursorIndexOfUserUPN);
                }
                _item.transferState = _cursor.getInt(_cursorIndexOfTransferState);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement is released after each call, whether the read returned or threw.
            _statement.f();
        }
    }

    @Override
    public List<FormAcceptance> getTransferPending() {
        // Only rows with transferState 1, 2 or 3 are returned. A 0 or any other value is left out.
        final String _sql = "SELECT * FROM qcconsentformrgpd WHERE transferState = 1 OR transferState = 3 OR transferState = 2";
        final l0.l_2 _statement = l0.l_2.c(_sql, 0);
        database.d();
        final Cursor _cursor = n0.c_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = n0.b_2.e(_cursor, "id");
            final int _cursorIndexOfFormId = n0.b_2.e(_cursor, "formId");
            final int _cursorIndexOfFormName = n0.b_2.e(_cursor, "formName");
            final int _cursorIndexOfFieldFullId = n0.b_2.e(_cursor, "fieldFullId");
            final int _cursorIndexOfAcceptedAt = n0.b_2.e(_cursor, "acceptedAt");
            final int _cursorIndexOfAccepted = n0.b_2.e(_cursor, "accepted");
            final int _cursorIndexOfUserUPN = n0.b_2.e(_cursor, "userUPN");
            final int _cursorIndexOfTransferState = n0.b_2.e(_cursor, "transferState");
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
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfAcceptedAt)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfAcceptedAt);
                }
                _item.acceptedAt = DateTimeTZConverter.fromTimestamp(_tmp_1);
                if (_cursor.isNull(_cursorIndexOfUserUPN)) {
                    _item.userUPN = null;
                } else {
                    _item.userUPN = _cursor.getString(_cursorIndexOfUserUPN);
                }
                _item.transferState = _cursor.getInt(_cursorIndexOfTransferState);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.f();
        }
    }

    /**
     * Deletes one user's rows whose formId appears in formIds. With three ids, the IN list holds
     * three placeholders and userUPN takes placeholder 4.
     */
    @Override
    public void deleteByFormIds(final String userUPN, final List<String> formIds) {
        database.d();
        final StringBuilder _stringBuilder = n0.f_2.b();
        _stringBuilder.append("DELETE FROM qcconsentformrgpd WHERE formId in (");
        // size() is called on formIds, so a null list throws NullPointerException.
        final int _inputSize = formIds.size();
        // one placeholder per form id
        n0.f_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND userUPN=");
        _stringBuilder.append("?");
        _stringBuilder.append(" COLLATE NOCASE");
        final String _sql = _stringBuilder.toString();
        // The statement is built and fully bound before the try. Only its execution and C() sit
        // inside it.
        final p0.k_2 _stmt = database.f(_sql);
        int _argIndex = 1;
        for (final String _item : formIds) {
            // A null id is bound as NULL, which IN never matches, so it removes nothing by itself.
            if (_item == null) {
                _stmt.f0(_argIndex);
            } else {
                _stmt.K(_argIndex, _item);
            }
            _argIndex++;
        }
        // The user comes after all form ids. With 3 ids, it is placeholder 4.
        _argIndex = _inputSize + 1;
        if (userUPN == null) {
            _stmt.f0(_argIndex);
        } else {
            _stmt.K(_argIndex, userUPN);
        }
        database.e();
        try {
            _stmt.X();
            database.C();
        } finally {
            database.i();
        }
    }

    @Override
    public FormAcceptance findByFormAndField(final String userUPN, final String formId,
            final String fieldFullId) {
        // Placeholders run formId, fieldFullId, userUPN, unlike the parameter order. NOCASE again
        // covers only userUPN.
        final String _sql = "SELECT * FROM qcconsentformrgpd WHERE formId = ? AND fieldFullId= ? AND userUPN=? COLLATE NOCASE";
        final l0.l_2 _statement = l0.l_2.c(_sql, 3);
        int _argIndex = 1;
        if (formId == null) {
            _statement.f0(_argIndex);
        } else {
            _statement.K(_argIndex, formId);
        }
        _argIndex = 2;
        if (fieldFullId == null) {
            _statement.f0(_argIndex);
        } else {
            _statement.K(_argIndex, fieldFullId);
        }
        _argIndex = 3;
        if (userUPN == null) {
            _statement.f0(_argIndex);
        } else {
            _statement.K(_argIndex, userUPN);
        }
        database.d();
        final Cursor _cursor = n0.c_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = n0.b_2.e(_cursor, "id");
            final int _cursorIndexOfFormId = n0.b_2.e(_cursor, "formId");
            final int _cursorIndexOfFormName = n0.b_2.e(_cursor, "formName");
            final int _cursorIndexOfFieldFullId = n0.b_2.e(_cursor, "fieldFullId");
            final int _cursorIndexOfAcceptedAt = n0.b_2.e(_cursor, "acceptedAt");
            final int _cursorIndexOfAccepted = n0.b_2.e(_cursor, "accepted");
            final int _cursorIndexOfUserUPN = n0.b_2.e(_cursor, "userUPN");
            final int _cursorIndexOfTransferState = n0.b_2.e(_cursor, "transferState");
            final FormAcceptance _result;
            // Only the first matching row is read. With no match, the result is null.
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
                    _result.id = null;
                } else {
                    _result.id = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfAcceptedAt)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfAcceptedAt);
                }
                _result.acceptedAt = DateTimeTZConverter.fromTimestamp(_tmp_1);
                if (_cursor.isNull(_cursorIndexOfUserUPN)) {
                    _result.userUPN = null;
                } else {
                    _result.userUPN = _cursor.getString(_cursorIndexOfUserUPN);
                }
                _result.transferState = _cursor.getInt(_cursorIndexOfTransferState);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.f();
        }
    }
}
