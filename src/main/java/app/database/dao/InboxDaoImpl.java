/*
 * Reads and writes inbox items in the QCInboxItem table through Room. The constructor prepares an
 * insert-or-replace adapter, an adapter that deletes by id and two shared delete statements.
 * insertAll, deleteList, deleteById and deleteAll each run one of these inside its own
 * transaction. getById maps one full row by column name into a PrefilledInboxItem and returns at
 * once. getByUser and getItemData bind their argument once and return LiveData whose callable
 * reruns that same query whenever a watched table changes, mapping columns by position.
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

import app.formdata.PrefilledInboxItem;
import model.InboxItem;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for QCInboxItem. Dates are stored as DateTimeTZConverter's string output, and the
 * list query joins velsatro.
 */
public final class InboxDaoImpl implements InboxDao {
    /**
     * Database behind every adapter, shared statement, query and LiveData in this class.
     */
    private final RoomDatabase __db;

    /**
     * Insert-or-replace adapter for whole PrefilledInboxItem rows, reused by insertAll, so an item
     * whose id already exists overwrites the stored row.
     */
    private final EntityInsertionAdapter<PrefilledInboxItem> __insertionAdapterOfInboxItem;

    /**
     * Deletes by the id column using each item's itemId; deleteList is its user.
     */
    private final EntityDeletionOrUpdateAdapter<PrefilledInboxItem> __deletionAdapterOfInboxItem;

    /**
     * Shared delete-by-id statement behind deleteById; each acquire is matched by a release in
     * finally.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    /**
     * Shared statement that empties QCInboxItem for deleteAll.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Sets up the four statement holders once, so every write method reuses them instead of
     * compiling its own SQL.
     */
    public InboxDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfInboxItem = new EntityInsertionAdapter<PrefilledInboxItem>(__db) {
            @Override
            public String createQuery() {
                // Placeholder order: id 1, sentAt 2, editedAt 3, inboxType 4, sender 5, userUPN 6,
                // priority 7, subject 8, replyTo 9, formId 10, activityId 11, parentActivityId 12,
                // itemData 13, entitySchemaId 14, entityInstanceId 15, folderPath 16; bind must
                // follow it exactly.
                return "INSERT OR REPLACE INTO `QCInboxItem` (`id`,`sentAt`,`editedAt`,`inboxType`,`sender`,`userUPN`,`priority`,`subject`,`replyTo`,`formId`,`activityId`,`parentActivityId`,`itemData`,`entitySchemaId`,`entityInstanceId`,`folderPath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                          final PrefilledInboxItem entity) {
                // itemId fills the id column, and a null one binds NULL.
                if (entity.itemId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.itemId);
                }
                final String _tmp;
                // Each date is converted to a string first; the converter's result, not the date
                // itself, decides between NULL and a string.
                _tmp = DateTimeTZConverter.dateToTimestamp(entity.sentAt);
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = DateTimeTZConverter.dateToTimestamp(entity.editedAt);
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp_1);
                }
                // inboxType and priority are primitives bound as longs, so these columns are never
                // NULL.
                statement.bindLong(4, entity.inboxType);
                if (entity.sender == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.sender);
                }
                // userUpn fills the userUPN column that getByUser filters on.
                if (entity.userUpn == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.userUpn);
                }
                statement.bindLong(7, entity.priority);
                if (entity.subject == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.subject);
                }
                if (entity.replyTo == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.replyTo);
                }
                if (entity.formId == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.formId);
                }
                if (entity.activityId == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.activityId);
                }
                if (entity.parentActivityId == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.parentActivityId);
                }
                // itemData is the raw payload whose length and Workflow key getByUser reports.
                if (entity.itemData == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.itemData);
                }
                if (entity.entitySchemaId == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.entitySchemaId);
                }
                if (entity.entityInstanceId == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.entityInstanceId);
                }
                if (entity.folderPath == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.folderPath);
                }
            }
        };
        this.__deletionAdapterOfInboxItem = new EntityDeletionOrUpdateAdapter<PrefilledInboxItem>(__db) {
            @Override
            public String createQuery() {
                // Only id is matched, so the other fields of the item passed in are ignored.
                return "DELETE FROM `QCInboxItem` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                          final PrefilledInboxItem entity) {
                // An item with a null itemId binds NULL and deletes nothing, since id = NULL is
                // never true.
                if (entity.itemId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.itemId);
                }
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM QCInboxItem WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM QCInboxItem ";
                return _query;
            }
        };
    }

    /**
     * Returns an empty, immutable list.
     */
    public static List<Class<?>> requiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteAll() {
        // Room's check comes before acquiring, so a rejected call holds no statement.
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            // Removes every row, whatever its user.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Released after the transaction ends, on success or failure, so the next deleteAll
            // can reuse it.
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void insertAll(final List<PrefilledInboxItem> inboxItem) {
        // If the insert throws for any item, setTransactionSuccessful is skipped, and
        // endTransaction rolls back the items already inserted by this call.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfInboxItem.insert(inboxItem);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Removes each item whose id equals its itemId; items not in the table are skipped without
     * error.
     */
    @Override
    public void deleteList(final List<PrefilledInboxItem> inboxItem) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // One adapter call covers the whole list. If it throws, __db.setTransactionSuccessful() is skipped and only
            // the finally call runs.
            this.__deletionAdapterOfInboxItem.handleMultiple(inboxItem);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    // isWorkFlow flags items whose data holds a "Workflow" key
    @Override
    public LiveData<List<InboxItem>> getByUser(final String userUpn) {
        // userUPN is compared with NOCASE, so values that differ only in ASCII case match. The
        // LEFT JOIN keeps items with no matching velsatro row, and for them folderPath is NULL.
        // folderPath comes from velsatro, not from the item's own folderPath column. length(NULL) is
        // NULL, so itemDataSize stays null for items without data. SQLite's LIKE ignores ASCII
        // case, so a "workflow": key also matches.
        final String _sql = "SELECT i.id, i.sentAt, i.inboxType, i.priority, i.subject,length(i.itemData) as itemDataSize, i.formId, i.itemData LIKE '%\"Workflow\":%' as isWorkFlow,  i.entitySchemaId, i.entityInstanceId, f.folderPath, i.activityId FROM QCInboxItem i LEFT JOIN velsatro f ON f.id = i.formId WHERE userUPN=? COLLATE NOCASE ";
        // One placeholder, for userUpn; the statement is handed to the LiveData below and is not
        // released in this method.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null userUpn binds NULL, and userUPN = NULL never holds, so the LiveData then always
        // yields an empty list.
        if (userUpn == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userUpn);
        }
        // A change to QCInboxItem or velsatro re-runs the query, since both tables feed the join.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"QCInboxItem","velsatro"}, false, new Callable<List<InboxItem>>() {
      @Override
            public List<InboxItem> call() throws Exception {
        // Runs on each invalidation with the same bound user, so this LiveData always follows one
        // user.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is empty, never null, when the user has no items.
          final List<InboxItem> _result = new ArrayList<InboxItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final InboxItem _item;
            _item = new InboxItem();
            // Columns are read by position 0 to 11 in SELECT order, so editing the SELECT means
            // editing these indices too.
            if (_cursor.isNull(0)) {
              _item.id  = null;
            } else {
              _item.id  = _cursor.getString(0);
            }
            final String _tmp;
            if (_cursor.isNull(1)) {
              _tmp  = null;
            } else {
              _tmp  = _cursor.getString(1);
            }
            // sentAt is read as text and parsed by DateTimeTZConverter; a NULL column passes null
            // to the converter.
            _item.sentAt  = DateTimeTZConverter.fromTimestamp(_tmp);
            _item.inboxType  = _cursor.getInt(2);
            _item.priority  = _cursor.getInt(3);
            if (_cursor.isNull(4)) {
              _item.subject  = null;
            } else {
              _item.subject  = _cursor.getString(4);
            }
            // The length is a character count: itemData {"a":1} gives 7.
            if (_cursor.isNull(5)) {
              _item.itemDataSize  = null;
            } else {
              _item.itemDataSize  = _cursor.getInt(5);
            }
            if (_cursor.isNull(6)) {
              _item.formId  = null;
            } else {
              _item.formId  = _cursor.getString(6);
            }
            final boolean _tmp_1;
            // Any nonzero value of the LIKE column becomes true, and 0 becomes false.
            _tmp_1 = _cursor.getInt(7) != 0;
            _item.isWorkflow  = _tmp_1;
            if (_cursor.isNull(8)) {
              _item.entitySchemaId  = null;
            } else {
              _item.entitySchemaId  = _cursor.getString(8);
            }
            if (_cursor.isNull(9)) {
              _item.entityInstanceId  = null;
            } else {
              _item.entityInstanceId  = _cursor.getString(9);
            }
            if (_cursor.isNull(10)) {
              _item.folderPath  = null;
            } else {
              _item.folderPath  = _cursor.getString(10);
            }
            if (_cursor.isNull(11)) {
              _item.activityId  = null;
            } else {
              _item.activityId  = _cursor.getString(11);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is released once the callable is collected
      @Override
      protected void finalize() {
                    _statement.release();
      }
    });
    }

    /**
     * Emits the stored itemData for one id and reruns when QCInboxItem changes; velsatro changes
     * do not trigger it.
     */
    @Override
    public LiveData<String> getItemData(final String id) {
        final String _sql = "SELECT itemData FROM QCInboxItem WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"QCInboxItem"}, false, new Callable<String>() {
      @Override
            public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          String _result;
          // null is emitted both when no row has this id and when the row's itemData is NULL, so
          // the value alone cannot tell these apart.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result  = null;
            } else {
              _result  = _cursor.getString(0);
            }
          } else {
            _result  = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is released once the callable is collected
      @Override
      protected void finalize() {
                    _statement.release();
      }
    });
    }

    @Override
    public void deleteById(final String id) {
        // The id is bound before the transaction; a null id binds NULL and removes nothing.
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteById.acquire();
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, id);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Release runs even when the delete throws, so the shared statement is always
            // returned.
            this.__preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public PrefilledInboxItem getById(final String id) {
        // Returns the full row as a PrefilledInboxItem, or null when no row has this id.
        final String _sql = "SELECT * FROM QCInboxItem WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        // Unlike the LiveData queries, this one runs at once on the calling thread, after Room's
        // check.
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Indices come from column names, so the column order of SELECT * does not matter, but
            // a missing column throws.
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSentAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sentAt");
            final int _cursorIndexOfEditedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "editedAt");
            final int _cursorIndexOfInboxType = CursorUtil.getColumnIndexOrThrow(_cursor, "inboxType");
            final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
            final int _cursorIndexOfUserUpn = CursorUtil.getColumnIndexOrThrow(_cursor, "userUPN");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
            final int _cursorIndexOfReplyTo = CursorUtil.getColumnIndexOrThrow(_cursor, "replyTo");
            final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
            final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
            final int _cursorIndexOfParentActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentActivityId");
            final int _cursorIndexOfItemData = CursorUtil.getColumnIndexOrThrow(_cursor, "itemData");
            final int _cursorIndexOfEntitySchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySchemaId");
            final int _cursorIndexOfEntityInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityInstanceId");
            final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
            final PrefilledInboxItem _result;
            // Only the first row is read; any further rows with the same id are ignored.
            if (_cursor.moveToFirst()) {
                _result = new PrefilledInboxItem();
                if (_cursor.isNull(_cursorIndexOfItemId)) {
                    _result.itemId = null;
                } else {
                    _result.itemId = _cursor.getString(_cursorIndexOfItemId);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfSentAt)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfSentAt);
                }
                // Both dates are parsed with DateTimeTZConverter.fromTimestamp, matching the
                // dateToTimestamp used when inserting.
                _result.sentAt = DateTimeTZConverter.fromTimestamp(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEditedAt)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfEditedAt);
                }
                _result.editedAt = DateTimeTZConverter.fromTimestamp(_tmp_1);
                _result.inboxType = _cursor.getInt(_cursorIndexOfInboxType);
                if (_cursor.isNull(_cursorIndexOfSender)) {
                    _result.sender = null;
                } else {
                    _result.sender = _cursor.getString(_cursorIndexOfSender);
                }
                if (_cursor.isNull(_cursorIndexOfUserUpn)) {
                    _result.userUpn = null;
                } else {
                    _result.userUpn = _cursor.getString(_cursorIndexOfUserUpn);
                }
                _result.priority = _cursor.getInt(_cursorIndexOfPriority);
                if (_cursor.isNull(_cursorIndexOfSubject)) {
                    _result.subject = null;
                } else {
                    _result.subject = _cursor.getString(_cursorIndexOfSubject);
                }
                if (_cursor.isNull(_cursorIndexOfReplyTo)) {
                    _result.replyTo = null;
                } else {
                    _result.replyTo = _cursor.getString(_cursorIndexOfReplyTo);
                }
                if (_cursor.isNull(_cursorIndexOfFormId)) {
                    _result.formId = null;
                } else {
                    _result.formId = _cursor.getString(_cursorIndexOfFormId);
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
                if (_cursor.isNull(_cursorIndexOfItemData)) {
                    _result.itemData = null;
                } else {
                    _result.itemData = _cursor.getString(_cursorIndexOfItemData);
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
                if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                    _result.folderPath = null;
                } else {
                    _result.folderPath = _cursor.getString(_cursorIndexOfFolderPath);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed before the pooled query is released, on return and on error
            // alike.
            _statement.release();
        }
    }
}
