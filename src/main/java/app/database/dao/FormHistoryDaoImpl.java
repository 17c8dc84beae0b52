package app.database.dao;

import android.database.Cursor;

import androidx.room.f0_2;

import app.formdata.FormEditRecord;
import model.FormHistorySummary;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.g_2;
import app.database.l_2;
import app.database.m_2;
import n0.b_2;
import n0.c_2;
import p0.k_2;

/**
 * Implements TagDao over the VelsaTroHistoricalEditedData table. Each query method binds its own
 * arguments and releases its statement and cursor in a finally block, so nothing leaks when
 * reading throws.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FormHistoryDaoImpl implements TagDao {
  private final f0_2 database;

  // Its d() holds the insert SQL and g() binds one FormEditRecord into it; insertAll passes whole
  // lists to it.
  private final g_2<FormEditRecord> insertionAdapter;
  // Its d() holds an unconditional delete; only clear() uses it.
  private final m_2 deleteStatement;

  public FormHistoryDaoImpl(final f0_2 database) {
    this.database = database;
    this.insertionAdapter = new g_2<FormEditRecord>(database) {
      @Override
      public String d() {
        // INSERT OR REPLACE makes SQLite drop any existing row whose unique key conflicts with the
        // new one, then insert the new one. The 23 columns here are bound by position in g().
        // Adding, removing or reordering a column means renumbering every index there to match.
        return "INSERT OR REPLACE INTO `VelsaTroHistoricalEditedData` (`id`,`eTag`,`formId`,`serializedBody`,`userUPN`,`editedAt`,`editedData`,`stringExtract`,`entitySchemaId`,`entityInstanceId`,`alertLevelValue`,`alertLevelLabel`,`workflowStatus`,`itemData`,`itemDataStatus`,`itemDataComment`,`formType`,`organizationalUnitStringExtract`,`activityId`,`parentActivityId`,`formParentId`,`masterId`,`internalData`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 23 in the column order of the SQL above. Nullable fields take the
      // f0 branch when null and K otherwise.
      @Override
      public void g(k_2 statement,
          final FormEditRecord entity) {
        // The record's recordId field is stored in the `id` column, so the names differ between
        // object and table.
        if (entity.recordId == null) {
          statement.f0(1);
        } else {
          statement.K(1, entity.recordId);
        }
        if (entity.eTag == null) {
          statement.f0(2);
        } else {
          statement.K(2, entity.eTag);
        }
        if (entity.formId == null) {
          statement.f0(3);
        } else {
          statement.K(3, entity.formId);
        }
        if (entity.serializedBody == null) {
          statement.f0(4);
        } else {
          statement.K(4, entity.serializedBody);
        }
        // Field userUpn maps to column `userUPN`. The read side looks the column up by that exact
        // spelling.
        if (entity.userUpn == null) {
          statement.f0(5);
        } else {
          statement.K(5, entity.userUpn);
        }
        // editedAt is stored as whatever string the converter returns. The null check is on the
        // converted value, not on the field itself.
        final String _tmp = DateTimeTZConverter.dateToTimestamp(entity.editedAt);
        if (_tmp == null) {
          statement.f0(6);
        } else {
          statement.K(6, _tmp);
        }
        if (entity.editedData == null) {
          statement.f0(7);
        } else {
          statement.K(7, entity.editedData);
        }
        if (entity.stringExtract == null) {
          statement.f0(8);
        } else {
          statement.K(8, entity.stringExtract);
        }
        if (entity.entitySchemaId == null) {
          statement.f0(9);
        } else {
          statement.K(9, entity.entitySchemaId);
        }
        if (entity.entityInstanceId == null) {
          statement.f0(10);
        } else {
          statement.K(10, entity.entityInstanceId);
        }
        if (entity.alertLevelValue == null) {
          statement.f0(11);
        } else {
          statement.K(11, entity.alertLevelValue);
        }
        if (entity.alertLevelLabel == null) {
          statement.f0(12);
        } else {
          statement.K(12, entity.alertLevelLabel);
        }
        // workflowStatus, itemDataStatus and formType (13, 15, 17) go through K0 with no null
        // branch. The read methods load the same three with getInt and no isNull check.
        statement.K0(13, entity.workflowStatus);
        if (entity.itemData == null) {
          statement.f0(14);
        } else {
          statement.K(14, entity.itemData);
        }
        statement.K0(15, entity.itemDataStatus);
        if (entity.itemDataComment == null) {
          statement.f0(16);
        } else {
          statement.K(16, entity.itemDataComment);
        }
        statement.K0(17, entity.formType);
        if (entity.organizationalUnitStringExtract == null) {
          statement.f0(18);
        } else {
          statement.K(18, entity.organizationalUnitStringExtract);
        }
        if (entity.activityId == null) {
          statement.f0(19);
        } else {
          statement.K(19, entity.activityId);
        }
        if (entity.parentActivityId == null) {
          statement.f0(20);
        } else {
          statement.K(20, entity.parentActivityId);
        }
        if (entity.formParentId == null) {
          statement.f0(21);
        } else {
          statement.K(21, entity.formParentId);
        }
        if (entity.masterId == null) {
          statement.f0(22);
        } else {
          statement.K(22, entity.masterId);
        }
        if (entity.internalData == null) {
          statement.f0(23);
        } else {
          statement.K(23, entity.internalData);
        }
      }
    };
    this.deleteStatement = new m_2(database) {
      @Override
      public String d() {
        // With no WHERE clause, every row of the table is removed. SQLite matches table names
        // without regard to case, so this lowercase name is the same table as in the insert.
        final String query = "DELETE FROM qcformhistoricalediteddata ";
        return query;
      }
    };
  }

  // No extra converter classes are listed. editedAt is converted by direct static calls to
  // DateTimeTZConverter instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void clear() {
    // database.d() runs before the statement is taken. The query methods follow the same order
    // with d() before the query runs.
    database.d();
    // The statement is taken outside the try and handed back through f(stmt) in the finally. It is
    // returned whether X() succeeds or throws.
    final k_2 stmt = deleteStatement.a();
    database.e();
    try {
      stmt.X();
      // C() is reached only when X() returns normally. The finally runs i() in both cases.
      database.C();
    } finally {
      database.i();
      deleteStatement.f(stmt);
    }
  }

  @Override
  public void insertAll(final List<FormEditRecord> tags) {
    database.d();
    database.e();
    try {
      insertionAdapter.h(tags);
      database.C();
    } finally {
      database.i();
    }
  }

  @Override
  public List<FormEditRecord> findByParentAndName(final String parentSchemaId,
      final String parentInstanceId) {
    // masterId IS NULL keeps only rows without a master. An `= ?` test never matches a row whose
    // column is NULL, so such rows are never returned here.
    final String sql = "SELECT * FROM qcformhistoricalediteddata WHERE entitySchemaId = ? AND entityInstanceId = ? AND masterId IS NULL";
    final l_2 _statement = l_2.c(sql, 2);
    int _argIndex = 1;
    if (parentSchemaId == null) {
      _statement.f0(_argIndex);
    } else {
      _statement.K(_argIndex, parentSchemaId);
    }
    _argIndex = 2;
    if (parentInstanceId == null) {
      _statement.f0(_argIndex);
    } else {
      _statement.K(_argIndex, parentInstanceId);
    }
    database.d();
    final Cursor _cursor = c_2.b(database, _statement, false, null);
    try {
      // SELECT * gives no fixed column order, so each index is looked up by name once before the
      // loop rather than per row.
      final int _cursorIndexOfId = b_2.e(_cursor, "id");
      final int _cursorIndexOfETag = b_2.e(_cursor, "eTag");
      final int _cursorIndexOfFormId = b_2.e(_cursor, "formId");
      final int _cursorIndexOfSerializedBody = b_2.e(_cursor, "serializedBody");
      final int _cursorIndexOfUserUpn = b_2.e(_cursor, "userUPN");
      final int _cursorIndexOfEditedAt = b_2.e(_cursor, "editedAt");
      final int _cursorIndexOfEditedData = b_2.e(_cursor, "editedData");
      final int _cursorIndexOfStringExtract = b_2.e(_cursor, "stringExtract");
      final int _cursorIndexOfEntitySchemaId = b_2.e(_cursor, "entitySchemaId");
      final int _cursorIndexOfEntityInstanceId = b_2.e(_cursor, "entityInstanceId");
      final int _cursorIndexOfAlertLevelValue = b_2.e(_cursor, "alertLevelValue");
      final int _cursorIndexOfAlertLevelLabel = b_2.e(_cursor, "alertLevelLabel");
      final int _cursorIndexOfWorkflowStatus = b_2.e(_cursor, "workflowStatus");
      final int _cursorIndexOfItemData = b_2.e(_cursor, "itemData");
      final int _cursorIndexOfItemDataStatus = b_2.e(_cursor, "itemDataStatus");
      final int _cursorIndexOfItemDataComment = b_2.e(_cursor, "itemDataComment");
      final int _cursorIndexOfFormType = b_2.e(_cursor, "formType");
      final int _cursorIndexOfOrganizationalUnitStringExtract = b_2.e(_cursor, "organizationalUnitStringExtract");
      final int _cursorIndexOfActivityId = b_2.e(_cursor, "activityId");
      final int _cursorIndexOfParentActivityId = b_2.e(_cursor, "parentActivityId");
      final int _cursorIndexOfFormParentId = b_2.e(_cursor, "formParentId");
      final int _cursorIndexOfMasterId = b_2.e(_cursor, "masterId");
      final int _cursorIndexOfInternalData = b_2.e(_cursor, "internalData");
      // getCount() only pre-sizes the list. Rows are still added one at a time as the cursor
      // advances.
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
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEditedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEditedAt);
        }
        // fromTimestamp is called even when the column is NULL, so it receives null in that case.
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
        // Read without an isNull check, matching the write side, which never has a null branch for
        // this column.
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
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released via f(), on both the normal and the
      // exception path.
      _cursor.close();
      _statement.f();
    }
  }

  @Override
  public FormEditRecord findById(final String id) {
    final String _sql = "SELECT * FROM qcformhistoricalediteddata WHERE id = ?";
    final l_2 _statement = l_2.c(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.f0(_argIndex);
    } else {
      _statement.K(_argIndex, id);
    }
    database.d();
    final Cursor _cursor = c_2.b(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.e(_cursor, "id");
      final int _cursorIndexOfETag = b_2.e(_cursor, "eTag");
      final int _cursorIndexOfFormId = b_2.e(_cursor, "formId");
      final int _cursorIndexOfSerializedBody = b_2.e(_cursor, "serializedBody");
      final int _cursorIndexOfUserUpn = b_2.e(_cursor, "userUPN");
      final int _cursorIndexOfEditedAt = b_2.e(_cursor, "editedAt");
      final int _cursorIndexOfEditedData = b_2.e(_cursor, "editedData");
      final int _cursorIndexOfStringExtract = b_2.e(_cursor, "stringExtract");
      final int _cursorIndexOfEntitySchemaId = b_2.e(_cursor, "entitySchemaId");
      final int _cursorIndexOfEntityInstanceId = b_2.e(_cursor, "entityInstanceId");
      final int _cursorIndexOfAlertLevelValue = b_2.e(_cursor, "alertLevelValue");
      final int _cursorIndexOfAlertLevelLabel = b_2.e(_cursor, "alertLevelLabel");
      final int _cursorIndexOfWorkflowStatus = b_2.e(_cursor, "workflowStatus");
      final int _cursorIndexOfItemData = b_2.e(_cursor, "itemData");
      final int _cursorIndexOfItemDataStatus = b_2.e(_cursor, "itemDataStatus");
      final int _cursorIndexOfItemDataComment = b_2.e(_cursor, "itemDataComment");
      final int _cursorIndexOfFormType = b_2.e(_cursor, "formType");
      final int _cursorIndexOfOrganizationalUnitStringExtract = b_2.e(_cursor, "organizationalUnitStringExtract");
      final int _cursorIndexOfActivityId = b_2.e(_cursor, "activityId");
      final int _cursorIndexOfParentActivityId = b_2.e(_cursor, "parentActivityId");
      final int _cursorIndexOfFormParentId = b_2.e(_cursor, "formParentId");
      final int _cursorIndexOfMasterId = b_2.e(_cursor, "masterId");
      final int _cursorIndexOfInternalData = b_2.e(_cursor, "internalData");
      final FormEditRecord _result;
      // moveToFirst() returns false on an empty result, which leads to the null return below.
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
      _statement.f();
    }
  }

  @Override
  public List<FormHistorySummary> getSummariesByParent(String entitySchemaId, String entityInstanceId) {
    // The select list order fixes the positional indices 0 to 5 used below. Reordering or
    // inserting a column here shifts every read.
    final String sql = "SELECT id, formId, userUPN,editedAt,stringExtract,activityId FROM qcformhistoricalediteddata WHERE entitySchemaId = ? AND entityInstanceId = ? AND masterId IS NULL";
    final l_2 _statement = l_2.c(sql, 2);
    int _argIndex = 1;
    if (entitySchemaId == null) {
      _statement.f0(_argIndex);
    } else {
      _statement.K(_argIndex, entitySchemaId);
    }
    _argIndex = 2;
    if (entityInstanceId == null) {
      _statement.f0(_argIndex);
    } else {
      _statement.K(_argIndex, entityInstanceId);
    }
    database.d();
    final Cursor _cursor = c_2.b(database, _statement, false, null);
    try {
      final List<FormHistorySummary> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FormHistorySummary _item;
        _item = new FormHistorySummary();
        // Columns are read by position, not by name. Index 0 is id, 1 formId, 2 userUPN, 3
        // editedAt, 4 stringExtract and 5 activityId.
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
        // A NULL editedAt reaches the converter as null, the same as in the full-record reads.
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
      _statement.f();
    }
  }
}
