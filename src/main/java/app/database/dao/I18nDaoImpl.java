/*
 * Stores translated entity text in the QCI18n table through Room, implementing FormHistoryService.
 * The constructor builds an insert-or-replace adapter, an id-based delete adapter and two shared
 * delete statements. insertAll, saveAll, deleteAll and deleteById each run one of these in its own
 * transaction, after Room's suspending-transaction check. getByFilters queries at once and maps
 * rows by column name into TranslatedEntity objects. observeSummaries builds its SQL per call,
 * binds it once and returns LiveData whose callable reruns that query and maps rows by position
 * into FormHistoryItem objects.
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

import app.formdata.TranslatedEntity;
import model.FormHistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class I18nDaoImpl implements FormHistoryService {
    /**
     * Room database shared by every statement here; it supplies the transactions, the query pool
     * and the invalidation tracker that drives observeSummaries.
     */
    private final RoomDatabase __db;

    /**
     * Insert-or-replace adapter built once in the constructor; insertAll hands it the whole list,
     * so a row whose id already exists is overwritten rather than failing.
     */
    private final EntityInsertionAdapter<TranslatedEntity> __insertionAdapterOfTranslatedEntity;

    /**
     * Deletes rows by their id column, keyed on each entity's translationId; saveAll is its only
     * caller here.
     */
    private final EntityDeletionOrUpdateAdapter<TranslatedEntity> __deletionAdapterOfTranslatedEntity;

    /**
     * Shared statement that empties the table; each acquire must be paired with a release so the
     * compiled statement can be reused by later calls.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Shared statement that removes every row for one entityId, used by deleteById.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByEntity;

    /**
     * Builds the two adapters and two shared statements that the write methods reuse; only the
     * database comes from outside.
     */
    public I18nDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTranslatedEntity = new EntityInsertionAdapter<TranslatedEntity>(__db) {
            @Override
            public String createQuery() {
                // Column order here fixes the placeholder numbers bind uses: id 1, entityType 2,
                // entityId 3, entityName 4, description 5, language 6, data 7, and s1 to s5 at 8
                // to 12.
                return "INSERT OR REPLACE INTO `QCI18n` (`id`,`entityType`,`entityId`,`entityName`,`description`,`language`,`data`,`s1`,`s2`,`s3`,`s4`,`s5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                          final TranslatedEntity entity) {
                // Each nullable string binds NULL instead of passing null to bindString. Field
                // names differ from the columns: translationId fills id, entityDescription fills
                // description, languageCode fills language and translatedData fills data.
                if (entity.translationId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.translationId);
                }
                // entityType is a primitive bound as a long, so this column is never NULL.
                statement.bindLong(2, entity.entityType);
                if (entity.entityId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.entityId);
                }
                if (entity.entityName == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.entityName);
                }
                if (entity.entityDescription == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.entityDescription);
                }
                if (entity.languageCode == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.languageCode);
                }
                if (entity.translatedData == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.translatedData);
                }
                // extraText1 to extraText5 fill s1 to s5 in order.
                if (entity.extraText1 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.extraText1);
                }
                if (entity.extraText2 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.extraText2);
                }
                if (entity.extraText3 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.extraText3);
                }
                if (entity.extraText4 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.extraText4);
                }
                if (entity.extraText5 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.extraText5);
                }
            }
        };
        this.__deletionAdapterOfTranslatedEntity = new EntityDeletionOrUpdateAdapter<TranslatedEntity>(__db) {
            @Override
            public String createQuery() {
                // Only the id column is matched, so the other fields of the passed entity do not
                // affect which row is removed.
                return "DELETE FROM `QCI18n` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                          final TranslatedEntity entity) {
                // A null translationId binds NULL, and because id = NULL is never true in SQL,
                // such an entity deletes nothing.
                if (entity.translationId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.translationId);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM QCI18n";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByEntity = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches on entityId, not id, so one call removes every translation row that
                // shares that entityId.
                final String _query = "DELETE FROM QCI18n WHERE entityId = ?";
                return _query;
            }
        };
    }

    /**
     * No type converters are needed by this class; the list is empty and immutable.
     */
    public static List<Class<?>> requiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteAll() {
        // Room's check runs before the shared statement is taken, so a rejected call leaves
        // nothing to release.
        this.__db.assertNotSuspendingTransaction();
        // The statement has no placeholders, so it is executed exactly as acquired.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // __db.setTransactionSuccessful() runs only when X() returns normally. If X() throws, only the two finally
            // calls run.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Returning the statement lets the next deleteAll reuse the same compiled query.
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void insertAll(final List<TranslatedEntity> translations) {
        // No statement is acquired here because the adapter manages its own, so only the
        // transaction needs closing in finally.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // One adapter call covers the whole list. If it throws partway, __db.setTransactionSuccessful() is skipped
            // and only the finally call runs.
            this.__insertionAdapterOfTranslatedEntity.insert(translations);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Removes the row matching each entity's translationId in one transaction; entities with no
     * matching row change nothing.
     */
    @Override
    public void saveAll(final List<TranslatedEntity> translations) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple binds and runs the delete once per entity in the list.
            this.__deletionAdapterOfTranslatedEntity.handleMultiple(translations);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    // Rows in the requested language are returned together with the English ones.
    @Override
    public List<TranslatedEntity> getByFilters(final int entityType, final String entityId,
                                                   final String language) {
        // Both entityId and entityType must match, and the language test admits the given code or
        // 'en', so a lookup for 'fr' can return both French and English rows of the entity. A null
        // entityId binds NULL and matches nothing; a null language leaves only the 'en' rows.
        final String _sql = "SELECT * FROM QCI18n WHERE entityId = ? AND entityType = ? AND (language = ? OR language = 'en') COLLATE NOCASE  ";
        // 3 is the placeholder count; the pooled query is released in the finally below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        if (entityId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, entityId);
        }
        _statement.bindLong(2, entityType);
        if (language == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, language);
        }
        // The check runs after binding but before any SQL executes.
        this.__db.assertNotSuspendingTransaction();
        // false asks for no in-memory copy of the cursor, and null passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Columns are looked up by name, so the column order of SELECT * does not matter, but
            // a missing column throws before any row is read.
            final int _cursorIndexOfTranslationId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
            final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
            final int _cursorIndexOfEntityName = CursorUtil.getColumnIndexOrThrow(_cursor, "entityName");
            final int _cursorIndexOfEntityDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
            final int _cursorIndexOfTranslatedData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfExtraText1 = CursorUtil.getColumnIndexOrThrow(_cursor, "s1");
            final int _cursorIndexOfExtraText2 = CursorUtil.getColumnIndexOrThrow(_cursor, "s2");
            final int _cursorIndexOfExtraText3 = CursorUtil.getColumnIndexOrThrow(_cursor, "s3");
            final int _cursorIndexOfExtraText4 = CursorUtil.getColumnIndexOrThrow(_cursor, "s4");
            final int _cursorIndexOfExtraText5 = CursorUtil.getColumnIndexOrThrow(_cursor, "s5");
            // The list is sized from the row count and is empty, never null, when nothing matches.
            final List<TranslatedEntity> _result = new ArrayList<TranslatedEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TranslatedEntity _item;
                // A fresh object is made for each row; every nullable column is checked with
                // isNull so that NULL becomes a null field.
                _item = new TranslatedEntity();
                if (_cursor.isNull(_cursorIndexOfTranslationId)) {
                    _item.translationId = null;
                } else {
                    _item.translationId = _cursor.getString(_cursorIndexOfTranslationId);
                }
                // entityType is read as an int without a null check.
                _item.entityType = _cursor.getInt(_cursorIndexOfEntityType);
                if (_cursor.isNull(_cursorIndexOfEntityId)) {
                    _item.entityId = null;
                } else {
                    _item.entityId = _cursor.getString(_cursorIndexOfEntityId);
                }
                if (_cursor.isNull(_cursorIndexOfEntityName)) {
                    _item.entityName = null;
                } else {
                    _item.entityName = _cursor.getString(_cursorIndexOfEntityName);
                }
                if (_cursor.isNull(_cursorIndexOfEntityDescription)) {
                    _item.entityDescription = null;
                } else {
                    _item.entityDescription = _cursor.getString(_cursorIndexOfEntityDescription);
                }
                if (_cursor.isNull(_cursorIndexOfLanguageCode)) {
                    _item.languageCode = null;
                } else {
                    _item.languageCode = _cursor.getString(_cursorIndexOfLanguageCode);
                }
                if (_cursor.isNull(_cursorIndexOfTranslatedData)) {
                    _item.translatedData = null;
                } else {
                    _item.translatedData = _cursor.getString(_cursorIndexOfTranslatedData);
                }
                if (_cursor.isNull(_cursorIndexOfExtraText1)) {
                    _item.extraText1 = null;
                } else {
                    _item.extraText1 = _cursor.getString(_cursorIndexOfExtraText1);
                }
                if (_cursor.isNull(_cursorIndexOfExtraText2)) {
                    _item.extraText2 = null;
                } else {
                    _item.extraText2 = _cursor.getString(_cursorIndexOfExtraText2);
                }
                if (_cursor.isNull(_cursorIndexOfExtraText3)) {
                    _item.extraText3 = null;
                } else {
                    _item.extraText3 = _cursor.getString(_cursorIndexOfExtraText3);
                }
                if (_cursor.isNull(_cursorIndexOfExtraText4)) {
                    _item.extraText4 = null;
                } else {
                    _item.extraText4 = _cursor.getString(_cursorIndexOfExtraText4);
                }
                if (_cursor.isNull(_cursorIndexOfExtraText5)) {
                    _item.extraText5 = null;
                } else {
                    _item.extraText5 = _cursor.getString(_cursorIndexOfExtraText5);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before _statement.release() runs, both on return and when reading a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<FormHistoryItem>> observeSummaries(final List<String> formTypes,
                                                               final String language) {
        // The SQL is built on each call because the IN list length depends on formTypes, which
        // must not be null since its size is read.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Only rows with entityType 4 that join a velsatro whose entitySchemaId is NULL and whose
        // formType is in the list are returned. The data column is not selected.
        _stringBuilder.append("SELECT i.id, i.Language, i.entityType, i.entityId, i.entityName, i.description, s1, s2, s3, s4, s5 FROM QCI18n i INNER JOIN velsatro f ON f.id = i.entityId WHERE i.entityType = 4 AND (i.language = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" OR i.language = 'en') COLLATE NOCASE AND f.entitySchemaId IS NULL AND f.formType in (");
        final int _inputSize = formTypes.size();
        // One placeholder per form type
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        // One argument for the language plus one per form type: three types give 4 arguments, with
        // the language at 1 and the types at 2, 3 and 4.
        final int _argCount = 1 + _inputSize;
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        // Form types start at index 2, right after the single language placeholder; a null entry
        // binds NULL, which matches no formType.
        _argIndex = 2;
        for (String _item : formTypes) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // A change to either QCI18n or velsatro re-runs the callable, since both tables feed the
        // join.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"QCI18n","velsatro"}, false, new Callable<List<FormHistoryItem>>() {
      @Override
            public List<FormHistoryItem> call() throws Exception {
        // Each run reuses the statement bound above, so the arguments stay fixed for the life of
        // this LiveData; only the cursor is closed per run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are read by position, so indices 0 to 10 must follow the SELECT order: id,
          // Language, entityType, entityId, entityName, description, then s1 to s5.
          final List<FormHistoryItem> _result = new ArrayList<FormHistoryItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FormHistoryItem _item_1;
            _item_1 = new FormHistoryItem();
            if (_cursor.isNull(0)) {
              _item_1.id  = null;
            } else {
              _item_1.id  = _cursor.getString(0);
            }
            // i.Language reads the language column, since SQLite column names ignore case.
            if (_cursor.isNull(1)) {
              _item_1.language  = null;
            } else {
              _item_1.language  = _cursor.getString(1);
            }
            // Given the WHERE clause, entityType is always 4 here.
            _item_1.entityType = _cursor.getInt(2);
            if (_cursor.isNull(3)) {
              _item_1.entityId  = null;
            } else {
              _item_1.entityId  = _cursor.getString(3);
            }
            if (_cursor.isNull(4)) {
              _item_1.entityName  = null;
            } else {
              _item_1.entityName  = _cursor.getString(4);
            }
            if (_cursor.isNull(5)) {
              _item_1.description  = null;
            } else {
              _item_1.description  = _cursor.getString(5);
            }
            if (_cursor.isNull(6)) {
              _item_1.extraText1  = null;
            } else {
              _item_1.extraText1  = _cursor.getString(6);
            }
            if (_cursor.isNull(7)) {
              _item_1.extraText2  = null;
            } else {
              _item_1.extraText2  = _cursor.getString(7);
            }
            if (_cursor.isNull(8)) {
              _item_1.extraText3  = null;
            } else {
              _item_1.extraText3  = _cursor.getString(8);
            }
            if (_cursor.isNull(9)) {
              _item_1.extraText4  = null;
            } else {
              _item_1.extraText4  = _cursor.getString(9);
            }
            if (_cursor.isNull(10)) {
              _item_1.extraText5  = null;
            } else {
              _item_1.extraText5  = _cursor.getString(10);
            }
            _result.add(_item_1);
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
     * Binding happens before the transaction starts. A null entityId binds NULL, which matches no
     * row, so the call then deletes nothing.
     */
    @Override
    public void deleteById(final String entityId) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByEntity.acquire();
        if (entityId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, entityId);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // The statement is returned even when the delete throws, so later calls can acquire it
            // again.
            this.__preparedStmtOfDeleteByEntity.release(_stmt);
        }
    }
}
