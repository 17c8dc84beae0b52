/*
 * Reads and writes EditedForm rows of the VelsaTroEditedData table through Room's runtime classes.
 * The constructor builds an INSERT OR REPLACE adapter, an UPDATE adapter keyed on id, and two
 * cached DELETE statements. Each write method wraps its statement in beginTransaction,
 * setTransactionSuccessful and endTransaction, so an exception rolls back the whole batch. Reads
 * acquire a RoomSQLiteQuery, bind arguments and copy cursor columns into EditedForm,
 * ConnectionItem or TransferStateCount objects, then close the cursor and release the query.
 * observeByKey instead hands its query to the invalidation tracker, which re-runs it when the
 * table changes.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;

import app.formdata.EditedForm;
import items.ConnectionItem;
import app.summary.TransferStateCount;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-style data access for the VelsaTroEditedData table. The statement text and bind positions in
 * each method must stay in step with that table's columns.
 */
public final class FormEditedDataDaoImpl implements RecordDao {
  /**
   * The Room database that every method runs against. The adapters and shared statements below are
   * all tied to it in the constructor, and it owns the transaction that each write opens and ends.
   */
  private final RoomDatabase database;

  /**
   * Writes whole EditedForm objects with INSERT OR REPLACE and is used by insert, insertAll and
   * replaceAll. Room's insertion adapter keeps one compiled statement and rebinds all 32
   * parameters for each form it is given.
   */
  private final EntityInsertionAdapter<EditedForm> insertAdapter;

  /**
   * Overwrites every column of the row whose id equals the form's editedFormId and is used by
   * deleteAll and updateAll. Its bind fills 33 parameters, and the last one is the WHERE key.
   */
  private final EntityDeletionOrUpdateAdapter<EditedForm> updateAdapter;

  /**
   * Cached statement with no parameters that empties the table; only clear acquires it.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Cached statement with one parameter, the formId, used by deleteById. Because the statement is
   * shared, every use must be bracketed by acquire and release so the statement returns for the
   * next caller.
   */
  private final SharedSQLiteStatement deleteByFormStatement;

  /**
   * Only builds the two entity adapters and the two shared statements. Room compiles each SQL
   * string on the first acquire, not here, so constructing the DAO runs nothing against the table.
   */
  public FormEditedDataDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<EditedForm>(__db) {
      @Override
      public String createQuery() {
        // Lists 32 columns and 32 placeholders, and bind fills them in exactly this order. When a
        // new row clashes with a stored one on a unique or primary key, SQLite's REPLACE deletes
        // the stored row and inserts the new one. A conflicting form therefore overwrites what was
        // there instead of raising an error.
        return "INSERT OR REPLACE INTO `VelsaTroEditedData` (`id`,`formId`,`name`,`description`,`formType`,`serializedBody`,`templateBodies`,`qclibVersion`,`appVersion`,`folderPath`,`entitySchemaId`,`stringExtract`,`userUPN`,`attachmentCorrelationId`,`editedAt`,`editedData`,`attachmentData`,`script`,`instanceId`,`dataState`,`transferState`,`itemData`,`itemDataStatus`,`activityId`,`parentActivityId`,`formParentId`,`stringExtractOriginal`,`bindingData`,`usedLanguage`,`qcScriptObj`,`masterId`,`internalData`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EditedForm value) {
        // Each reference field is tested for null first, because Android's bindString rejects a
        // null value. A null field therefore stores SQL NULL.
        if (value.editedFormId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.editedFormId);
        }
        if (value.formId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.formId);
        }
        if (value.formName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.formName);
        }
        if (value.formDescription == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.formDescription);
        }
        // formType is bound with bindLong and has no null branch, so this adapter never writes
        // NULL into that column. The same holds for qclibVersion, appVersion, dataState,
        // transferState and itemDataStatus.
        stmt.bindLong(5, value.formType);
        if (value.serializedBody == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.serializedBody);
        }
        if (value.templateBodies == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.templateBodies);
        }
        stmt.bindLong(8, value.qcLibVersion);
        stmt.bindLong(9, value.appVersion);
        if (value.folderPath == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.folderPath);
        }
        if (value.entitySchemaId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.entitySchemaId);
        }
        if (value.stringExtract == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.stringExtract);
        }
        if (value.userUpn == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.userUpn);
        }
        if (value.attachmentCorrelationId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.attachmentCorrelationId);
        }
        // editedAt is turned into a String by DateTimeTZConverter.dateToTimestamp and stored as
        // text, and a null result stores NULL. The readers below turn it back with fromTimestamp,
        // so the two conversions have to stay matched.
        final String _tmp = DateTimeTZConverter.dateToTimestamp(value.editedAt);
        if (_tmp == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp);
        }
        if (value.editedData == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.editedData);
        }
        if (value.attachmentData == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.attachmentData);
        }
        if (value.script == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.script);
        }
        if (value.instanceId == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.instanceId);
        }
        // dataState and transferState are the columns the queries below filter on, such as
        // dataState = 1 AND transferState = 0 in deleteById and findByNameAndType. The values
        // stored here decide which rows those methods see.
        stmt.bindLong(20, value.dataState);
        stmt.bindLong(21, value.transferState);
        if (value.itemData == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.itemData);
        }
        stmt.bindLong(23, value.itemDataStatus);
        if (value.activityId == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.activityId);
        }
        if (value.parentActivityId == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.parentActivityId);
        }
        // parentFormId is written to the column named formParentId.
        if (value.parentFormId == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.parentFormId);
        }
        if (value.stringExtractOriginal == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.stringExtractOriginal);
        }
        if (value.bindingData == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.bindingData);
        }
        if (value.usedLanguage == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.usedLanguage);
        }
        if (value.qcScriptObject == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.qcScriptObject);
        }
        if (value.masterId == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.masterId);
        }
        // Position 32 is the last placeholder of the INSERT. A 33rd bind here would throw, because
        // Android rejects a bind index beyond the statement's parameter count.
        if (value.internalData == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.internalData);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<EditedForm>(__db) {
      @Override
      public String createQuery() {
        // Sets all 32 columns, including id, from the form, then finds the row through a 33rd
        // placeholder on id. OR ABORT makes a constraint violation abort this statement with an
        // error, and the callers let that error escape so their transaction rolls back.
        return "UPDATE OR ABORT `VelsaTroEditedData` SET `id` = ?,`formId` = ?,`name` = ?,`description` = ?,`formType` = ?,`serializedBody` = ?,`templateBodies` = ?,`qclibVersion` = ?,`appVersion` = ?,`folderPath` = ?,`entitySchemaId` = ?,`stringExtract` = ?,`userUPN` = ?,`attachmentCorrelationId` = ?,`editedAt` = ?,`editedData` = ?,`attachmentData` = ?,`script` = ?,`instanceId` = ?,`dataState` = ?,`transferState` = ?,`itemData` = ?,`itemDataStatus` = ?,`activityId` = ?,`parentActivityId` = ?,`formParentId` = ?,`stringExtractOriginal` = ?,`bindingData` = ?,`usedLanguage` = ?,`qcScriptObj` = ?,`masterId` = ?,`internalData` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EditedForm value) {
        if (value.editedFormId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.editedFormId);
        }
        if (value.formId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.formId);
        }
        if (value.formName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.formName);
        }
        if (value.formDescription == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.formDescription);
        }
        stmt.bindLong(5, value.formType);
        if (value.serializedBody == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.serializedBody);
        }
        if (value.templateBodies == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.templateBodies);
        }
        stmt.bindLong(8, value.qcLibVersion);
        stmt.bindLong(9, value.appVersion);
        if (value.folderPath == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.folderPath);
        }
        if (value.entitySchemaId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.entitySchemaId);
        }
        if (value.stringExtract == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.stringExtract);
        }
        if (value.userUpn == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.userUpn);
        }
        if (value.attachmentCorrelationId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.attachmentCorrelationId);
        }
        final String _tmp = DateTimeTZConverter.dateToTimestamp(value.editedAt);
        if (_tmp == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp);
        }
        if (value.editedData == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.editedData);
        }
        if (value.attachmentData == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.attachmentData);
        }
        if (value.script == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.script);
        }
        if (value.instanceId == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.instanceId);
        }
        stmt.bindLong(20, value.dataState);
        stmt.bindLong(21, value.transferState);
        if (value.itemData == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.itemData);
        }
        stmt.bindLong(23, value.itemDataStatus);
        if (value.activityId == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.activityId);
        }
        if (value.parentActivityId == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.parentActivityId);
        }
        if (value.parentFormId == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.parentFormId);
        }
        if (value.stringExtractOriginal == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.stringExtractOriginal);
        }
        if (value.bindingData == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.bindingData);
        }
        if (value.usedLanguage == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.usedLanguage);
        }
        if (value.qcScriptObject == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.qcScriptObject);
        }
        if (value.masterId == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.masterId);
        }
        if (value.internalData == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.internalData);
        }
        // Position 33 fills WHERE `id` = ? from editedFormId again, and SET id gets the same
        // value, so the key never changes. If editedFormId is null the condition becomes id =
        // NULL, which SQL never treats as true, so no row is updated.
        if (value.editedFormId == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.editedFormId);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row whatever its user, state or masterId.
        final String _query = "DELETE FROM VelsaTroEditedData";
        return _query;
      }
    };
    this.deleteByFormStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only the rows for the given formId whose dataState is 1 and transferState is 0;
        // rows of that form in any other state stay. The parentheses around the placeholder only
        // group, and a NULL formId matches nothing because formId = NULL is never true.
        final String _query = "DELETE FROM VelsaTroEditedData WHERE formId = (?) AND dataState = 1 AND transferState = 0";
        return _query;
      }
    };
  }

  /**
   * Returns the shared immutable empty list from Collections, so calling add on it throws
   * UnsupportedOperationException. It reads no field and touches no database.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }

  /**
   * Empties the table in one transaction using the cached deleteAllStatement.
   */
  @Override
  public void clear() {
    // Room's check that this blocking call is not made inside a suspending transaction; it throws
    // before any statement runs.
    database.assertNotSuspendingTransaction();
    // Takes the cached DELETE and compiles it on first use. While one caller holds it, another
    // caller that acquires gets a fresh statement instead of sharing this one.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    // database.setTransactionSuccessful() is reached only when _stmt.executeUpdateDelete() returns normally. If X() throws, control goes
    // straight to the finally block.
    try {
      // executeUpdateDelete returns the number of rows removed, but the value is dropped, so this
      // method gives callers no row count.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      // This runs on every path. The statement goes back to deleteAllStatement only after
      // database.endTransaction(), and the same order is used in deleteById.
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<EditedForm> editedForms) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The adapter inserts the forms one by one in list order. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the earlier inserts of
      // this call. An empty list commits a transaction that changed nothing.
      insertAdapter.insert(editedForms);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<EditedForm> editedForms) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple rebinds all 33 parameters for each form and runs the update once per form.
      // Any exception skips the commit and rolls back the whole list.
      updateAdapter.handleMultiple(editedForms);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<ConnectionItem>> observeByKey(String userName) {
    // Keeps rows whose userUPN equals the argument under NOCASE, whose dataState is not 3 and
    // whose masterId is NULL. NOCASE folds ASCII letters only, so 'Ann' matches 'ANN'. A NULL
    // argument matches nothing because userUPN = NULL is never true.
    final String _sql = "SELECT id, formId, name, editedAt, transferState, dataState, stringExtract, formType FROM VelsaTroEditedData WHERE userUPN=? COLLATE NOCASE AND dataState<>3 AND masterId IS NULL";
    // The second argument is the number of bind slots. This pooled query is kept for the
    // LiveData's whole life rather than released after one read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    // false means each run is not wrapped in a transaction, and the String array names the table
    // whose changes trigger a re-run. The Callable runs on Room's query executor, not on the
    // thread that called observeByKey.
    return database.getInvalidationTracker().createLiveData(new String[] {"VelsaTroEditedData"}, false, new Callable<List<ConnectionItem>>() {
      @Override
      public List<ConnectionItem> call() {
        // Runs the bound query. false turns off the cursor copy Room can make, and null passes no
        // cancellation signal; the cursor is closed in finally even if mapping throws.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // getCount gives the row total up front, so the list is sized once. With no rows the
          // loop is skipped and an empty list is returned, never null.
          final List<ConnectionItem> _result = new ArrayList<ConnectionItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ConnectionItem _item;
            _item = new ConnectionItem();
            // Columns are read by position, so indexes 0 to 7 must follow the SELECT order: id,
            // formId, name, editedAt, transferState, dataState, stringExtract, formType.
            // Reordering that list without renumbering here would put values into the wrong
            // fields.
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
              _item.name = null;
            } else {
              _item.name = _cursor.getString(2);
            }
            final String _tmp;
            if (_cursor.isNull(3)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(3);
            }
            // editedAt comes back as its stored String and is turned back by
            // DateTimeTZConverter.fromTimestamp; a NULL column passes null to the converter.
            _item.editedAt = DateTimeTZConverter.fromTimestamp(_tmp);
            _item.transferState = _cursor.getInt(4);
            _item.dataState = _cursor.getInt(5);
            if (_cursor.isNull(6)) {
              _item.stringExtract = null;
            } else {
              _item.stringExtract = _cursor.getString(6);
            }
            _item.formType = _cursor.getInt(7);
            _result.add(_item);
          }
          // The list is returned before finally closes the cursor. The values are already copied
          // into new objects, so closing the cursor does not affect them.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query cannot be released after each run because the LiveData keeps re-running
      // it. It goes back to Room's pool only when this Callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<TransferStateCount> getSummaries() {
    // Each distinct transferState gives one row with its count. For stored states 0, 0 and 2 the
    // result holds (0, 2) and (2, 1), and an empty table gives an empty list. There is no ORDER
    // BY, so the order of the groups is not fixed.
    final String _sql = "SELECT transferState, COUNT(*) as totalCount FROM VelsaTroEditedData GROUP BY transferState";
    // No bind slots are needed because the query has no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<TransferStateCount> _result = new ArrayList<TransferStateCount>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TransferStateCount _item;
        _item = new TransferStateCount();
        _item.transferState = _cursor.getInt(0);
        _item.totalCount = _cursor.getInt(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query both sit in finally, so a failure while mapping
      // still returns the query to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteById(String formId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByFormStatement.acquire();
    // The value is bound before the transaction starts. Rebinding index 1 on each call replaces
    // whatever the previous caller left on the shared statement.
    int _argIndex = 1;
    if (formId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, formId);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByFormStatement.release(_stmt);
    }
  }

  @Override
  public void replaceAll(List<EditedForm> editedForms) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(editedForms);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public EditedForm findByNameAndType(String selectedForm, String activityId) {
    final String _sql = "SELECT * FROM VelsaTroEditedData WHERE formId = ? AND activityId = ? AND dataState = 1 AND transferState = 0";
    // Two bind slots are filled in placeholder order: slot 1 is selectedForm for formId and slot 2
    // is activityId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (selectedForm == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, selectedForm);
    }
    _argIndex = 2;
    if (activityId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // SELECT * gives no fixed column order, so each index is looked up by name once for the
      // query. getColumnIndexOrThrow throws when a column is absent, which is how a table lacking
      // any of these 32 columns shows up.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFormDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfFormType = CursorUtil.getColumnIndexOrThrow(_cursor, "formType");
      final int _cursorIndexOfSerializedBody = CursorUtil.getColumnIndexOrThrow(_cursor, "serializedBody");
      final int _cursorIndexOfTemplateBodies = CursorUtil.getColumnIndexOrThrow(_cursor, "templateBodies");
      final int _cursorIndexOfQcLibVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "qclibVersion");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
      final int _cursorIndexOfEntitySchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySchemaId");
      final int _cursorIndexOfStringExtract = CursorUtil.getColumnIndexOrThrow(_cursor, "stringExtract");
      final int _cursorIndexOfUserUpn = CursorUtil.getColumnIndexOrThrow(_cursor, "userUPN");
      final int _cursorIndexOfAttachmentCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentCorrelationId");
      final int _cursorIndexOfEditedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "editedAt");
      final int _cursorIndexOfEditedData = CursorUtil.getColumnIndexOrThrow(_cursor, "editedData");
      final int _cursorIndexOfAttachmentData = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentData");
      final int _cursorIndexOfScript = CursorUtil.getColumnIndexOrThrow(_cursor, "script");
      final int _cursorIndexOfInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "instanceId");
      final int _cursorIndexOfDataState = CursorUtil.getColumnIndexOrThrow(_cursor, "dataState");
      final int _cursorIndexOfTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "transferState");
      final int _cursorIndexOfItemData = CursorUtil.getColumnIndexOrThrow(_cursor, "itemData");
      final int _cursorIndexOfItemDataStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "itemDataStatus");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfParentActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentActivityId");
      final int _cursorIndexOfParentFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formParentId");
      final int _cursorIndexOfStringExtractOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "stringExtractOriginal");
      final int _cursorIndexOfBindingData = CursorUtil.getColumnIndexOrThrow(_cursor, "bindingData");
      final int _cursorIndexOfUsedLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "usedLanguage");
      final int _cursorIndexOfQcScriptObject = CursorUtil.getColumnIndexOrThrow(_cursor, "qcScriptObj");
      final int _cursorIndexOfMasterId = CursorUtil.getColumnIndexOrThrow(_cursor, "masterId");
      final int _cursorIndexOfInternalData = CursorUtil.getColumnIndexOrThrow(_cursor, "internalData");
      final EditedForm _result;
      // moveToFirst is false on an empty cursor. Otherwise only the first row is copied and any
      // later rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new EditedForm();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.editedFormId = null;
        } else {
          _result.editedFormId = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _result.formId = null;
        } else {
          _result.formId = _cursor.getString(_cursorIndexOfFormId);
        }
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _result.formName = null;
        } else {
          _result.formName = _cursor.getString(_cursorIndexOfFormName);
        }
        if (_cursor.isNull(_cursorIndexOfFormDescription)) {
          _result.formDescription = null;
        } else {
          _result.formDescription = _cursor.getString(_cursorIndexOfFormDescription);
        }
        // Integer columns are read straight with getInt and have no null branch, unlike the String
        // columns.
        _result.formType = _cursor.getInt(_cursorIndexOfFormType);
        if (_cursor.isNull(_cursorIndexOfSerializedBody)) {
          _result.serializedBody = null;
        } else {
          _result.serializedBody = _cursor.getString(_cursorIndexOfSerializedBody);
        }
        if (_cursor.isNull(_cursorIndexOfTemplateBodies)) {
          _result.templateBodies = null;
        } else {
          _result.templateBodies = _cursor.getString(_cursorIndexOfTemplateBodies);
        }
        _result.qcLibVersion = _cursor.getInt(_cursorIndexOfQcLibVersion);
        _result.appVersion = _cursor.getInt(_cursorIndexOfAppVersion);
        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
          _result.folderPath = null;
        } else {
          _result.folderPath = _cursor.getString(_cursorIndexOfFolderPath);
        }
        if (_cursor.isNull(_cursorIndexOfEntitySchemaId)) {
          _result.entitySchemaId = null;
        } else {
          _result.entitySchemaId = _cursor.getString(_cursorIndexOfEntitySchemaId);
        }
        if (_cursor.isNull(_cursorIndexOfStringExtract)) {
          _result.stringExtract = null;
        } else {
          _result.stringExtract = _cursor.getString(_cursorIndexOfStringExtract);
        }
        if (_cursor.isNull(_cursorIndexOfUserUpn)) {
          _result.userUpn = null;
        } else {
          _result.userUpn = _cursor.getString(_cursorIndexOfUserUpn);
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentCorrelationId)) {
          _result.attachmentCorrelationId = null;
        } else {
          _result.attachmentCorrelationId = _cursor.getString(_cursorIndexOfAttachmentCorrelationId);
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
        if (_cursor.isNull(_cursorIndexOfAttachmentData)) {
          _result.attachmentData = null;
        } else {
          _result.attachmentData = _cursor.getString(_cursorIndexOfAttachmentData);
        }
        if (_cursor.isNull(_cursorIndexOfScript)) {
          _result.script = null;
        } else {
          _result.script = _cursor.getString(_cursorIndexOfScript);
        }
        if (_cursor.isNull(_cursorIndexOfInstanceId)) {
          _result.instanceId = null;
        } else {
          _result.instanceId = _cursor.getString(_cursorIndexOfInstanceId);
        }
        _result.dataState = _cursor.getInt(_cursorIndexOfDataState);
        _result.transferState = _cursor.getInt(_cursorIndexOfTransferState);
        if (_cursor.isNull(_cursorIndexOfItemData)) {
          _result.itemData = null;
        } else {
          _result.itemData = _cursor.getString(_cursorIndexOfItemData);
        }
        _result.itemDataStatus = _cursor.getInt(_cursorIndexOfItemDataStatus);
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
        if (_cursor.isNull(_cursorIndexOfParentFormId)) {
          _result.parentFormId = null;
        } else {
          _result.parentFormId = _cursor.getString(_cursorIndexOfParentFormId);
        }
        if (_cursor.isNull(_cursorIndexOfStringExtractOriginal)) {
          _result.stringExtractOriginal = null;
        } else {
          _result.stringExtractOriginal = _cursor.getString(_cursorIndexOfStringExtractOriginal);
        }
        if (_cursor.isNull(_cursorIndexOfBindingData)) {
          _result.bindingData = null;
        } else {
          _result.bindingData = _cursor.getString(_cursorIndexOfBindingData);
        }
        if (_cursor.isNull(_cursorIndexOfUsedLanguage)) {
          _result.usedLanguage = null;
        } else {
          _result.usedLanguage = _cursor.getString(_cursorIndexOfUsedLanguage);
        }
        if (_cursor.isNull(_cursorIndexOfQcScriptObject)) {
          _result.qcScriptObject = null;
        } else {
          _result.qcScriptObject = _cursor.getString(_cursorIndexOfQcScriptObject);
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
        // No matching row gives null, not an empty EditedForm, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      // Closing and releasing happen in finally, so an exception during mapping still frees the
      // cursor and returns the query to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(EditedForm stats) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(stats);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<EditedForm> getAll() {
    // editedAt holds the String from DateTimeTZConverter, so the sort compares those stored
    // values. Rows with a NULL editedAt come first, because SQLite sorts NULL before every other
    // value in ascending order.
    final String _sql = "SELECT * FROM VelsaTroEditedData WHERE transferState = 1 OR transferState = 3 OR transferState = 2 order by editedAt";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // The indexes are resolved by name once before the loop and reused for every row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFormDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfFormType = CursorUtil.getColumnIndexOrThrow(_cursor, "formType");
      final int _cursorIndexOfSerializedBody = CursorUtil.getColumnIndexOrThrow(_cursor, "serializedBody");
      final int _cursorIndexOfTemplateBodies = CursorUtil.getColumnIndexOrThrow(_cursor, "templateBodies");
      final int _cursorIndexOfQcLibVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "qclibVersion");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
      final int _cursorIndexOfEntitySchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySchemaId");
      final int _cursorIndexOfStringExtract = CursorUtil.getColumnIndexOrThrow(_cursor, "stringExtract");
      final int _cursorIndexOfUserUpn = CursorUtil.getColumnIndexOrThrow(_cursor, "userUPN");
      final int _cursorIndexOfAttachmentCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentCorrelationId");
      final int _cursorIndexOfEditedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "editedAt");
      final int _cursorIndexOfEditedData = CursorUtil.getColumnIndexOrThrow(_cursor, "editedData");
      final int _cursorIndexOfAttachmentData = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentData");
      final int _cursorIndexOfScript = CursorUtil.getColumnIndexOrThrow(_cursor, "script");
      final int _cursorIndexOfInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "instanceId");
      final int _cursorIndexOfDataState = CursorUtil.getColumnIndexOrThrow(_cursor, "dataState");
      final int _cursorIndexOfTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "transferState");
      final int _cursorIndexOfItemData = CursorUtil.getColumnIndexOrThrow(_cursor, "itemData");
      final int _cursorIndexOfItemDataStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "itemDataStatus");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfParentActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentActivityId");
      final int _cursorIndexOfParentFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formParentId");
      final int _cursorIndexOfStringExtractOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "stringExtractOriginal");
      final int _cursorIndexOfBindingData = CursorUtil.getColumnIndexOrThrow(_cursor, "bindingData");
      final int _cursorIndexOfUsedLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "usedLanguage");
      final int _cursorIndexOfQcScriptObject = CursorUtil.getColumnIndexOrThrow(_cursor, "qcScriptObj");
      final int _cursorIndexOfMasterId = CursorUtil.getColumnIndexOrThrow(_cursor, "masterId");
      final int _cursorIndexOfInternalData = CursorUtil.getColumnIndexOrThrow(_cursor, "internalData");
      // Sized to the cursor's row count. Each pass of the loop builds a new EditedForm, so no
      // object is shared between rows.
      final List<EditedForm> _result = new ArrayList<EditedForm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EditedForm _item;
        _item = new EditedForm();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.editedFormId = null;
        } else {
          _item.editedFormId = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _item.formId = null;
        } else {
          _item.formId = _cursor.getString(_cursorIndexOfFormId);
        }
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _item.formName = null;
        } else {
          _item.formName = _cursor.getString(_cursorIndexOfFormName);
        }
        if (_cursor.isNull(_cursorIndexOfFormDescription)) {
          _item.formDescription = null;
        } else {
          _item.formDescription = _cursor.getString(_cursorIndexOfFormDescription);
        }
        _item.formType = _cursor.getInt(_cursorIndexOfFormType);
        if (_cursor.isNull(_cursorIndexOfSerializedBody)) {
          _item.serializedBody = null;
        } else {
          _item.serializedBody = _cursor.getString(_cursorIndexOfSerializedBody);
        }
        if (_cursor.isNull(_cursorIndexOfTemplateBodies)) {
          _item.templateBodies = null;
        } else {
          _item.templateBodies = _cursor.getString(_cursorIndexOfTemplateBodies);
        }
        _item.qcLibVersion = _cursor.getInt(_cursorIndexOfQcLibVersion);
        _item.appVersion = _cursor.getInt(_cursorIndexOfAppVersion);
        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
          _item.folderPath = null;
        } else {
          _item.folderPath = _cursor.getString(_cursorIndexOfFolderPath);
        }
        if (_cursor.isNull(_cursorIndexOfEntitySchemaId)) {
          _item.entitySchemaId = null;
        } else {
          _item.entitySchemaId = _cursor.getString(_cursorIndexOfEntitySchemaId);
        }
        if (_cursor.isNull(_cursorIndexOfStringExtract)) {
          _item.stringExtract = null;
        } else {
          _item.stringExtract = _cursor.getString(_cursorIndexOfStringExtract);
        }
        if (_cursor.isNull(_cursorIndexOfUserUpn)) {
          _item.userUpn = null;
        } else {
          _item.userUpn = _cursor.getString(_cursorIndexOfUserUpn);
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentCorrelationId)) {
          _item.attachmentCorrelationId = null;
        } else {
          _item.attachmentCorrelationId = _cursor.getString(_cursorIndexOfAttachmentCorrelationId);
        }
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
        if (_cursor.isNull(_cursorIndexOfAttachmentData)) {
          _item.attachmentData = null;
        } else {
          _item.attachmentData = _cursor.getString(_cursorIndexOfAttachmentData);
        }
        if (_cursor.isNull(_cursorIndexOfScript)) {
          _item.script = null;
        } else {
          _item.script = _cursor.getString(_cursorIndexOfScript);
        }
        if (_cursor.isNull(_cursorIndexOfInstanceId)) {
          _item.instanceId = null;
        } else {
          _item.instanceId = _cursor.getString(_cursorIndexOfInstanceId);
        }
        _item.dataState = _cursor.getInt(_cursorIndexOfDataState);
        _item.transferState = _cursor.getInt(_cursorIndexOfTransferState);
        if (_cursor.isNull(_cursorIndexOfItemData)) {
          _item.itemData = null;
        } else {
          _item.itemData = _cursor.getString(_cursorIndexOfItemData);
        }
        _item.itemDataStatus = _cursor.getInt(_cursorIndexOfItemDataStatus);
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
        if (_cursor.isNull(_cursorIndexOfParentFormId)) {
          _item.parentFormId = null;
        } else {
          _item.parentFormId = _cursor.getString(_cursorIndexOfParentFormId);
        }
        if (_cursor.isNull(_cursorIndexOfStringExtractOriginal)) {
          _item.stringExtractOriginal = null;
        } else {
          _item.stringExtractOriginal = _cursor.getString(_cursorIndexOfStringExtractOriginal);
        }
        if (_cursor.isNull(_cursorIndexOfBindingData)) {
          _item.bindingData = null;
        } else {
          _item.bindingData = _cursor.getString(_cursorIndexOfBindingData);
        }
        if (_cursor.isNull(_cursorIndexOfUsedLanguage)) {
          _item.usedLanguage = null;
        } else {
          _item.usedLanguage = _cursor.getString(_cursorIndexOfUsedLanguage);
        }
        if (_cursor.isNull(_cursorIndexOfQcScriptObject)) {
          _item.qcScriptObject = null;
        } else {
          _item.qcScriptObject = _cursor.getString(_cursorIndexOfQcScriptObject);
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
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ConnectionItem> getSummariesByKey(String userName) {
    final String _sql = "SELECT id, formId, name, editedAt, transferState, dataState, stringExtract, formType FROM VelsaTroEditedData WHERE transferState = 4 AND masterId IS NULL AND userUPN=? COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<ConnectionItem> _result = new ArrayList<ConnectionItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConnectionItem _item;
        _item = new ConnectionItem();
        // Positions 0 to 7 follow the SELECT list, in the same order observeByKey reads.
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
          _item.name = null;
        } else {
          _item.name = _cursor.getString(2);
        }
        final String _tmp;
        if (_cursor.isNull(3)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(3);
        }
        _item.editedAt = DateTimeTZConverter.fromTimestamp(_tmp);
        _item.transferState = _cursor.getInt(4);
        _item.dataState = _cursor.getInt(5);
        if (_cursor.isNull(6)) {
          _item.stringExtract = null;
        } else {
          _item.stringExtract = _cursor.getString(6);
        }
        _item.formType = _cursor.getInt(7);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByIds(List<String> ids) {
    database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The number of placeholders depends on the list size, so the SQL is built on each call. For
    // ids ["a", "b", null] it reads DELETE FROM VelsaTroEditedData WHERE id IN (?,?,?).
    _stringBuilder.append("DELETE FROM VelsaTroEditedData WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on every call because its text changes with the list size, so no
    // shared statement fits.
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    // Binds in list order starting at 1. With the list above, slot 1 is "a", slot 2 is "b" and
    // slot 3 is NULL. The NULL slot matches no row, because a NULL in an IN list is never equal to
    // anything.
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding is finished before the transaction opens, so only the delete and its commit run
    // inside it.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public EditedForm findById(String selectedForm) {
    final String _sql = "SELECT * FROM VelsaTroEditedData WHERE id = ?";
    // One bind slot for the id; the pooled query is released in finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (selectedForm == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, selectedForm);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFormDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfFormType = CursorUtil.getColumnIndexOrThrow(_cursor, "formType");
      final int _cursorIndexOfSerializedBody = CursorUtil.getColumnIndexOrThrow(_cursor, "serializedBody");
      final int _cursorIndexOfTemplateBodies = CursorUtil.getColumnIndexOrThrow(_cursor, "templateBodies");
      final int _cursorIndexOfQcLibVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "qclibVersion");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
      final int _cursorIndexOfEntitySchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySchemaId");
      final int _cursorIndexOfStringExtract = CursorUtil.getColumnIndexOrThrow(_cursor, "stringExtract");
      final int _cursorIndexOfUserUpn = CursorUtil.getColumnIndexOrThrow(_cursor, "userUPN");
      final int _cursorIndexOfAttachmentCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentCorrelationId");
      final int _cursorIndexOfEditedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "editedAt");
      final int _cursorIndexOfEditedData = CursorUtil.getColumnIndexOrThrow(_cursor, "editedData");
      final int _cursorIndexOfAttachmentData = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentData");
      final int _cursorIndexOfScript = CursorUtil.getColumnIndexOrThrow(_cursor, "script");
      final int _cursorIndexOfInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "instanceId");
      final int _cursorIndexOfDataState = CursorUtil.getColumnIndexOrThrow(_cursor, "dataState");
      final int _cursorIndexOfTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "transferState");
      final int _cursorIndexOfItemData = CursorUtil.getColumnIndexOrThrow(_cursor, "itemData");
      final int _cursorIndexOfItemDataStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "itemDataStatus");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfParentActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentActivityId");
      final int _cursorIndexOfParentFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formParentId");
      final int _cursorIndexOfStringExtractOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "stringExtractOriginal");
      final int _cursorIndexOfBindingData = CursorUtil.getColumnIndexOrThrow(_cursor, "bindingData");
      final int _cursorIndexOfUsedLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "usedLanguage");
      final int _cursorIndexOfQcScriptObject = CursorUtil.getColumnIndexOrThrow(_cursor, "qcScriptObj");
      final int _cursorIndexOfMasterId = CursorUtil.getColumnIndexOrThrow(_cursor, "masterId");
      final int _cursorIndexOfInternalData = CursorUtil.getColumnIndexOrThrow(_cursor, "internalData");
      final EditedForm _result;
      // Only the first row is read. If several rows share the id, the rest are ignored.
      if (_cursor.moveToFirst()) {
        _result = new EditedForm();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.editedFormId = null;
        } else {
          _result.editedFormId = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _result.formId = null;
        } else {
          _result.formId = _cursor.getString(_cursorIndexOfFormId);
        }
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _result.formName = null;
        } else {
          _result.formName = _cursor.getString(_cursorIndexOfFormName);
        }
        if (_cursor.isNull(_cursorIndexOfFormDescription)) {
          _result.formDescription = null;
        } else {
          _result.formDescription = _cursor.getString(_cursorIndexOfFormDescription);
        }
        _result.formType = _cursor.getInt(_cursorIndexOfFormType);
        if (_cursor.isNull(_cursorIndexOfSerializedBody)) {
          _result.serializedBody = null;
        } else {
          _result.serializedBody = _cursor.getString(_cursorIndexOfSerializedBody);
        }
        if (_cursor.isNull(_cursorIndexOfTemplateBodies)) {
          _result.templateBodies = null;
        } else {
          _result.templateBodies = _cursor.getString(_cursorIndexOfTemplateBodies);
        }
        _result.qcLibVersion = _cursor.getInt(_cursorIndexOfQcLibVersion);
        _result.appVersion = _cursor.getInt(_cursorIndexOfAppVersion);
        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
          _result.folderPath = null;
        } else {
          _result.folderPath = _cursor.getString(_cursorIndexOfFolderPath);
        }
        if (_cursor.isNull(_cursorIndexOfEntitySchemaId)) {
          _result.entitySchemaId = null;
        } else {
          _result.entitySchemaId = _cursor.getString(_cursorIndexOfEntitySchemaId);
        }
        if (_cursor.isNull(_cursorIndexOfStringExtract)) {
          _result.stringExtract = null;
        } else {
          _result.stringExtract = _cursor.getString(_cursorIndexOfStringExtract);
        }
        if (_cursor.isNull(_cursorIndexOfUserUpn)) {
          _result.userUpn = null;
        } else {
          _result.userUpn = _cursor.getString(_cursorIndexOfUserUpn);
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentCorrelationId)) {
          _result.attachmentCorrelationId = null;
        } else {
          _result.attachmentCorrelationId = _cursor.getString(_cursorIndexOfAttachmentCorrelationId);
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
        if (_cursor.isNull(_cursorIndexOfAttachmentData)) {
          _result.attachmentData = null;
        } else {
          _result.attachmentData = _cursor.getString(_cursorIndexOfAttachmentData);
        }
        if (_cursor.isNull(_cursorIndexOfScript)) {
          _result.script = null;
        } else {
          _result.script = _cursor.getString(_cursorIndexOfScript);
        }
        if (_cursor.isNull(_cursorIndexOfInstanceId)) {
          _result.instanceId = null;
        } else {
          _result.instanceId = _cursor.getString(_cursorIndexOfInstanceId);
        }
        _result.dataState = _cursor.getInt(_cursorIndexOfDataState);
        _result.transferState = _cursor.getInt(_cursorIndexOfTransferState);
        if (_cursor.isNull(_cursorIndexOfItemData)) {
          _result.itemData = null;
        } else {
          _result.itemData = _cursor.getString(_cursorIndexOfItemData);
        }
        _result.itemDataStatus = _cursor.getInt(_cursorIndexOfItemDataStatus);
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
        if (_cursor.isNull(_cursorIndexOfParentFormId)) {
          _result.parentFormId = null;
        } else {
          _result.parentFormId = _cursor.getString(_cursorIndexOfParentFormId);
        }
        if (_cursor.isNull(_cursorIndexOfStringExtractOriginal)) {
          _result.stringExtractOriginal = null;
        } else {
          _result.stringExtractOriginal = _cursor.getString(_cursorIndexOfStringExtractOriginal);
        }
        if (_cursor.isNull(_cursorIndexOfBindingData)) {
          _result.bindingData = null;
        } else {
          _result.bindingData = _cursor.getString(_cursorIndexOfBindingData);
        }
        if (_cursor.isNull(_cursorIndexOfUsedLanguage)) {
          _result.usedLanguage = null;
        } else {
          _result.usedLanguage = _cursor.getString(_cursorIndexOfUsedLanguage);
        }
        if (_cursor.isNull(_cursorIndexOfQcScriptObject)) {
          _result.qcScriptObject = null;
        } else {
          _result.qcScriptObject = _cursor.getString(_cursorIndexOfQcScriptObject);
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
        // An id with no row yields null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateAll(List<EditedForm> editedForms) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // A form whose editedFormId is null or matches no row updates nothing. Any exception skips
      // setTransactionSuccessful, so the updates already made in this call are rolled back.
      updateAdapter.handleMultiple(editedForms);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
