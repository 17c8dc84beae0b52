package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.formdata.FieldBinding;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.g_2;
import app.database.l_2;
import app.database.m_2;
import n0.b_2;
import n0.c_2;
import n0.f_2;
import p0.k_2;

/**
 * Room DAO implementation of {@link FieldCacheDao} for the qcfieldcache table.
 */
public final class FieldCacheDaoImpl implements FieldCacheDao {
    private final RoomDatabase 
            database;

    private final g_2<FieldBinding> 
            insertionAdapter;

    private final l0.f_2<FieldBinding>
            deletionAdapter;

    private final m_2 
            deleteByFormBaseAndUserStatement;

    public FieldCacheDaoImpl(RoomDatabase _db) {
        this.database = _db;
        this.insertionAdapter = new g_2<FieldBinding>(_db) {
            @Override
            public String d() {
                // INSERT OR REPLACE means a row that conflicts on a uniqueness constraint is
                // overwritten rather than rejected.
                return "INSERT OR REPLACE INTO `QCFieldCache` (`id`,`formId`,`basefieldFullId`,`value`,`timestamp`,`userUPN`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void g(k_2 statement, FieldBinding value) {
                if (value.bindingId == null) {
                    statement.f0(1);
                } else {
                    statement.K(1, value.bindingId);
                }
                if (value.formId == null) {
                    statement.f0(2);
                } else {
                    statement.K(2, value.formId);
                }
                if (value.baseFieldFullId == null) {
                    statement.f0(3);
                } else {
                    statement.K(3, value.baseFieldFullId);
                }
                if (value.fieldValue == null) {
                    statement.f0(4);
                } else {
                    statement.K(4, value.fieldValue);
                }
                // timestamp is stored as a String from DateTimeTZConverter, unlike the Long dates
                // in qcequipment. The reader must use fromTimestamp from the same converter.
                final String _tmp = DateTimeTZConverter.dateToTimestamp(value.timestamp);
                if (_tmp == null) {
                    statement.f0(5);
                } else {
                    statement.K(5, _tmp);
                }
                if (value.userUpn == null) {
                    statement.f0(6);
                } else {
                    statement.K(6, value.userUpn);
                }
            }
        };
        this.deletionAdapter = new l0.f_2<FieldBinding>(_db) {
            @Override
            public String d() {
                // This deletes by id only; the other fields of the given FieldBinding are ignored.
                return "DELETE FROM `QCFieldCache` WHERE `id` = ?";
            }

            @Override
            public void g(k_2 statement, FieldBinding value) {
                if (value.bindingId == null) {
                    statement.f0(1);
                } else {
                    statement.K(1, value.bindingId);
                }
            }
        };
        this.deleteByFormBaseAndUserStatement = new m_2(_db) {
            @Override
            public String d() {
                // COLLATE NOCASE applies only to the userUPN comparison. formId and
                // basefieldFullId are still matched case-sensitively.
                final String _query = "DELETE FROM qcfieldcache WHERE formId = ? AND basefieldFullId = ? AND userUPN=? COLLATE NOCASE";
                return _query;
            }
        };
    }

    public static java.util.List<Class<?>> 
        getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteByUserAndForms(String userUPN, List<String> formIds) {
        database.d();
        final StringBuilder _stringBuilder = f_2.b();
        // Applying lower() to both sides makes the user match case-insensitive for ASCII letters.
        _stringBuilder.append("DELETE FROM qcfieldcache WHERE lower(userUPN)=lower(");
        _stringBuilder.append("?");
        _stringBuilder.append(") AND formId in (");
        // formIds must not be null, because size() is called before anything is bound. The
        // placeholder count depends on the list size, so this SQL is built anew on every call.
        final int _inputSize = formIds.size();
        f_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final k_2 _stmt = database.f(_sql);
        int _argIndex = 1;
        if (userUPN == null) {
            _stmt.f0(_argIndex);
        } else {
            _stmt.K(_argIndex, userUPN);
        }
        // Form ids bind starting at index 2, after the user. For example, three ids bind at 2, 3
        // and 4.
        _argIndex = 2;
        for (String _item : formIds) {
            if (_item == null) {
                _stmt.f0(_argIndex);
            } else {
                _stmt.K(_argIndex, _item);
            }
            _argIndex++;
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
    public List<FieldBinding> findByUserAndForm(String userUPN, String formId) {

        // formId binds first because it comes first in the SQL, even though the method takes
        // userUPN first. NOCASE applies only to the userUPN comparison.
        final l_2 _statement = l_2.c("SELECT * FROM qcfieldcache WHERE formId = ? AND userUPN=? COLLATE NOCASE", 2);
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
        final Cursor _cursor = c_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = b_2.e(_cursor, "id");
            final int _cursorIndexOfFormId = b_2.e(_cursor, "formId");
            final int _cursorIndexOfBaseFieldFullId = b_2.e(_cursor, "basefieldFullId");
            final int _cursorIndexOfValue = b_2.e(_cursor, "value");
            final int _cursorIndexOfTimestamp = b_2.e(_cursor, "timestamp");
            final int _cursorIndexOfUserUPN = b_2.e(_cursor, "userUPN");
            // When nothing matches, the result is an empty list, not null.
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
            _statement.f();
        }
    }

    @Override
    public void insertAll(List<FieldBinding> items) {
        database.d();
        database.e();
        try {
            // The whole list is written inside one try, so the finally cleanup runs even if any
            // item fails.
            insertionAdapter.h(items);
            database.C();
        } finally {
            database.i();
        }
    }

    @Override
    public void deleteByUserFormAndField(String userUPN, String formId, String baseFieldFullId) {
        database.d();
        final k_2 _stmt = deleteByFormBaseAndUserStatement.a();

        // Bind order follows the SQL (formId, basefieldFullId, userUPN), not the order of the
        // method parameters.
        if (formId == null) {
            _stmt.f0(1);
        } else {
            _stmt.K(1, formId);
        }
        if (baseFieldFullId == null) {
            _stmt.f0(2);
        } else {
            _stmt.K(2, baseFieldFullId);
        }
        if (userUPN == null) {
            _stmt.f0(3);
        } else {
            _stmt.K(3, userUPN);
        }
        database.e();
        try {
            _stmt.X();
            database.C();
        } finally {
            database.i();
            deleteByFormBaseAndUserStatement.f(_stmt);
        }
    }
}
