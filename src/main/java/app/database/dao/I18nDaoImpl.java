package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import app.formdata.TranslatedEntity;
import model.FormHistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for QCI18n rows. Each write calls __db in the same fixed order and puts the closing
 * calls in finally, so they run even when the statement throws.
 */
public final class I18nDaoImpl implements FormHistoryService {
    private final RoomDatabase __db;

    private final l0.g_2<TranslatedEntity> __insertionAdapterOfTranslatedEntity;

    private final l0.f_2<TranslatedEntity> __deletionAdapterOfTranslatedEntity;

    private final l0.m_2 __preparedStmtOfDeleteAll;

    private final l0.m_2 __preparedStmtOfDeleteByEntity;

    public I18nDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTranslatedEntity = new l0.g_2<TranslatedEntity>(__db) {
            @Override
            public String d() {
                // INSERT OR REPLACE means a row that clashes with a unique or primary key of
                // QCI18n replaces the stored one instead of failing the batch.
                return "INSERT OR REPLACE INTO `QCI18n` (`id`,`entityType`,`entityId`,`entityName`,`description`,`language`,`data`,`s1`,`s2`,`s3`,`s4`,`s5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(final p0.k_2 statement,
                          final TranslatedEntity entity) {
                // Placeholders 1 to 12 follow the column list above in order, so adding or moving
                // a column means renumbering every bind below. A null field binds SQL NULL.
                if (entity.translationId == null) {
                    statement.f0(1);
                } else {
                    statement.K(1, entity.translationId);
                }
                // entityType is always bound as a number. Every other column may be NULL.
                statement.K0(2, entity.entityType);
                if (entity.entityId == null) {
                    statement.f0(3);
                } else {
                    statement.K(3, entity.entityId);
                }
                if (entity.entityName == null) {
                    statement.f0(4);
                } else {
                    statement.K(4, entity.entityName);
                }
                if (entity.entityDescription == null) {
                    statement.f0(5);
                } else {
                    statement.K(5, entity.entityDescription);
                }
                if (entity.languageCode == null) {
                    statement.f0(6);
                } else {
                    statement.K(6, entity.languageCode);
                }
                if (entity.translatedData == null) {
                    statement.f0(7);
                } else {
                    statement.K(7, entity.translatedData);
                }
                if (entity.extraText1 == null) {
                    statement.f0(8);
                } else {
                    statement.K(8, entity.extraText1);
                }
                if (entity.extraText2 == null) {
                    statement.f0(9);
                } else {
                    statement.K(9, entity.extraText2);
                }
                if (entity.extraText3 == null) {
                    statement.f0(10);
                } else {
                    statement.K(10, entity.extraText3);
                }
                if (entity.extraText4 == null) {
                    statement.f0(11);
                } else {
                    statement.K(11, entity.extraText4);
                }
                if (entity.extraText5 == null) {
                    statement.f0(12);
                } else {
                    statement.K(12, entity.extraText5);
                }
            }
        };
        this.__deletionAdapterOfTranslatedEntity = new l0.f_2<TranslatedEntity>(__db) {
            @Override
            public String d() {
                // Rows are matched on id alone, so the entity's other fields play no part. A null
                // translationId binds NULL, and id = NULL is never true, so that entity deletes
                // nothing.
                return "DELETE FROM `QCI18n` WHERE `id` = ?";
            }

            @Override
            public void g(final p0.k_2 statement,
                          final TranslatedEntity entity) {
                if (entity.translationId == null) {
                    statement.f0(1);
                } else {
                    statement.K(1, entity.translationId);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new l0.m_2(__db) {
            @Override
            public String d() {
                // There is no WHERE clause, so every translation row in every language is removed.
                final String _query = "DELETE FROM QCI18n";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByEntity = new l0.m_2(__db) {
            @Override
            public String d() {
                // This removes all languages for one entity id. A null id binds NULL and matches
                // no row.
                final String _query = "DELETE FROM QCI18n WHERE entityId = ?";
                return _query;
            }
        };
    }

    /**
     * No type converters are declared, and this list is always empty.
     */
    public static List<Class<?>> requiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteAll() {
        this.__db.d();
        final p0.k_2 _stmt = this.__preparedStmtOfDeleteAll.a();
        this.__db.e();
        try {
            _stmt.X();
            // __db.C() runs only when X() returns normally. If X() throws, only the two finally
            // calls run.
            this.__db.C();
        } finally {
            this.__db.i();
            this.__preparedStmtOfDeleteAll.f(_stmt);
        }
    }

    @Override
    public void insertAll(final List<TranslatedEntity> translations) {
        this.__db.d();
        this.__db.e();
        try {
            // One adapter call covers the whole list. If it throws partway, __db.C() is skipped
            // and only the finally call runs.
            this.__insertionAdapterOfTranslatedEntity.h(translations);
            this.__db.C();
        } finally {
            this.__db.i();
        }
    }

    @Override
    public void saveAll(final List<TranslatedEntity> translations) {
        this.__db.d();
        this.__db.e();
        try {
            // The list goes to the deletion adapter, so each entity's row is deleted by id and no
            // row is written here.
            this.__deletionAdapterOfTranslatedEntity.i(translations);
            this.__db.C();
        } finally {
            this.__db.i();
        }
    }

    // Rows in the requested language are returned together with the English ones.
    @Override
    public List<TranslatedEntity> findTranslations(final int entityType, final String entityId,
                                                   final String language) {
        // With language 'en' each row appears once. With, say, 'fr' the caller gets both 'fr' and
        // 'en' rows and must choose between them. A null language binds NULL, so only English rows
        // match. A null entityId matches nothing and gives an empty list.
        final String _sql = "SELECT * FROM QCI18n WHERE entityId = ? AND entityType = ? AND (language = ? OR language = 'en') COLLATE NOCASE  ";
        final l0.l_2 _statement = l0.l_2.c(_sql, 3);
        if (entityId == null) {
            _statement.f0(1);
        } else {
            _statement.K(1, entityId);
        }
        // entityType takes position 2 because entityId comes first in the WHERE text.
        _statement.K0(2, entityType);
        if (language == null) {
            _statement.f0(3);
        } else {
            _statement.K(3, language);
        }
        this.__db.d();
        final Cursor _cursor = n0.c_2.b(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfTranslationId = n0.b_2.e(_cursor, "id");
            final int _cursorIndexOfEntityType = n0.b_2.e(_cursor, "entityType");
            final int _cursorIndexOfEntityId = n0.b_2.e(_cursor, "entityId");
            final int _cursorIndexOfEntityName = n0.b_2.e(_cursor, "entityName");
            final int _cursorIndexOfEntityDescription = n0.b_2.e(_cursor, "description");
            final int _cursorIndexOfLanguageCode = n0.b_2.e(_cursor, "language");
            final int _cursorIndexOfTranslatedData = n0.b_2.e(_cursor, "data");
            final int _cursorIndexOfExtraText1 = n0.b_2.e(_cursor, "s1");
            final int _cursorIndexOfExtraText2 = n0.b_2.e(_cursor, "s2");
            final int _cursorIndexOfExtraText3 = n0.b_2.e(_cursor, "s3");
            final int _cursorIndexOfExtraText4 = n0.b_2.e(_cursor, "s4");
            final int _cursorIndexOfExtraText5 = n0.b_2.e(_cursor, "s5");
            // The list is sized from the row count. No matching rows gives an empty list, never
            // null.
            final List<TranslatedEntity> _result = new ArrayList<TranslatedEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TranslatedEntity _item;
                _item = new TranslatedEntity();
                if (_cursor.isNull(_cursorIndexOfTranslationId)) {
                    _item.translationId = null;
                } else {
                    _item.translationId = _cursor.getString(_cursorIndexOfTranslationId);
                }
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
            // The cursor is closed before _statement.f() runs, both on return and when reading a
            // row throws.
            _cursor.close();
            _statement.f();
        }
    }

    @Override
    public LiveData<List<FormHistoryItem>> getFormTranslations(final List<String> formTypes,
                                                               final String language) {
        final StringBuilder _stringBuilder = n0.f_2.b();
        // Only rows with entityType 4 that join a velsatro whose entitySchemaId is NULL and whose
        // formType is in the list are returned. The data column is not selected.
        _stringBuilder.append("SELECT i.id, i.Language, i.entityType, i.entityId, i.entityName, i.description, s1, s2, s3, s4, s5 FROM QCI18n i INNER JOIN velsatro f ON f.id = i.entityId WHERE i.entityType = 4 AND (i.language = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" OR i.language = 'en') COLLATE NOCASE AND f.entitySchemaId IS NULL AND f.formType in (");
        final int _inputSize = formTypes.size();
        // One placeholder per form type
        n0.f_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        // For example, three form types give IN (?,?,?) and _argCount 4, with language at index 1
        // and the types at 2 to 4. An empty list gives IN (), which SQLite accepts and which
        // matches no row.
        final int _argCount = 1 + _inputSize;
        final String _sql = _stringBuilder.toString();
        final l0.l_2 _statement = l0.l_2.c(_sql, _argCount);
        // language binds first because its placeholder comes before the IN list in the SQL text.
        int _argIndex = 1;
        if (language == null) {
            _statement.f0(_argIndex);
        } else {
            _statement.K(_argIndex, language);
        }
        _argIndex = 2;
        for (String _item : formTypes) {
            if (_item == null) {
                _statement.f0(_argIndex);
            } else {
                _statement.K(_argIndex, _item);
            }
            _argIndex++;
        }
        // A change to either QCI18n or velsatro re-runs the callable, since both tables feed the
        // join.
        return this.__db.l().createLiveData(new String[]{"QCI18n","velsatro"}, false, new Callable<List<FormHistoryItem>>() {
      @Override
            public List<FormHistoryItem> call() throws Exception {
        // _statement is bound once, above, and reused each time the callable runs. Only the cursor
        // is new per run.
        final Cursor _cursor = n0.c_2.b(__db, _statement, false, null);
        try {
          final List<FormHistoryItem> _result = new ArrayList<FormHistoryItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FormHistoryItem _item_1;
            _item_1 = new FormHistoryItem();
            // Columns are read by position, so indexes 0 to 10 must follow the SELECT list: id,
            // Language, entityType, entityId, entityName, description, then s1 to s5. Editing that
            // list means renumbering every read here.
            if (_cursor.isNull(0)) {
              _item_1.id  = null;
            } else {
              _item_1.id  = _cursor.getString(0);
            }
            if (_cursor.isNull(1)) {
              _item_1.language  = null;
            } else {
              _item_1.language  = _cursor.getString(1);
            }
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
                    _statement.f();
      }
    });
    }

    @Override
    public void deleteById(final String entityId) {
        this.__db.d();
        final p0.k_2 _stmt = this.__preparedStmtOfDeleteByEntity.a();
        // A null entityId binds NULL. entityId = NULL matches no row, so the call then deletes
        // nothing.
        if (entityId == null) {
            _stmt.f0(1);
        } else {
            _stmt.K(1, entityId);
        }
        this.__db.e();
        try {
            _stmt.X();
            this.__db.C();
        } finally {
            this.__db.i();
            this.__preparedStmtOfDeleteByEntity.f(_stmt);
        }
    }
}
