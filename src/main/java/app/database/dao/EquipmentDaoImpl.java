/*
 * Stores and reads equipment records in a SQLite table through Room. An insert-or-replace adapter
 * writes all twelve columns, two shared delete statements clear the table or drop rows older than
 * a date, and two lookups rebuild a full EquipmentRecord from the first matching row. List, map
 * and date fields pass through static converter classes on the way in and out, so each converter
 * must turn its value into a string or long and back. Every write runs in its own Room transaction
 * after asserting that no suspending transaction is active, and observeAll gives a LiveData
 * summary list that Room queries again whenever the table changes.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;

import app.formdata.EquipmentRecord;
import items.EquipmentSummary;

import com.c2s.quickconnectapp.database.converter.DateConverter;
import com.c2s.quickconnectapp.database.converter.DocumentEquipmentConverter;
import com.c2s.quickconnectapp.database.converter.HashMapObjectConverter;
import com.c2s.quickconnectapp.database.converter.InfoEquipmentConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;


/**
 * Room DAO implementation of {@link ConsentFormCacheDao} for the qcequipment table.
 */
public final class EquipmentDaoImpl implements ConsentFormCacheDao {
    /**
     * Room database that owns the connection, the transactions and the invalidation tracker used
     * by every method here.
     */
    private final RoomDatabase 
            database;

    /**
     * Writes one EquipmentRecord per call; because the query uses INSERT OR REPLACE, a row that
     * clashes on a key is replaced rather than raising a conflict error.
     */
    private final EntityInsertionAdapter<EquipmentRecord> 
            insertionAdapter;

    /**
     * Compiled once and reused through acquire and release, so each call must release the
     * statement it acquired or later calls cannot reuse it.
     */
    private final SharedSQLiteStatement 
            deleteOlderThanStatement;

    /**
     * Shared statement behind clearAll; it has no parameters, so nothing is bound before it runs.
     */
    private final SharedSQLiteStatement 
            deleteAllStatement;

    /**
     * Builds the insertion adapter and both shared statements up front; their SQL is compiled
     * lazily by Room when first acquired.
     */
    public EquipmentDaoImpl(RoomDatabase _db) {
        this.database = _db;
        this.insertionAdapter = new EntityInsertionAdapter<EquipmentRecord>(_db) {
            @Override
            public String createQuery() {
                // The table name differs in case from the one the other queries use, but SQLite
                // identifiers are case-insensitive, so both refer to the same table.
                return "INSERT OR REPLACE INTO `QCEquipment` (`id`,`entitySchemaId`,`title`,`code`,`infos`,`bindings`,`docs`,`createDate`,`parentSchemaIds`,`isActive`,`correlationId`,`defaultLanguage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds the record's fields to placeholders 1 to 12 in the same order as the column
            // list above; reordering either side without the other writes values into the wrong
            // columns.
            @Override
            public void bind(SupportSQLiteStatement statement,
                             EquipmentRecord value) {
                // Each nullable field binds SQL NULL when it is null, because bindString cannot
                // take a null value.
                if (value.equipmentId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.equipmentId);
                }
                if (value.entitySchemaId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.entitySchemaId);
                }
                if (value.equipmentTitle == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.equipmentTitle);
                }
                if (value.equipmentCode == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.equipmentCode);
                }
                // The field list is stored as one string in the infos column; if the converter
                // returns null, the column gets NULL instead.
                final String _tmp = InfoEquipmentConverter.ListToString(
                        value.fieldList);
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp);
                }
                // The bindings map is flattened to a single string column by
                // HashMapObjectConverter and rebuilt by its stringToMap on read.
                final String _tmp_1 = HashMapObjectConverter.mapToString(
                        value.bindings);
                if (_tmp_1 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp_1);
                }
                // The document list is stored in the docs column as a string produced by
                // DocumentEquipmentConverter.
                final String _tmp_2 = DocumentEquipmentConverter.ListToString(
                        value.documents);
                if (_tmp_2 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp_2);
                }
                // The creation date is stored as a long so that the numeric comparison in
                // deleteOlderThan works; a null result from the converter binds NULL.
                final Long _tmp_3 = DateConverter.toTimestamp(value.createDate);
                if (_tmp_3 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, _tmp_3);
                }
                if (value.parentSchemaIds == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.parentSchemaIds);
                }
                // SQLite has no boolean type, so active is stored as 1 or 0 and read back as true
                // for any non-zero value.
                final int _tmp_4 = value.active ? 1 : 0;
                statement.bindLong(10, _tmp_4);
                if (value.correlationId == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.correlationId);
                }
                if (value.defaultLanguage == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.defaultLanguage);
                }
            }
        };
        // Deletes rows whose stored createDate long is smaller than the bound cutoff; rows with a
        // NULL createDate never match the comparison and are kept.
        this.deleteOlderThanStatement = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM qcequipment WHERE createDate < ?";
                return _query;
            }
        };
        // Deletes every row of the table in one statement.
        this.deleteAllStatement = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM qcequipment ";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list because the converters are called as static methods, not as instances
     * Room has to supply.
     */
    public static java.util.List<Class<?>> 
        getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Empties the table inside a transaction; endTransaction commits only if
     * setTransactionSuccessful was reached, so an exception rolls back.
     */
    @Override
    public void clearAll() {
        // Fails fast if called from inside a suspending transaction, where this blocking call
        // cannot join.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Releasing in finally returns the shared statement even when the delete throws, so
            // the next caller can acquire it again.
            deleteAllStatement.release(_stmt);
        }
    }

    /**
     * Returns the number of rows removed. For example, a cutoff whose timestamp is 1000 removes
     * rows stored with 999 but keeps 1000 and above.
     */
    @Override
    public int deleteOlderThan(Date date) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteOlderThanStatement.acquire();
        final Long _tmp = DateConverter.toTimestamp(date);
        // A null date binds NULL; in SQL, createDate < NULL is never true, so nothing is deleted
        // and the result is 0.
        if (_tmp == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, _tmp);
        }
        database.beginTransaction();
        try {
            // The count is read before the commit and returned from inside try, so endTransaction
            // and the release in finally still run first.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deleteOlderThanStatement.release(_stmt);
        }
    }

    /**
     * Looks up by the code column, not by id, comparing case-insensitively, so "ab1" finds a row
     * stored as "AB1"; it returns null when no row matches.
     */
    @Override
    public EquipmentRecord findById(String equipmentCode) {

        // The query takes one argument, and RoomSQLiteQuery instances are pooled, so the release
        // in finally is required.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM qcequipment WHERE code = ? COLLATE NOCASE", 1);
        if (equipmentCode == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, equipmentCode);
        }

        database.assertNotSuspendingTransaction();
        // Runs the query without cancellation support; the cursor must be closed in finally.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name, so SELECT * still maps correctly if the
            // table's column order changes; a missing column throws.
            final int _cursorIndexOfEquipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEntitySchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySchemaId");
            final int _cursorIndexOfEquipmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfEquipmentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfFieldList = CursorUtil.getColumnIndexOrThrow(_cursor, "infos");
            final int _cursorIndexOfBindings = CursorUtil.getColumnIndexOrThrow(_cursor, "bindings");
            final int _cursorIndexOfDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "docs");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
            final int _cursorIndexOfParentSchemaIds = CursorUtil.getColumnIndexOrThrow(_cursor, "parentSchemaIds");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
            final int _cursorIndexOfCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "correlationId");
            final int _cursorIndexOfDefaultLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultLanguage");
            final EquipmentRecord _result;
            // Only the first row is read; if several rows share the code, the others are ignored.
            if(_cursor.moveToFirst()) {
                _result = new EquipmentRecord();
                if (_cursor.isNull(_cursorIndexOfEquipmentId)) {
                    _result.equipmentId = null;
                } else {
                    _result.equipmentId = _cursor.getString(_cursorIndexOfEquipmentId);
                }
                if (_cursor.isNull(_cursorIndexOfEntitySchemaId)) {
                    _result.entitySchemaId = null;
                } else {
                    _result.entitySchemaId = _cursor.getString(_cursorIndexOfEntitySchemaId);
                }
                if (_cursor.isNull(_cursorIndexOfEquipmentTitle)) {
                    _result.equipmentTitle = null;
                } else {
                    _result.equipmentTitle = _cursor.getString(_cursorIndexOfEquipmentTitle);
                }
                if (_cursor.isNull(_cursorIndexOfEquipmentCode)) {
                    _result.equipmentCode = null;
                } else {
                    _result.equipmentCode = _cursor.getString(_cursorIndexOfEquipmentCode);
                }
                // The JSON-like or encoded columns are read as raw strings (or null) and handed to
                // the converters, which decide what an empty or null value becomes.
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfFieldList)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfFieldList);
                }
                _result.fieldList = InfoEquipmentConverter.stringToList(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBindings)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfBindings);
                }
                _result.bindings = HashMapObjectConverter.stringToMap(_tmp_1);
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDocuments)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfDocuments);
                }
                _result.documents = DocumentEquipmentConverter.stringToList(_tmp_2);
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                // A NULL createDate is passed to the converter as a null Long rather than read
                // with getLong, which would return 0.
                _result.createDate = DateConverter.toDate(_tmp_3);
                if (_cursor.isNull(_cursorIndexOfParentSchemaIds)) {
                    _result.parentSchemaIds = null;
                } else {
                    _result.parentSchemaIds = _cursor.getString(_cursorIndexOfParentSchemaIds);
                }
                // isActive is read without a null check; getInt on a NULL column gives 0, so the
                // record would come back inactive.
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfActive);
                _result.active = _tmp_4 != 0;
                if (_cursor.isNull(_cursorIndexOfCorrelationId)) {
                    _result.correlationId = null;
                } else {
                    _result.correlationId = _cursor.getString(_cursorIndexOfCorrelationId);
                }
                if (_cursor.isNull(_cursorIndexOfDefaultLanguage)) {
                    _result.defaultLanguage = null;
                } else {
                    _result.defaultLanguage = _cursor.getString(_cursorIndexOfDefaultLanguage);
                }
            } else {
                // No matching row gives null, so callers must handle a missing record.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Matches the id column exactly, without NOCASE, and maps the first row into an
     * EquipmentRecord the same way findById does.
     */
    @Override
    public EquipmentRecord findLatestByFormId(String id) {

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM qcequipment WHERE id = ?", 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }

        database.assertNotSuspendingTransaction();
        // Same blocking query pattern as findById: assert outside a suspending transaction, query,
        // then close the cursor and release the statement in finally.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfEquipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEntitySchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySchemaId");
            final int _cursorIndexOfEquipmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfEquipmentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfFieldList = CursorUtil.getColumnIndexOrThrow(_cursor, "infos");
            final int _cursorIndexOfBindings = CursorUtil.getColumnIndexOrThrow(_cursor, "bindings");
            final int _cursorIndexOfDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "docs");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
            final int _cursorIndexOfParentSchemaIds = CursorUtil.getColumnIndexOrThrow(_cursor, "parentSchemaIds");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
            final int _cursorIndexOfCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "correlationId");
            final int _cursorIndexOfDefaultLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultLanguage");
            final EquipmentRecord _result;
            if(_cursor.moveToFirst()) {
                _result = new EquipmentRecord();
                if (_cursor.isNull(_cursorIndexOfEquipmentId)) {
                    _result.equipmentId = null;
                } else {
                    _result.equipmentId = _cursor.getString(_cursorIndexOfEquipmentId);
                }
                if (_cursor.isNull(_cursorIndexOfEntitySchemaId)) {
                    _result.entitySchemaId = null;
                } else {
                    _result.entitySchemaId = _cursor.getString(_cursorIndexOfEntitySchemaId);
                }
                if (_cursor.isNull(_cursorIndexOfEquipmentTitle)) {
                    _result.equipmentTitle = null;
                } else {
                    _result.equipmentTitle = _cursor.getString(_cursorIndexOfEquipmentTitle);
                }
                if (_cursor.isNull(_cursorIndexOfEquipmentCode)) {
                    _result.equipmentCode = null;
                } else {
                    _result.equipmentCode = _cursor.getString(_cursorIndexOfEquipmentCode);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfFieldList)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfFieldList);
                }
                _result.fieldList = InfoEquipmentConverter.stringToList(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBindings)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfBindings);
                }
                _result.bindings = HashMapObjectConverter.stringToMap(_tmp_1);
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDocuments)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfDocuments);
                }
                _result.documents = DocumentEquipmentConverter.stringToList(_tmp_2);
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                _result.createDate = DateConverter.toDate(_tmp_3);
                if (_cursor.isNull(_cursorIndexOfParentSchemaIds)) {
                    _result.parentSchemaIds = null;
                } else {
                    _result.parentSchemaIds = _cursor.getString(_cursorIndexOfParentSchemaIds);
                }
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfActive);
                _result.active = _tmp_4 != 0;
                if (_cursor.isNull(_cursorIndexOfCorrelationId)) {
                    _result.correlationId = null;
                } else {
                    _result.correlationId = _cursor.getString(_cursorIndexOfCorrelationId);
                }
                if (_cursor.isNull(_cursorIndexOfDefaultLanguage)) {
                    _result.defaultLanguage = null;
                } else {
                    _result.defaultLanguage = _cursor.getString(_cursorIndexOfDefaultLanguage);
                }
            } else {
                // Returns null when no row has the given id, including when id is null, since id =
                // NULL never matches.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns a LiveData that lists a summary of every equipment row and runs the query again each
     * time Room reports that the table changed.
     */
    @Override
    public LiveData<List<EquipmentSummary>> observeAll() {

        // Only five columns are selected, so the callable below reads them by position 0 to 4 in
        // this order; changing the SELECT list means changing those indexes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id, entitySchemaId, title, code, createDate FROM qcequipment", 0);

        // The table name tells the invalidation tracker which writes should refresh this LiveData;
        // false means the query is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"qcequipment"}, false, new Callable<List<EquipmentSummary>>() {
            @Override
            public List<EquipmentSummary> call() {
                // Runs on Room's background executor each time the LiveData is active and
                // invalidated, so it reuses the same acquired statement across runs.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Presizes the list to the row count; an empty table yields an empty list, not
                    // null.
                    final List<EquipmentSummary> _result = new ArrayList<EquipmentSummary>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final EquipmentSummary _item = new EquipmentSummary();
                        if (_cursor.isNull(0)) {
                            _item.id = null;
                        } else {
                            _item.id = _cursor.getString(0);
                        }
                        if (_cursor.isNull(1)) {
                            _item.entitySchemaId = null;
                        } else {
                            _item.entitySchemaId = _cursor.getString(1);
                        }
                        if (_cursor.isNull(2)) {
                            _item.title = null;
                        } else {
                            _item.title = _cursor.getString(2);
                        }
                        if (_cursor.isNull(3)) {
                            _item.code = null;
                        } else {
                            _item.code = _cursor.getString(3);
                        }
                        final Long _tmp;
                        if (_cursor.isNull(4)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(4);
                        }
                        // A NULL createDate goes to DateConverter as a null Long, so the summary's
                        // date is whatever the converter returns for null.
                        _item.createDate = DateConverter.toDate(_tmp);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The pooled statement stays acquired for as long as the LiveData exists and is only
            // given back when the callable is garbage-collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Inserts or replaces a single record inside its own transaction, so a failed bind or write
     * leaves the table unchanged.
     */
    @Override
    public void insert(EquipmentRecord equipment) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(equipment);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
