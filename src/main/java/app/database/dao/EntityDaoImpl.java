/*
 * Room data access for form definitions stored in the VelsaTro table. insertAll, delete and
 * deleteAll each run inside a transaction that is committed only after the statement completes, so
 * an exception leaves the table unchanged. Full rows are read by queryDefinitions, which maps the
 * columns named in COLUMNS onto FormDefinition fields. Summary reads select four columns into
 * ChoiceItem: summaryQuery builds the statement and readSummaries maps the cursor. The constructor
 * prepares the insert, delete and delete-all statements once, and every later call reuses them.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.formdata.FormDefinition;
import items.ChoiceItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO over the VelsaTro table (form definitions). Every method except observeSummariesByIds must
 * run off the main thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EntityDaoImpl implements EntityDao {
  // Order matters because queryDefinitions reads _index by position: index 0 must stay id and
  // index 17 qcScriptObj. A name absent from the table makes getColumnIndexOrThrow fail on every
  // read.
  private static final String[] COLUMNS = {"id", "name", "eTag", "description", "formType",
      "serializedBody", "qclibVersion", "appVersion", "folderPath", "entitySchemaId", "stringExtract",
      "ownerId", "script", "retentionPeriod", "formParentId", "formParentName", "defaultLanguage",
      "qcScriptObj"};

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FormDefinition> __insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<FormDefinition> __deletionAdapter;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EntityDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapter = new EntityInsertionAdapter<FormDefinition>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns an insert with an existing id into an overwrite of that row, so
        // insertAll also updates.
        return "INSERT OR REPLACE INTO `VelsaTro` (`id`,`name`,`eTag`,`description`,`formType`,`serializedBody`,`qclibVersion`,`appVersion`,`folderPath`,`entitySchemaId`,`stringExtract`,`ownerId`,`script`,`retentionPeriod`,`formParentId`,`formParentName`,`defaultLanguage`,`qcScriptObj`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormDefinition value) {
        // Parameter numbers follow the column order of the INSERT; shifting one misplaces every
        // value after it.
        bindText(stmt, 1, value.formDefinitionId);
        bindText(stmt, 2, value.formName);
        bindText(stmt, 3, value.eTag);
        bindText(stmt, 4, value.formDescription);
        stmt.bindLong(5, value.formType);
        bindText(stmt, 6, value.serializedBody);
        stmt.bindLong(7, value.qcLibVersion);
        stmt.bindLong(8, value.appVersion);
        bindText(stmt, 9, value.folderPath);
        bindText(stmt, 10, value.entitySchemaId);
        bindText(stmt, 11, value.stringExtract);
        bindText(stmt, 12, value.ownerId);
        bindText(stmt, 13, value.script);
        stmt.bindLong(14, value.retentionPeriod);
        bindText(stmt, 15, value.parentFormId);
        bindText(stmt, 16, value.parentFormName);
        bindText(stmt, 17, value.defaultLanguage);
        bindText(stmt, 18, value.qcScriptObject);
      }
    };
    this.__deletionAdapter = new EntityDeletionOrUpdateAdapter<FormDefinition>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so a row is deleted whatever its other fields hold.
        return "DELETE FROM `VelsaTro` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormDefinition value) {
        bindText(stmt, 1, value.formDefinitionId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM VelsaTro";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    // No converters are needed: every column is bound and read as text or an integer.
    return Collections.emptyList();
  }

  private static void bindText(SupportSQLiteProgram p_program, int p_index, String p_value) {
    // Null fields become SQL NULL through bindNull instead of going to bindString.
    if (p_value == null) {
      p_program.bindNull(p_index);
    } else {
      p_program.bindString(p_index, p_value);
    }
  }

  @Override
  public void insertAll(List<FormDefinition> entitySchemaList) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
    // none of the list is written.
    __db.beginTransaction();
    try {
      __insertionAdapter.insert(entitySchemaList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<FormDefinition> entitySchemaList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each definition is deleted by its id, and ids not in the table affect no row.
      __deletionAdapter.handleMultiple(entitySchemaList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so the next
    // call can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public FormDefinition findById(String entitySchemaId) {
    final List<FormDefinition> _result = queryDefinitions("SELECT * FROM VelsaTro WHERE id = ?", entitySchemaId);
    // Returns the first matching row, or null when no definition has the id.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<FormDefinition> findByParentId(String parentId) {
    // A null parentId binds NULL, and "= NULL" matches no row in SQL. The result is then empty
    // rather than the definitions that have no parent.
    return queryDefinitions("SELECT * FROM VelsaTro WHERE formParentId = ?", parentId);
  }

  private List<FormDefinition> queryDefinitions(String _sql, String p_key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindText(_statement, 1, p_key);
    __db.assertNotSuspendingTransaction();
    // Cursor and query are released in finally even when a column lookup throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _index = new int[COLUMNS.length];
      for (int i = 0; i < COLUMNS.length; i++) {
        _index[i] = CursorUtil.getColumnIndexOrThrow(_cursor, COLUMNS[i]);
      }
      // getCount gives the exact capacity of the list.
      final List<FormDefinition> _result = new ArrayList<FormDefinition>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FormDefinition _item = new FormDefinition();
        _item.formDefinitionId = _cursor.getString(_index[0]);
        _item.formName = _cursor.getString(_index[1]);
        _item.eTag = _cursor.getString(_index[2]);
        _item.formDescription = _cursor.getString(_index[3]);
        _item.formType = _cursor.getInt(_index[4]);
        _item.serializedBody = _cursor.getString(_index[5]);
        _item.qcLibVersion = _cursor.getInt(_index[6]);
        _item.appVersion = _cursor.getInt(_index[7]);
        _item.folderPath = _cursor.getString(_index[8]);
        _item.entitySchemaId = _cursor.getString(_index[9]);
        _item.stringExtract = _cursor.getString(_index[10]);
        _item.ownerId = _cursor.getString(_index[11]);
        _item.script = _cursor.getString(_index[12]);
        _item.retentionPeriod = _cursor.getInt(_index[13]);
        _item.parentFormId = _cursor.getString(_index[14]);
        _item.parentFormName = _cursor.getString(_index[15]);
        _item.defaultLanguage = _cursor.getString(_index[16]);
        _item.qcScriptObject = _cursor.getString(_index[17]);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Forms bound to one of the given entity schemas whose formType is in the list.
   */
  @Override
  public List<ChoiceItem> findSummaries(List<String> roleIds, List<String> formIds) {
    final RoomSQLiteQuery _statement = summaryQuery(roleIds, formIds);
    __db.assertNotSuspendingTransaction();
    try {
      // The bound query is released right after the read, so it serves this one call only.
      return readSummaries(_statement);
    } finally {
      _statement.release();
    }
  }

  /**
   * Forms bound to no entity schema whose formType is in the list. Re-emits on every change to
   * VelsaTro.
   */
  @Override
  public LiveData<List<ChoiceItem>> observeSummariesByIds(List<String> ids) {
    // The statement is built once here, and the callable reruns it each time VelsaTro changes.
    final RoomSQLiteQuery _statement = summaryQuery(null, ids);
    // false means the query is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"VelsaTro"}, false, new Callable<List<ChoiceItem>>() {
      @Override
      public List<ChoiceItem> call() {
        return readSummaries(_statement);
      }

      // The bound query is released once the callable is collected
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * A null schema list selects the forms bound to no schema.
   */
  private static RoomSQLiteQuery summaryQuery(List<String> p_schemaIds, List<String> p_formTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT id, name, formType, folderPath FROM VelsaTro WHERE entitySchemaId ");
    if (p_schemaIds == null) {
      p_schemaIds = Collections.emptyList();
      _stringBuilder.append("IS NULL");
    } else {
      _stringBuilder.append("IN (");
      StringUtil.appendPlaceholders(_stringBuilder, p_schemaIds.size());
      _stringBuilder.append(")");
    }
    _stringBuilder.append(" AND formType IN (");
    // p_formTypes must not be null, because its size is read directly.
    StringUtil.appendPlaceholders(_stringBuilder, p_formTypes.size());
    _stringBuilder.append(")");
    // Example: two schema ids and one form type give "entitySchemaId IN (?,?) AND formType IN (?)"
    // with three arguments. The schemas are bound at 1 and 2 and the type at 3. A null schema list
    // gives "IS NULL", and only the form types are bound, starting at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), p_schemaIds.size() + p_formTypes.size());
    int _argIndex = 1;
    for (String _item : p_schemaIds) {
      bindText(_statement, _argIndex++, _item);
    }
    for (String _item : p_formTypes) {
      bindText(_statement, _argIndex++, _item);
    }
    return _statement;
  }

  private List<ChoiceItem> readSummaries(RoomSQLiteQuery p_statement) {
    final Cursor _cursor = DBUtil.query(__db, p_statement, false, null);
    try {
      final List<ChoiceItem> _result = new ArrayList<ChoiceItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChoiceItem _item = new ChoiceItem();
        // Columns are read by position, in the SELECT order of summaryQuery: id, name, formType,
        // folderPath.
        _item.formId = _cursor.getString(0);
        _item.formName = _cursor.getString(1);
        _item.formType = _cursor.getInt(2);
        _item.path = _cursor.getString(3);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
