/*
 * Stores and reads DocumentTransfer records in the QCAttachment table of a Room database, as the
 * CategoryDao implementation. The constructor prepares an insert adapter, a delete-by-Id adapter
 * and three shared statements. The write methods bind arguments to one of these, run it inside a
 * transaction and hand a shared statement back when done. The read methods acquire a
 * RoomSQLiteQuery, run it through DBUtil.query and copy each cursor row into a new
 * DocumentTransfer, then close the cursor and release the query in a finally block. Dates cross
 * the boundary as long timestamps through DateConverter, booleans as 1 or 0, and metadataList as
 * one string through ListMetadataDescConverter.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import app.formdata.DocumentTransfer;
import app.summary.TransferStateCount;

import com.c2s.quickconnectapp.database.converter.DateConverter;
import com.c2s.quickconnectapp.database.converter.ListMetadataDescConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Keeps one database reference plus adapters and shared statements that the constructor builds
 * once and every call reuses. Queries and the IN-list update in countByIds are instead built fresh
 * on each call, because their arguments or SQL text change per call. Every DAO method except
 * getRequiredConverters begins with assertNotSuspendingTransaction, so the checks Room makes about
 * the calling context apply to all of them.
 */
public final class AttachmentDaoImpl implements CategoryDao {
  /**
   * The database that all adapters and statements compile against, and whose beginTransaction,
   * setTransactionSuccessful and endTransaction calls frame each write.
   */
  private final RoomDatabase __db;

  /**
   * This adapter runs the INSERT OR REPLACE statement and is the one used by insert and insertAll.
   */
  private final EntityInsertionAdapter<DocumentTransfer> __insertionAdapterOfDocumentTransfer;

  /**
   * This adapter runs the DELETE-by-Id statement and is the one used by update.
   */
  private final EntityDeletionOrUpdateAdapter<DocumentTransfer> __deletionAdapterOfDocumentTransfer;

  /**
   * Backs countBetween. Binding 1 is the new state and binding 2 is the state a row must currently
   * have; each matched row also loses one try.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTransferState;

  /**
   * Backs deleteById. Its single binding is the id of the row to remove.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Backs deleteAll. The statement has no bindings and no WHERE clause.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds objects here and runs no SQL. Room asks each adapter or shared statement for its
   * createQuery text when the statement is acquired, so changing a query string takes effect
   * without other changes to the constructor.
   */
  public AttachmentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocumentTransfer = new EntityInsertionAdapter<DocumentTransfer>(__db) {
      @Override
      public String createQuery() {
        // The column order in this list fixes the bind index of every field in bind below, from Id
        // at 1 to metaData at 24. Adding or moving a column means changing the column list, the
        // placeholder count and the bind indices together, and the read mapping in each query
        // method too. OR REPLACE means a row that conflicts on a unique constraint is removed and
        // the new one takes its place instead of the insert failing.
        return "INSERT OR REPLACE INTO `QCAttachment` (`Id`,`Description`,`DeclarationId`,`DocumentId`,`CorrelationId`,`transferState`,`localUri`,`distantUri`,`packageName`,`className`,`eTag`,`transferMode`,`expirationDate`,`nbTry`,`retryable`,`deletable`,`errorMessage`,`errorCode`,`DocContentType`,`DocCreateDate`,`DocName`,`DocTitle`,`PurgeDate`,`metaData`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DocumentTransfer value) {
        // Every nullable String field follows the same pattern: a Java null binds SQL NULL, and
        // anything else binds as text. Indices 1 to 5 are Id, Description, DeclarationId,
        // DocumentId and CorrelationId.
        if (value.transferId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.transferId);
        }
        if (value.transferDescription == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.transferDescription);
        }
        if (value.declarationId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.declarationId);
        }
        if (value.documentId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.documentId);
        }
        if (value.correlationId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.correlationId);
        }
        // transferState is a primitive int, so it is never NULL in a row written here. findRecent,
        // findByDate, countBetween and countByIds all filter or set on this column.
        stmt.bindLong(6, value.transferState);
        if (value.localUri == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.localUri);
        }
        if (value.distantUri == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.distantUri);
        }
        if (value.packageName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.packageName);
        }
        if (value.className == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.className);
        }
        if (value.eTag == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.eTag);
        }
        // transferMode is bound at index 12. getSummaries counts only rows whose transferMode is
        // 1.
        stmt.bindLong(12, value.transferMode);
        // The Date becomes a long timestamp. When the converter yields null, NULL is bound, and
        // such a row can never satisfy findByDate's "expirationDate < ?" test, because any
        // comparison with NULL is not true in SQL.
        final Long _tmp = DateConverter.toTimestamp(value.expirationDate);
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp);
        }
        // tryCount is stored in the nbTry column. countBetween decrements that column, and only
        // while it is above 0.
        stmt.bindLong(14, value.tryCount);
        // Booleans are stored as 1 or 0. The read side treats any nonzero value as true, so a row
        // holding 2 would still read back as retryable.
        final int _tmp_1 = value.retryable ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2 = value.deletable ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        if (value.errorMessage == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.errorMessage);
        }
        // errorCode is a primitive and is always bound as a number. It is bound even when
        // errorMessage is null.
        stmt.bindLong(18, value.errorCode);
        if (value.docContentType == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.docContentType);
        }
        // DocCreateDate uses the same Date-to-timestamp conversion as expirationDate, with NULL
        // when the converter returns null.
        final Long _tmp_3 = DateConverter.toTimestamp(value.docCreateDate);
        if (_tmp_3 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_3);
        }
        if (value.docName == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.docName);
        }
        if (value.docTitle == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.docTitle);
        }
        // PurgeDate is converted the same way. No query in this class filters on it.
        final Long _tmp_4 = DateConverter.toTimestamp(value.purgeDate);
        if (_tmp_4 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, _tmp_4);
        }
        // The whole metadataList is written into one text column. Each read method turns it back
        // with ListMetadataDescConverter.stringToList, so the two converter methods must stay
        // inverse to each other for data to survive a round trip.
        final String _tmp_5 = ListMetadataDescConverter.ListToString(value.metadataList);
        if (_tmp_5 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_5);
        }
      }
    };
    // Only the Id column identifies the row to remove. Every other field of the passed
    // DocumentTransfer is ignored.
    this.__deletionAdapterOfDocumentTransfer = new EntityDeletionOrUpdateAdapter<DocumentTransfer>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `QCAttachment` WHERE `Id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DocumentTransfer value) {
        // A null transferId binds NULL, and "`Id` = NULL" matches nothing, so no row is deleted.
        if (value.transferId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.transferId);
        }
      }
    };
    this.__preparedStmtOfUpdateTransferState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // NbTry here names the same column as nbTry in the insert, because SQLite matches
        // identifiers without regard to case. For example, take two rows in state 2, one with
        // NbTry 3 and one with NbTry 0. countBetween(5, 2) sets the first to state 5 with NbTry 2,
        // leaves the second in state 2, and returns 1.
        final String _query = "UPDATE qcAttachment SET transferState=?, NbTry = NbTry - 1 WHERE transferState=?  AND NbTry > 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on id, which SQLite resolves to the Id column because identifier matching
        // ignores case. A NULL binding matches no row.
        final String _query = "DELETE FROM QCAttachment WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row of the table is removed. qcAttachment and QCAttachment
        // refer to the same table for the same case-insensitive reason.
        final String _query = "DELETE FROM qcAttachment ";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list. The converters this class uses are called directly as static methods
   * rather than supplied through Room.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and is released in the finally block
    // after endTransaction. Because of that order it goes back to the shared pool even if the
    // delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows that executeUpdateDelete returns is dropped, so callers cannot
      // tell an empty table from a full one.
      _stmt.executeUpdateDelete();
      // This is reached only when the delete did not throw. Otherwise endTransaction runs without
      // the success mark and the transaction is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<DocumentTransfer> customers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes its INSERT OR REPLACE statement once for each element, in
      // list order. When two elements conflict with each other, the later one replaces the
      // earlier.
      __insertionAdapterOfDocumentTransfer.insert(customers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TransferStateCount> getSummaries() {
    // Counts rows per transferState among rows whose transferMode is 1. For example, three such
    // rows in states 1, 1 and 2 give two results: (1, 2) and (2, 1). A state with no rows produces
    // no entry, and since there is no ORDER BY, the query does not fix the order of the results.
    final String _sql = "SELECT transferState, COUNT(*) as totalCount FROM qcAttachment WHERE transferMode = 1 GROUP BY transferState";
    // The 0 is the number of arguments the query has, and none are bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is pre-sized to the number of rows in the cursor. When nothing matches, an empty
      // list is returned rather than null.
      final List<TransferStateCount> _result = new ArrayList<TransferStateCount>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TransferStateCount _item;
        _item = new TransferStateCount();
        // Columns are read by position, 0 for transferState and 1 for totalCount, following the
        // order of the SELECT list. Reordering the SELECT would swap these two values.
        _item.transferState = _cursor.getInt(0);
        _item.totalCount = _cursor.getInt(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released whether mapping succeeds or throws, so neither
      // leaks on error.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DocumentTransfer> findRecent() {
    // Returns rows in transferState 1 that have a non-empty distantUri. getAll selects the
    // opposite distantUri condition, so a given row can appear in at most one of the two lists.
    final String _sql = "SELECT * FROM qcAttachment where transferState = 1 AND distantUri IS NOT NULL AND distantUri != ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is looked up by name once before the loop. This makes the mapping
      // independent of the order that SELECT * returns, and the lookup throws if the table lacks
      // one of these columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfDeclarationId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeclarationId");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "DocumentId");
      final int _cursorIndexOfCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "CorrelationId");
      final int _cursorIndexOfTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "transferState");
      final int _cursorIndexOfLocalUri = CursorUtil.getColumnIndexOrThrow(_cursor, "localUri");
      final int _cursorIndexOfDistantUri = CursorUtil.getColumnIndexOrThrow(_cursor, "distantUri");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "className");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfTransferMode = CursorUtil.getColumnIndexOrThrow(_cursor, "transferMode");
      final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
      final int _cursorIndexOfNbTry = CursorUtil.getColumnIndexOrThrow(_cursor, "nbTry");
      final int _cursorIndexOfRetryable = CursorUtil.getColumnIndexOrThrow(_cursor, "retryable");
      final int _cursorIndexOfDeletable = CursorUtil.getColumnIndexOrThrow(_cursor, "deletable");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfDocContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "DocContentType");
      final int _cursorIndexOfDocCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DocCreateDate");
      final int _cursorIndexOfDocName = CursorUtil.getColumnIndexOrThrow(_cursor, "DocName");
      final int _cursorIndexOfDocTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "DocTitle");
      final int _cursorIndexOfPurgeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PurgeDate");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "metaData");
      // Sized from the cursor's row count. An empty match yields an empty list.
      final List<DocumentTransfer> _result = new ArrayList<DocumentTransfer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentTransfer _item;
        _item = new DocumentTransfer();
        // Each nullable text column is tested with isNull first, so a SQL NULL becomes a Java null
        // instead of depending on what getString would return.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.transferId = null;
        } else {
          _item.transferId = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.transferDescription = null;
        } else {
          _item.transferDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfDeclarationId)) {
          _item.declarationId = null;
        } else {
          _item.declarationId = _cursor.getString(_cursorIndexOfDeclarationId);
        }
        if (_cursor.isNull(_cursorIndexOfDocumentId)) {
          _item.documentId = null;
        } else {
          _item.documentId = _cursor.getString(_cursorIndexOfDocumentId);
        }
        if (_cursor.isNull(_cursorIndexOfCorrelationId)) {
          _item.correlationId = null;
        } else {
          _item.correlationId = _cursor.getString(_cursorIndexOfCorrelationId);
        }
        // transferState, transferMode, nbTry and errorCode are read with getInt without a NULL
        // test, which matches how insert always binds them as numbers.
        _item.transferState = _cursor.getInt(_cursorIndexOfTransferState);
        if (_cursor.isNull(_cursorIndexOfLocalUri)) {
          _item.localUri = null;
        } else {
          _item.localUri = _cursor.getString(_cursorIndexOfLocalUri);
        }
        if (_cursor.isNull(_cursorIndexOfDistantUri)) {
          _item.distantUri = null;
        } else {
          _item.distantUri = _cursor.getString(_cursorIndexOfDistantUri);
        }
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _item.packageName = null;
        } else {
          _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        if (_cursor.isNull(_cursorIndexOfClassName)) {
          _item.className = null;
        } else {
          _item.className = _cursor.getString(_cursorIndexOfClassName);
        }
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item.eTag = null;
        } else {
          _item.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _item.transferMode = _cursor.getInt(_cursorIndexOfTransferMode);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfExpirationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfExpirationDate);
        }
        // The nullable timestamp is handed to DateConverter.toDate, which produces the Date or
        // null for this field.
        _item.expirationDate = DateConverter.toDate(_tmp);
        _item.tryCount = _cursor.getInt(_cursorIndexOfNbTry);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRetryable);
        // Any nonzero stored value becomes true, matching the 1 or 0 that the insert adapter
        // writes.
        _item.retryable = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDeletable);
        _item.deletable = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _item.errorMessage = null;
        } else {
          _item.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
        _item.errorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        if (_cursor.isNull(_cursorIndexOfDocContentType)) {
          _item.docContentType = null;
        } else {
          _item.docContentType = _cursor.getString(_cursorIndexOfDocContentType);
        }
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDocCreateDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfDocCreateDate);
        }
        _item.docCreateDate = DateConverter.toDate(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfDocName)) {
          _item.docName = null;
        } else {
          _item.docName = _cursor.getString(_cursorIndexOfDocName);
        }
        if (_cursor.isNull(_cursorIndexOfDocTitle)) {
          _item.docTitle = null;
        } else {
          _item.docTitle = _cursor.getString(_cursorIndexOfDocTitle);
        }
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPurgeDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfPurgeDate);
        }
        _item.purgeDate = DateConverter.toDate(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMetaData)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfMetaData);
        }
        // The metaData text, or null, is turned back into the metadataList by the converter that
        // pairs with ListToString on insert.
        _item.metadataList = ListMetadataDescConverter.stringToList(_tmp_5);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DocumentTransfer> getAll() {
    // There is no transferState filter here, so rows of any state are returned when their
    // distantUri is NULL or an empty string.
    final String _sql = "SELECT * FROM qcAttachment where distantUri IS NULL OR distantUri = ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // This uses the same name-based index lookup as findRecent, so the mapping below does not
      // depend on column order.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfDeclarationId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeclarationId");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "DocumentId");
      final int _cursorIndexOfCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "CorrelationId");
      final int _cursorIndexOfTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "transferState");
      final int _cursorIndexOfLocalUri = CursorUtil.getColumnIndexOrThrow(_cursor, "localUri");
      final int _cursorIndexOfDistantUri = CursorUtil.getColumnIndexOrThrow(_cursor, "distantUri");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "className");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfTransferMode = CursorUtil.getColumnIndexOrThrow(_cursor, "transferMode");
      final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
      final int _cursorIndexOfNbTry = CursorUtil.getColumnIndexOrThrow(_cursor, "nbTry");
      final int _cursorIndexOfRetryable = CursorUtil.getColumnIndexOrThrow(_cursor, "retryable");
      final int _cursorIndexOfDeletable = CursorUtil.getColumnIndexOrThrow(_cursor, "deletable");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfDocContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "DocContentType");
      final int _cursorIndexOfDocCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DocCreateDate");
      final int _cursorIndexOfDocName = CursorUtil.getColumnIndexOrThrow(_cursor, "DocName");
      final int _cursorIndexOfDocTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "DocTitle");
      final int _cursorIndexOfPurgeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PurgeDate");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "metaData");
      // Pre-sized from the cursor. The method returns an empty list when every row has a non-empty
      // distantUri.
      final List<DocumentTransfer> _result = new ArrayList<DocumentTransfer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentTransfer _item;
        _item = new DocumentTransfer();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.transferId = null;
        } else {
          _item.transferId = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.transferDescription = null;
        } else {
          _item.transferDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfDeclarationId)) {
          _item.declarationId = null;
        } else {
          _item.declarationId = _cursor.getString(_cursorIndexOfDeclarationId);
        }
        if (_cursor.isNull(_cursorIndexOfDocumentId)) {
          _item.documentId = null;
        } else {
          _item.documentId = _cursor.getString(_cursorIndexOfDocumentId);
        }
        if (_cursor.isNull(_cursorIndexOfCorrelationId)) {
          _item.correlationId = null;
        } else {
          _item.correlationId = _cursor.getString(_cursorIndexOfCorrelationId);
        }
        // Read without a NULL test, as for every primitive field in this mapping.
        _item.transferState = _cursor.getInt(_cursorIndexOfTransferState);
        if (_cursor.isNull(_cursorIndexOfLocalUri)) {
          _item.localUri = null;
        } else {
          _item.localUri = _cursor.getString(_cursorIndexOfLocalUri);
        }
        if (_cursor.isNull(_cursorIndexOfDistantUri)) {
          _item.distantUri = null;
        } else {
          _item.distantUri = _cursor.getString(_cursorIndexOfDistantUri);
        }
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _item.packageName = null;
        } else {
          _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        if (_cursor.isNull(_cursorIndexOfClassName)) {
          _item.className = null;
        } else {
          _item.className = _cursor.getString(_cursorIndexOfClassName);
        }
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item.eTag = null;
        } else {
          _item.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _item.transferMode = _cursor.getInt(_cursorIndexOfTransferMode);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfExpirationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfExpirationDate);
        }
        _item.expirationDate = DateConverter.toDate(_tmp);
        _item.tryCount = _cursor.getInt(_cursorIndexOfNbTry);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRetryable);
        _item.retryable = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDeletable);
        _item.deletable = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _item.errorMessage = null;
        } else {
          _item.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
        _item.errorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        if (_cursor.isNull(_cursorIndexOfDocContentType)) {
          _item.docContentType = null;
        } else {
          _item.docContentType = _cursor.getString(_cursorIndexOfDocContentType);
        }
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDocCreateDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfDocCreateDate);
        }
        _item.docCreateDate = DateConverter.toDate(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfDocName)) {
          _item.docName = null;
        } else {
          _item.docName = _cursor.getString(_cursorIndexOfDocName);
        }
        if (_cursor.isNull(_cursorIndexOfDocTitle)) {
          _item.docTitle = null;
        } else {
          _item.docTitle = _cursor.getString(_cursorIndexOfDocTitle);
        }
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPurgeDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfPurgeDate);
        }
        _item.purgeDate = DateConverter.toDate(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMetaData)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfMetaData);
        }
        // The stored metadata string, or null, is passed to stringToList to rebuild the list.
        _item.metadataList = ListMetadataDescConverter.stringToList(_tmp_5);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DocumentTransfer findById(String id) {
    final String _sql = "SELECT * FROM QCAttachment WHERE id = ?";
    // Acquired with room for one argument, the id bound just below at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and "= NULL" matches no row, so the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfDeclarationId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeclarationId");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "DocumentId");
      final int _cursorIndexOfCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "CorrelationId");
      final int _cursorIndexOfTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "transferState");
      final int _cursorIndexOfLocalUri = CursorUtil.getColumnIndexOrThrow(_cursor, "localUri");
      final int _cursorIndexOfDistantUri = CursorUtil.getColumnIndexOrThrow(_cursor, "distantUri");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "className");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfTransferMode = CursorUtil.getColumnIndexOrThrow(_cursor, "transferMode");
      final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
      final int _cursorIndexOfNbTry = CursorUtil.getColumnIndexOrThrow(_cursor, "nbTry");
      final int _cursorIndexOfRetryable = CursorUtil.getColumnIndexOrThrow(_cursor, "retryable");
      final int _cursorIndexOfDeletable = CursorUtil.getColumnIndexOrThrow(_cursor, "deletable");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfDocContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "DocContentType");
      final int _cursorIndexOfDocCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DocCreateDate");
      final int _cursorIndexOfDocName = CursorUtil.getColumnIndexOrThrow(_cursor, "DocName");
      final int _cursorIndexOfDocTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "DocTitle");
      final int _cursorIndexOfPurgeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PurgeDate");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "metaData");
      final DocumentTransfer _result;
      // Only the first matching row is read. No match leaves the result null, and if several rows
      // shared the id, the rest would be ignored.
      if (_cursor.moveToFirst()) {
        _result = new DocumentTransfer();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.transferId = null;
        } else {
          _result.transferId = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.transferDescription = null;
        } else {
          _result.transferDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfDeclarationId)) {
          _result.declarationId = null;
        } else {
          _result.declarationId = _cursor.getString(_cursorIndexOfDeclarationId);
        }
        if (_cursor.isNull(_cursorIndexOfDocumentId)) {
          _result.documentId = null;
        } else {
          _result.documentId = _cursor.getString(_cursorIndexOfDocumentId);
        }
        if (_cursor.isNull(_cursorIndexOfCorrelationId)) {
          _result.correlationId = null;
        } else {
          _result.correlationId = _cursor.getString(_cursorIndexOfCorrelationId);
        }
        _result.transferState = _cursor.getInt(_cursorIndexOfTransferState);
        if (_cursor.isNull(_cursorIndexOfLocalUri)) {
          _result.localUri = null;
        } else {
          _result.localUri = _cursor.getString(_cursorIndexOfLocalUri);
        }
        if (_cursor.isNull(_cursorIndexOfDistantUri)) {
          _result.distantUri = null;
        } else {
          _result.distantUri = _cursor.getString(_cursorIndexOfDistantUri);
        }
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _result.packageName = null;
        } else {
          _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        if (_cursor.isNull(_cursorIndexOfClassName)) {
          _result.className = null;
        } else {
          _result.className = _cursor.getString(_cursorIndexOfClassName);
        }
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _result.eTag = null;
        } else {
          _result.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _result.transferMode = _cursor.getInt(_cursorIndexOfTransferMode);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfExpirationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfExpirationDate);
        }
        _result.expirationDate = DateConverter.toDate(_tmp);
        _result.tryCount = _cursor.getInt(_cursorIndexOfNbTry);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRetryable);
        _result.retryable = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDeletable);
        _result.deletable = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _result.errorMessage = null;
        } else {
          _result.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
        _result.errorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        if (_cursor.isNull(_cursorIndexOfDocContentType)) {
          _result.docContentType = null;
        } else {
          _result.docContentType = _cursor.getString(_cursorIndexOfDocContentType);
        }
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDocCreateDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfDocCreateDate);
        }
        _result.docCreateDate = DateConverter.toDate(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfDocName)) {
          _result.docName = null;
        } else {
          _result.docName = _cursor.getString(_cursorIndexOfDocName);
        }
        if (_cursor.isNull(_cursorIndexOfDocTitle)) {
          _result.docTitle = null;
        } else {
          _result.docTitle = _cursor.getString(_cursorIndexOfDocTitle);
        }
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPurgeDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfPurgeDate);
        }
        _result.purgeDate = DateConverter.toDate(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMetaData)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfMetaData);
        }
        _result.metadataList = ListMetadataDescConverter.stringToList(_tmp_5);
      } else {
        // No row matched, so null is returned. Callers need to check for it before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Moves rows from stateB to stateA while they still have tries left, consuming one try each.
  @Override
  public int countBetween(int stateA, int stateB) {
    __db.assertNotSuspendingTransaction();
    // Acquires the shared UPDATE statement described on its field. It is released in the finally
    // block after the transaction ends, on both success and failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTransferState.acquire();
    int _argIndex = 1;
    // stateA fills the SET value and stateB fills the WHERE match, so the argument order is the
    // reverse of the placeholders' meaning in the method signature.
    _stmt.bindLong(_argIndex, stateA);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, stateB);
    __db.beginTransaction();
    try {
      // Returns how many rows changed. Rows already out of tries, or not in stateB, are not
      // counted.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTransferState.release(_stmt);
    }
  }

  // Sets the transfer state of the attachments with the given ids.
  @Override
  public int countByIds(String[] stateA, int stateB) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built at run time because the number of ids decides how many placeholders the IN
    // list needs. That is also why a shared prepared statement cannot be used.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE qcAttachment SET transferState=");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE id IN (");
    final int _inputSize = stateA.length;
    // Appends one "?" for each id, separated by commas. For stateA = {"a", "b"} the SQL becomes
    // "UPDATE qcAttachment SET transferState=? WHERE id IN (?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // A new statement is compiled on each call and is not handed back to any shared pool.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // The new state takes index 1, and the ids start at index 2. In the example above, the
    // bindings are stateB, "a", "b".
    _stmt.bindLong(_argIndex, stateB);
    _argIndex = 2;
    for (String _item : stateA) {
      // A null id binds NULL, which IN never matches, so that entry changes nothing. The other ids
      // still apply.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows whose state was set. Ids with no matching row are not counted.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(String id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in the finally block after endTransaction, so it goes back
    // to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null id binds NULL and deletes nothing, because "id = NULL" is never true.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // The deleted-row count is discarded, so a missing id looks the same to the caller as a
      // successful delete.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<DocumentTransfer> findByDate(Date date) {
    // Selects rows not in transferState 1 whose expirationDate is earlier than the given instant.
    // Rows with a NULL expirationDate never qualify.
    final String _sql = "SELECT * FROM qcAttachment where transferState <> 1 AND expirationDate < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument goes through the same conversion used when storing expirationDate, so both
    // sides of the "<" are comparable longs. If the conversion gives null, NULL is bound and the
    // query returns an empty list.
    final Long _tmp = DateConverter.toTimestamp(date);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // This uses the same name-based column lookup as the other list queries, and it throws if a
      // column is missing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfDeclarationId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeclarationId");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "DocumentId");
      final int _cursorIndexOfCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "CorrelationId");
      final int _cursorIndexOfTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "transferState");
      final int _cursorIndexOfLocalUri = CursorUtil.getColumnIndexOrThrow(_cursor, "localUri");
      final int _cursorIndexOfDistantUri = CursorUtil.getColumnIndexOrThrow(_cursor, "distantUri");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "className");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfTransferMode = CursorUtil.getColumnIndexOrThrow(_cursor, "transferMode");
      final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
      final int _cursorIndexOfNbTry = CursorUtil.getColumnIndexOrThrow(_cursor, "nbTry");
      final int _cursorIndexOfRetryable = CursorUtil.getColumnIndexOrThrow(_cursor, "retryable");
      final int _cursorIndexOfDeletable = CursorUtil.getColumnIndexOrThrow(_cursor, "deletable");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfDocContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "DocContentType");
      final int _cursorIndexOfDocCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DocCreateDate");
      final int _cursorIndexOfDocName = CursorUtil.getColumnIndexOrThrow(_cursor, "DocName");
      final int _cursorIndexOfDocTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "DocTitle");
      final int _cursorIndexOfPurgeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PurgeDate");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "metaData");
      // Pre-sized from the cursor's row count. Nothing expired yields an empty list.
      final List<DocumentTransfer> _result = new ArrayList<DocumentTransfer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentTransfer _item;
        _item = new DocumentTransfer();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.transferId = null;
        } else {
          _item.transferId = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.transferDescription = null;
        } else {
          _item.transferDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfDeclarationId)) {
          _item.declarationId = null;
        } else {
          _item.declarationId = _cursor.getString(_cursorIndexOfDeclarationId);
        }
        if (_cursor.isNull(_cursorIndexOfDocumentId)) {
          _item.documentId = null;
        } else {
          _item.documentId = _cursor.getString(_cursorIndexOfDocumentId);
        }
        if (_cursor.isNull(_cursorIndexOfCorrelationId)) {
          _item.correlationId = null;
        } else {
          _item.correlationId = _cursor.getString(_cursorIndexOfCorrelationId);
        }
        _item.transferState = _cursor.getInt(_cursorIndexOfTransferState);
        if (_cursor.isNull(_cursorIndexOfLocalUri)) {
          _item.localUri = null;
        } else {
          _item.localUri = _cursor.getString(_cursorIndexOfLocalUri);
        }
        if (_cursor.isNull(_cursorIndexOfDistantUri)) {
          _item.distantUri = null;
        } else {
          _item.distantUri = _cursor.getString(_cursorIndexOfDistantUri);
        }
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _item.packageName = null;
        } else {
          _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        if (_cursor.isNull(_cursorIndexOfClassName)) {
          _item.className = null;
        } else {
          _item.className = _cursor.getString(_cursorIndexOfClassName);
        }
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item.eTag = null;
        } else {
          _item.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _item.transferMode = _cursor.getInt(_cursorIndexOfTransferMode);
        // The temporaries here start at _tmp_1 because _tmp already holds the converted argument.
        // Their roles otherwise match the other mappings.
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfExpirationDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfExpirationDate);
        }
        _item.expirationDate = DateConverter.toDate(_tmp_1);
        _item.tryCount = _cursor.getInt(_cursorIndexOfNbTry);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRetryable);
        _item.retryable = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDeletable);
        _item.deletable = _tmp_3 != 0;
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _item.errorMessage = null;
        } else {
          _item.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
        _item.errorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        if (_cursor.isNull(_cursorIndexOfDocContentType)) {
          _item.docContentType = null;
        } else {
          _item.docContentType = _cursor.getString(_cursorIndexOfDocContentType);
        }
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDocCreateDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDocCreateDate);
        }
        _item.docCreateDate = DateConverter.toDate(_tmp_4);
        if (_cursor.isNull(_cursorIndexOfDocName)) {
          _item.docName = null;
        } else {
          _item.docName = _cursor.getString(_cursorIndexOfDocName);
        }
        if (_cursor.isNull(_cursorIndexOfDocTitle)) {
          _item.docTitle = null;
        } else {
          _item.docTitle = _cursor.getString(_cursorIndexOfDocTitle);
        }
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfPurgeDate)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfPurgeDate);
        }
        _item.purgeDate = DateConverter.toDate(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfMetaData)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfMetaData);
        }
        // Rebuilds metadataList from its stored string, or from null, using the shared converter.
        _item.metadataList = ListMetadataDescConverter.stringToList(_tmp_6);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(DocumentTransfer declaration) {
    // Runs inside a transaction like insertAll, so a failure leaves the table unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the INSERT OR REPLACE adapter. A row that conflicts on a unique constraint is
      // replaced by this one rather than causing an error.
      __insertionAdapterOfDocumentTransfer.insert(declaration);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the given attachment, matched by its id.
  @Override
  public void update(DocumentTransfer declaration) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter's row count is ignored. A DocumentTransfer whose transferId is null matches no
      // row and deletes nothing.
      __deletionAdapterOfDocumentTransfer.handle(declaration);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DocumentTransfer findByName(String name) {
    // The name is the remote uri: this query matches on the distantUri column.
    final String _sql = "SELECT * FROM qcAttachment where distantUri = ?";
    // Acquired for one argument, the name bound at index 1 below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL and matches no row, so the method returns null. A row whose
    // distantUri is NULL can therefore never be found here.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfDeclarationId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeclarationId");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "DocumentId");
      final int _cursorIndexOfCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "CorrelationId");
      final int _cursorIndexOfTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "transferState");
      final int _cursorIndexOfLocalUri = CursorUtil.getColumnIndexOrThrow(_cursor, "localUri");
      final int _cursorIndexOfDistantUri = CursorUtil.getColumnIndexOrThrow(_cursor, "distantUri");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "className");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfTransferMode = CursorUtil.getColumnIndexOrThrow(_cursor, "transferMode");
      final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
      final int _cursorIndexOfNbTry = CursorUtil.getColumnIndexOrThrow(_cursor, "nbTry");
      final int _cursorIndexOfRetryable = CursorUtil.getColumnIndexOrThrow(_cursor, "retryable");
      final int _cursorIndexOfDeletable = CursorUtil.getColumnIndexOrThrow(_cursor, "deletable");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfDocContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "DocContentType");
      final int _cursorIndexOfDocCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DocCreateDate");
      final int _cursorIndexOfDocName = CursorUtil.getColumnIndexOrThrow(_cursor, "DocName");
      final int _cursorIndexOfDocTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "DocTitle");
      final int _cursorIndexOfPurgeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PurgeDate");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "metaData");
      final DocumentTransfer _result;
      // Only the first matching row is mapped. With no ORDER BY, the query does not decide which
      // row that is when several share the same distantUri.
      if (_cursor.moveToFirst()) {
        _result = new DocumentTransfer();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.transferId = null;
        } else {
          _result.transferId = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.transferDescription = null;
        } else {
          _result.transferDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfDeclarationId)) {
          _result.declarationId = null;
        } else {
          _result.declarationId = _cursor.getString(_cursorIndexOfDeclarationId);
        }
        if (_cursor.isNull(_cursorIndexOfDocumentId)) {
          _result.documentId = null;
        } else {
          _result.documentId = _cursor.getString(_cursorIndexOfDocumentId);
        }
        if (_cursor.isNull(_cursorIndexOfCorrelationId)) {
          _result.correlationId = null;
        } else {
          _result.correlationId = _cursor.getString(_cursorIndexOfCorrelationId);
        }
        _result.transferState = _cursor.getInt(_cursorIndexOfTransferState);
        if (_cursor.isNull(_cursorIndexOfLocalUri)) {
          _result.localUri = null;
        } else {
          _result.localUri = _cursor.getString(_cursorIndexOfLocalUri);
        }
        if (_cursor.isNull(_cursorIndexOfDistantUri)) {
          _result.distantUri = null;
        } else {
          _result.distantUri = _cursor.getString(_cursorIndexOfDistantUri);
        }
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _result.packageName = null;
        } else {
          _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        if (_cursor.isNull(_cursorIndexOfClassName)) {
          _result.className = null;
        } else {
          _result.className = _cursor.getString(_cursorIndexOfClassName);
        }
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _result.eTag = null;
        } else {
          _result.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _result.transferMode = _cursor.getInt(_cursorIndexOfTransferMode);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfExpirationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfExpirationDate);
        }
        _result.expirationDate = DateConverter.toDate(_tmp);
        _result.tryCount = _cursor.getInt(_cursorIndexOfNbTry);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRetryable);
        _result.retryable = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDeletable);
        _result.deletable = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _result.errorMessage = null;
        } else {
          _result.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
        _result.errorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        if (_cursor.isNull(_cursorIndexOfDocContentType)) {
          _result.docContentType = null;
        } else {
          _result.docContentType = _cursor.getString(_cursorIndexOfDocContentType);
        }
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDocCreateDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfDocCreateDate);
        }
        _result.docCreateDate = DateConverter.toDate(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfDocName)) {
          _result.docName = null;
        } else {
          _result.docName = _cursor.getString(_cursorIndexOfDocName);
        }
        if (_cursor.isNull(_cursorIndexOfDocTitle)) {
          _result.docTitle = null;
        } else {
          _result.docTitle = _cursor.getString(_cursorIndexOfDocTitle);
        }
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPurgeDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfPurgeDate);
        }
        _result.purgeDate = DateConverter.toDate(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMetaData)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfMetaData);
        }
        _result.metadataList = ListMetadataDescConverter.stringToList(_tmp_5);
      } else {
        // No row has that distantUri, so null is returned.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
