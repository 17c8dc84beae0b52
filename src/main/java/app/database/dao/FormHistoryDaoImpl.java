/*
 * Maps FormEditRecord objects to and from rows of the VelsaTroHistoricalEditedData table through a
 * RoomDatabase. Writes go through an insertion adapter, whose bind method fills 23 placeholders in
 * column order, and through a shared DELETE statement that empties the whole table. Both writes
 * run inside a transaction. Reads bind their filter arguments, run the query through DBUtil and
 * copy each cursor row into a new object field by field. editedAt passes through
 * DateTimeTZConverter in both directions. The column list in the INSERT, the bind indices and the
 * column names looked up on read must stay in step whenever a column is added, removed or renamed.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;

import app.formdata.FormEditRecord;
import items.FormHistorySummary;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * Implements TagDao over the VelsaTroHistoricalEditedData table. Each query method binds its own
 * arguments and releases its statement and cursor in a finally block, so nothing leaks when
 * reading throws.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FormHistoryDaoImpl implements TagDao {
  // The single database that every statement, query and transaction in this class runs against;
  // the adapter and the delete statement are created against it too.
  private final RoomDatabase database;

  // Holds the compiled INSERT OR REPLACE statement for reuse; insert(List) binds it with each
  // element in turn and executes it once per element.
  private final EntityInsertionAdapter<FormEditRecord> insertionAdapter;
  // Shared DELETE statement; each acquire must be paired with a release so the compiled statement
  // can be handed out again on the next clear call.
  private final SharedSQLiteStatement deleteStatement;

  // Only builds the two statement holders; no SQL is prepared or run until clear or insertAll is
  // first called.
  public FormHistoryDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<FormEditRecord>(database) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that would break a unique constraint of the table replaces the
        // existing row instead of aborting the insert. Inserting the same record twice therefore
        // leaves one row, not an error. The 23 column names here map one to one, in order, to bind
        // indices 1 through 23.
        return "INSERT OR REPLACE INTO `VelsaTroHistoricalEditedData` (`id`,`eTag`,`formId`,`serializedBody`,`userUPN`,`editedAt`,`editedData`,`stringExtract`,`entitySchemaId`,`entityInstanceId`,`alertLevelValue`,`alertLevelLabel`,`workflowStatus`,`itemData`,`itemDataStatus`,`itemDataComment`,`formType`,`organizationalUnitStringExtract`,`activityId`,`parentActivityId`,`formParentId`,`masterId`,`internalData`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          final FormEditRecord entity) {
        // Every nullable string field follows the same pattern: null is bound as SQL NULL,
        // anything else as text. Indices are 1-based and must match the position of the column in
        // createQuery; for example, formId is third in the list and so uses index 3.
        if (entity.recordId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.recordId);
        }
        if (entity.eTag == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.eTag);
        }
        if (entity.formId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.formId);
        }
        if (entity.serializedBody == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.serializedBody);
        }
        if (entity.userUpn == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.userUpn);
        }
        // The date is first turned into a string by DateTimeTZConverter, and that string is stored
        // in editedAt at index 6. A null string is stored as NULL. Reads undo this with
        // fromTimestamp, so both directions must agree on the text format.
        final String _tmp = DateTimeTZConverter.dateToTimestamp(entity.editedAt);
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp);
        }
        if (entity.editedData == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.editedData);
        }
        if (entity.stringExtract == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.stringExtract);
        }
        if (entity.entitySchemaId == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.entitySchemaId);
        }
        if (entity.entityInstanceId == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.entityInstanceId);
        }
        if (entity.alertLevelValue == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.alertLevelValue);
        }
        if (entity.alertLevelLabel == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.alertLevelLabel);
        }
        // workflowStatus, itemDataStatus and formType are bound as integers with no null branch.
        // The read paths take them back with getInt, also without an isNull check.
        statement.bindLong(13, entity.workflowStatus);
        if (entity.itemData == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.itemData);
        }
        statement.bindLong(15, entity.itemDataStatus);
        if (entity.itemDataComment == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.itemDataComment);
        }
        statement.bindLong(17, entity.formType);
        if (entity.organizationalUnitStringExtract == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.organizationalUnitStringExtract);
        }
        if (entity.activityId == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.activityId);
        }
        if (entity.parentActivityId == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.parentActivityId);
        }
        if (entity.formParentId == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.formParentId);
        }
        if (entity.masterId == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.masterId);
        }
        if (entity.internalData == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.internalData);
        }
      }
    };
    // The SQL has no WHERE clause, so each execution removes every row of the table, not just the
    // rows of one parent.
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM VelsaTroHistoricalEditedData ";
        return query;
      }
    };
  }

  // Returns an empty list because no converter classes need to be registered for this DAO.
  // DateTimeTZConverter is only called through its static methods inside bind and the read loops.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void clear() {
    // database.assertNotSuspendingTransaction() runs before the statement is taken. The query methods follow the same order
    // with d() before the query runs.
    database.assertNotSuspendingTransaction();
    // The statement is taken before the transaction begins and is released in the finally block
    // after endTransaction. It therefore goes back to the shared holder even when the delete
    // throws.
    final SupportSQLiteStatement stmt = deleteStatement.acquire();
    database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      // This line is reached only if the delete did not throw. If it did throw, endTransaction
      // ends the transaction without marking it successful, so the delete is not committed and the
      // table keeps its rows.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteStatement.release(stmt);
    }
  }

  @Override
  public void insertAll(final List<FormEditRecord> tags) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(tags);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<FormEditRecord> findByParentAndName(final String parentSchemaId,
      final String parentInstanceId) {
    final String sql = "SELECT * FROM VelsaTroHistoricalEditedData WHERE entitySchemaId = ? AND entityInstanceId = ? AND masterId IS NULL";
    // Takes a query object with two argument slots; it is handed back through release in the
    // finally block once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 2);
    int _argIndex = 1;
    if (parentSchemaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentSchemaId);
    }
    _argIndex = 2;
    if (parentInstanceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentInstanceId);
    }
    database.assertNotSuspendingTransaction();
    // The false and null arguments ask for no copy of the cursor and no cancellation signal, so
    // the rows are read straight from this cursor.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up once by name, before the loop. getColumnIndexOrThrow throws
      // if a name is missing, so a mismatch between the table and these names fails before any row
      // is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfSerializedBody = CursorUtil.getColumnIndexOrThrow(_cursor, "serializedBody");
      final int _cursorIndexOfUserUpn = CursorUtil.getColumnIndexOrThrow(_cursor, "userUPN");
      final int _cursorIndexOfEditedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "editedAt");
      final int _cursorIndexOfEditedData = CursorUtil.getColumnIndexOrThrow(_cursor, "editedData");
      final int _cursorIndexOfStringExtract = CursorUtil.getColumnIndexOrThrow(_cursor, "stringExtract");
      final int _cursorIndexOfEntitySchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySchemaId");
      final int _cursorIndexOfEntityInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityInstanceId");
      final int _cursorIndexOfAlertLevelValue = CursorUtil.getColumnIndexOrThrow(_cursor, "alertLevelValue");
      final int _cursorIndexOfAlertLevelLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "alertLevelLabel");
      final int _cursorIndexOfWorkflowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "workflowStatus");
      final int _cursorIndexOfItemData = CursorUtil.getColumnIndexOrThrow(_cursor, "itemData");
      final int _cursorIndexOfItemDataStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "itemDataStatus");
      final int _cursorIndexOfItemDataComment = CursorUtil.getColumnIndexOrThrow(_cursor, "itemDataComment");
      final int _cursorIndexOfFormType = CursorUtil.getColumnIndexOrThrow(_cursor, "formType");
      final int _cursorIndexOfOrganizationalUnitStringExtract = CursorUtil.getColumnIndexOrThrow(_cursor, "organizationalUnitStringExtract");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfParentActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentActivityId");
      final int _cursorIndexOfFormParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "formParentId");
      final int _cursorIndexOfMasterId = CursorUtil.getColumnIndexOrThrow(_cursor, "masterId");
      final int _cursorIndexOfInternalData = CursorUtil.getColumnIndexOrThrow(_cursor, "internalData");
      // The list is presized to the row count. When nothing matches, the loop never runs and an
      // empty list is returned, never null.
      final List<FormEditRecord> _result = new ArrayList<FormEditRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FormEditRecord _item;
        _item = new FormEditRecord();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.recordId = null;
        } else {
          _item.recordId = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item.eTag = null;
        } else {
          _item.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _item.formId = null;
        } else {
          _item.formId = _cursor.getString(_cursorIndexOfFormId);
        }
        if (_cursor.isNull(_cursorIndexOfSerializedBody)) {
          _item.serializedBody = null;
        } else {
          _item.serializedBody = _cursor.getString(_cursorIndexOfSerializedBody);
        }
        if (_cursor.isNull(_cursorIndexOfUserUpn)) {
          _item.userUpn = null;
        } else {
          _item.userUpn = _cursor.getString(_cursorIndexOfUserUpn);
        }
        // editedAt is read as text first; a NULL column becomes a null string before it is passed
        // to fromTimestamp.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEditedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEditedAt);
        }
        _item.editedAt = DateTimeTZConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfEditedData)) {
          _item.editedData = null;
        } else {
          _item.editedData = _cursor.getString(_cursorIndexOfEditedData);
        }
        if (_cursor.isNull(_cursorIndexOfStringExtract)) {
          _item.stringExtract = null;
        } else {
          _item.stringExtract = _cursor.getString(_cursorIndexOfStringExtract);
        }
        if (_cursor.isNull(_cursorIndexOfEntitySchemaId)) {
          _item.entitySchemaId = null;
        } else {
          _item.entitySchemaId = _cursor.getString(_cursorIndexOfEntitySchemaId);
        }
        if (_cursor.isNull(_cursorIndexOfEntityInstanceId)) {
          _item.entityInstanceId = null;
        } else {
          _item.entityInstanceId = _cursor.getString(_cursorIndexOfEntityInstanceId);
        }
        if (_cursor.isNull(_cursorIndexOfAlertLevelValue)) {
          _item.alertLevelValue = null;
        } else {
          _item.alertLevelValue = _cursor.getString(_cursorIndexOfAlertLevelValue);
        }
        if (_cursor.isNull(_cursorIndexOfAlertLevelLabel)) {
          _item.alertLevelLabel = null;
        } else {
          _item.alertLevelLabel = _cursor.getString(_cursorIndexOfAlertLevelLabel);
        }
        // workflowStatus is read with getInt and no isNull check, like the other two integer
        // columns further down.
        _item.workflowStatus = _cursor.getInt(_cursorIndexOfWorkflowStatus);
        if (_cursor.isNull(_cursorIndexOfItemData)) {
          _item.itemData = null;
        } else {
          _item.itemData = _cursor.getString(_cursorIndexOfItemData);
        }
        _item.itemDataStatus = _cursor.getInt(_cursorIndexOfItemDataStatus);
        if (_cursor.isNull(_cursorIndexOfItemDataComment)) {
          _item.itemDataComment = null;
        } else {
          _item.itemDataComment = _cursor.getString(_cursorIndexOfItemDataComment);
        }
        _item.formType = _cursor.getInt(_cursorIndexOfFormType);
        if (_cursor.isNull(_cursorIndexOfOrganizationalUnitStringExtract)) {
          _item.organizationalUnitStringExtract = null;
        } else {
          _item.organizationalUnitStringExtract = _cursor.getString(_cursorIndexOfOrganizationalUnitStringExtract);
        }
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _item.activityId = null;
        } else {
          _item.activityId = _cursor.getString(_cursorIndexOfActivityId);
        }
        if (_cursor.isNull(_cursorIndexOfParentActivityId)) {
          _item.parentActivityId = null;
        } else {
          _item.parentActivityId = _cursor.getString(_cursorIndexOfParentActivityId);
        }
        if (_cursor.isNull(_cursorIndexOfFormParentId)) {
          _item.formParentId = null;
        } else {
          _item.formParentId = _cursor.getString(_cursorIndexOfFormParentId);
        }
        if (_cursor.isNull(_cursorIndexOfMasterId)) {
          _item.masterId = null;
        } else {
          _item.masterId = _cursor.getString(_cursorIndexOfMasterId);
        }
        if (_cursor.isNull(_cursorIndexOfInternalData)) {
          _item.internalData = null;
        } else {
          _item.internalData = _cursor.getString(_cursorIndexOfInternalData);
        }
        // Rows are added in the order the cursor yields them; the query has no ORDER BY, so
        // callers get no particular ordering.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, and both happen even when a
      // column lookup or a conversion throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FormEditRecord findById(final String id) {
    final String _sql = "SELECT * FROM VelsaTroHistoricalEditedData WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfSerializedBody = CursorUtil.getColumnIndexOrThrow(_cursor, "serializedBody");
      final int _cursorIndexOfUserUpn = CursorUtil.getColumnIndexOrThrow(_cursor, "userUPN");
      final int _cursorIndexOfEditedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "editedAt");
      final int _cursorIndexOfEditedData = CursorUtil.getColumnIndexOrThrow(_cursor, "editedData");
      final int _cursorIndexOfStringExtract = CursorUtil.getColumnIndexOrThrow(_cursor, "stringExtract");
      final int _cursorIndexOfEntitySchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySchemaId");
      final int _cursorIndexOfEntityInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityInstanceId");
      final int _cursorIndexOfAlertLevelValue = CursorUtil.getColumnIndexOrThrow(_cursor, "alertLevelValue");
      final int _cursorIndexOfAlertLevelLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "alertLevelLabel");
      final int _cursorIndexOfWorkflowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "workflowStatus");
      final int _cursorIndexOfItemData = CursorUtil.getColumnIndexOrThrow(_cursor, "itemData");
      final int _cursorIndexOfItemDataStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "itemDataStatus");
      final int _cursorIndexOfItemDataComment = CursorUtil.getColumnIndexOrThrow(_cursor, "itemDataComment");
      final int _cursorIndexOfFormType = CursorUtil.getColumnIndexOrThrow(_cursor, "formType");
      final int _cursorIndexOfOrganizationalUnitStringExtract = CursorUtil.getColumnIndexOrThrow(_cursor, "organizationalUnitStringExtract");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfParentActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentActivityId");
      final int _cursorIndexOfFormParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "formParentId");
      final int _cursorIndexOfMasterId = CursorUtil.getColumnIndexOrThrow(_cursor, "masterId");
      final int _cursorIndexOfInternalData = CursorUtil.getColumnIndexOrThrow(_cursor, "internalData");
      final FormEditRecord _result;
      // When moveToFirst returns false the result is empty and null is returned. If several rows
      // share the id, only the first one the cursor yields is read.
      if (_cursor.moveToFirst()) {
        _result = new FormEditRecord();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.recordId = null;
        } else {
          _result.recordId = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _result.eTag = null;
        } else {
          _result.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _result.formId = null;
        } else {
          _result.formId = _cursor.getString(_cursorIndexOfFormId);
        }
        if (_cursor.isNull(_cursorIndexOfSerializedBody)) {
          _result.serializedBody = null;
        } else {
          _result.serializedBody = _cursor.getString(_cursorIndexOfSerializedBody);
        }
        if (_cursor.isNull(_cursorIndexOfUserUpn)) {
          _result.userUpn = null;
        } else {
          _result.userUpn = _cursor.getString(_cursorIndexOfUserUpn);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEditedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEditedAt);
        }
        _result.editedAt = DateTimeTZConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfEditedData)) {
          _result.editedData = null;
        } else {
          _result.editedData = _cursor.getString(_cursorIndexOfEditedData);
        }
        if (_cursor.isNull(_cursorIndexOfStringExtract)) {
          _result.stringExtract = null;
        } else {
          _result.stringExtract = _cursor.getString(_cursorIndexOfStringExtract);
        }
        if (_cursor.isNull(_cursorIndexOfEntitySchemaId)) {
          _result.entitySchemaId = null;
        } else {
          _result.entitySchemaId = _cursor.getString(_cursorIndexOfEntitySchemaId);
        }
        if (_cursor.isNull(_cursorIndexOfEntityInstanceId)) {
          _result.entityInstanceId = null;
        } else {
          _result.entityInstanceId = _cursor.getString(_cursorIndexOfEntityInstanceId);
        }
        if (_cursor.isNull(_cursorIndexOfAlertLevelValue)) {
          _result.alertLevelValue = null;
        } else {
          _result.alertLevelValue = _cursor.getString(_cursorIndexOfAlertLevelValue);
        }
        if (_cursor.isNull(_cursorIndexOfAlertLevelLabel)) {
          _result.alertLevelLabel = null;
        } else {
          _result.alertLevelLabel = _cursor.getString(_cursorIndexOfAlertLevelLabel);
        }
        _result.workflowStatus = _cursor.getInt(_cursorIndexOfWorkflowStatus);
        if (_cursor.isNull(_cursorIndexOfItemData)) {
          _result.itemData = null;
        } else {
          _result.itemData = _cursor.getString(_cursorIndexOfItemData);
        }
        _result.itemDataStatus = _cursor.getInt(_cursorIndexOfItemDataStatus);
        if (_cursor.isNull(_cursorIndexOfItemDataComment)) {
          _result.itemDataComment = null;
        } else {
          _result.itemDataComment = _cursor.getString(_cursorIndexOfItemDataComment);
        }
        _result.formType = _cursor.getInt(_cursorIndexOfFormType);
        if (_cursor.isNull(_cursorIndexOfOrganizationalUnitStringExtract)) {
          _result.organizationalUnitStringExtract = null;
        } else {
          _result.organizationalUnitStringExtract = _cursor.getString(_cursorIndexOfOrganizationalUnitStringExtract);
        }
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _result.activityId = null;
        } else {
          _result.activityId = _cursor.getString(_cursorIndexOfActivityId);
        }
        if (_cursor.isNull(_cursorIndexOfParentActivityId)) {
          _result.parentActivityId = null;
        } else {
          _result.parentActivityId = _cursor.getString(_cursorIndexOfParentActivityId);
        }
        if (_cursor.isNull(_cursorIndexOfFormParentId)) {
          _result.formParentId = null;
        } else {
          _result.formParentId = _cursor.getString(_cursorIndexOfFormParentId);
        }
        if (_cursor.isNull(_cursorIndexOfMasterId)) {
          _result.masterId = null;
        } else {
          _result.masterId = _cursor.getString(_cursorIndexOfMasterId);
        }
        if (_cursor.isNull(_cursorIndexOfInternalData)) {
          _result.internalData = null;
        } else {
          _result.internalData = _cursor.getString(_cursorIndexOfInternalData);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FormHistorySummary> getSummariesByParent(String entitySchemaId, String entityInstanceId) {
    final String sql = "SELECT id, formId, userUPN,editedAt,stringExtract,activityId FROM VelsaTroHistoricalEditedData WHERE entitySchemaId = ? AND entityInstanceId = ? AND masterId IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 2);
    int _argIndex = 1;
    if (entitySchemaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, entitySchemaId);
    }
    _argIndex = 2;
    if (entityInstanceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, entityInstanceId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Unlike the full-record reads, columns are read by position, not by name. Positions 0 to 5
      // follow the SELECT list: id, formId, userUPN, editedAt, stringExtract, activityId. Any
      // change to that list needs the indices below changed to match.
      final List<FormHistorySummary> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FormHistorySummary _item;
        _item = new FormHistorySummary();
        if (_cursor.isNull(0)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(0);
        }
        if (_cursor.isNull(1)) {
          _item.formId = null;
        } else {
          _item.formId = _cursor.getString(1);
        }
        if (_cursor.isNull(2)) {
          _item.userUpn = null;
        } else {
          _item.userUpn = _cursor.getString(2);
        }
        final String _tmp;
        if (_cursor.isNull(3)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(3);
        }
        // editedAt goes through the same converter as in the full-record reads, so a summary and
        // its full record carry the same date.
        _item.editedAt = DateTimeTZConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(4)) {
          _item.stringExtract = null;
        } else {
          _item.stringExtract = _cursor.getString(4);
        }
        if (_cursor.isNull(5)) {
          _item.activityId = null;
        } else {
          _item.activityId = _cursor.getString(5);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
