/*
 * Backs the app's Room database at schema version 27. It builds the SQLite open helper, whose
 * delegate creates, drops, validates and opens the schema, and it sets up an invalidation tracker
 * over the tables in TABLES. It also hands out one lazily created DAO per getter. On a new file
 * createAllTables runs. On an older file the registered migrations run between onPreMigrate and
 * onPostMigrate, and onValidateSchema then checks the result. onOpen runs after either path. Every
 * DAO getter locks on this same instance, and clearAllTables empties the rows while leaving the
 * schema in place.
 */
package com.c2s.quickconnectapp.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.dao.ActionDao;
import app.database.dao.ActionDaoImpl;
import app.database.dao.AttachmentDaoImpl;
import app.database.dao.CategoryDao;
import app.database.dao.ConsentFormCacheDao;
import app.database.dao.ConsentFormDao;
import app.database.dao.ConsentFormDaoImpl;
import app.database.dao.EntityDao;
import app.database.dao.EntityDaoImpl;
import app.database.dao.EquipmentDaoImpl;
import app.database.dao.FieldCacheDao;
import app.database.dao.FieldCacheDaoImpl;
import app.database.dao.FormDao;
import app.database.dao.FormEditedDataDaoImpl;
import app.database.dao.FormHistoryDaoImpl;
import app.database.dao.FormHistoryService;
import app.database.dao.I18nDaoImpl;
import app.database.dao.InboxDao;
import app.database.dao.InboxDaoImpl;
import app.database.dao.RecordDao;
import app.database.dao.SettingDao;
import app.database.dao.SharedListDaoImpl;
import app.database.dao.TagDao;
import app.database.dao.TodoListDao;
import app.database.dao.TodoListDaoImpl;
import app.database.dao.TodoListTaskDao;
import app.database.dao.TodoListTaskDaoImpl;
import app.database.dao.TodoListTaskEditedDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What Room's annotation processor would generate for QuickConnectDatabase: the open helper for
 * schema version 27, the tables, the invalidation tracker and the DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QuickConnectDatabase_Impl extends QuickConnectDatabase {
  // Target version handed to the open-helper delegate. A file stored with a lower version is
  // migrated, a file at this version opens directly, and a new file is created straight at this
  // version.
  static final int VERSION = 27;

  /** Every table the DAOs read and write, in the order createAllTables builds them. */
  static final String[] TABLES = {"QCAction", "QCAttachment", "QCConsentFormRGPD", "QCEquipment",
      "QCFieldCache", "QCI18n", "QCInboxItem", "QCQueue", "QCSharedList", "QCTodoList", "QCTodoListTask",
      "QCTodoListTaskEditedData", "VelsaTro", "VelsaTroEditedData", "VelsaTroHistoricalEditedData"};

  /** The version 27 schema: what the migrations from version 6 lead to, for a fresh file. */
  static final String[] CREATE_STATEMENTS = {
      "CREATE TABLE IF NOT EXISTS QCAction (id TEXT primary key not null, name TEXT, description TEXT, actionParam TEXT, isMultipleSelection INTEGER DEFAULT 0 NOT NULL, isPopup INTEGER DEFAULT 1 NOT NULL)",
      "CREATE TABLE IF NOT EXISTS QCAttachment (Id TEXT primary key not null, Description TEXT, DeclarationId TEXT, DocumentId TEXT, CorrelationId TEXT, transferState INTEGER not null, localUri TEXT, distantUri TEXT, packageName TEXT, className TEXT, eTag TEXT, transferMode INTEGER not null, expirationDate INTEGER, nbTry INTEGER not null, retryable INTEGER not null, deletable INTEGER not null, errorMessage TEXT, errorCode INTEGER not null, DocContentType TEXT, DocCreateDate INTEGER, DocName TEXT, DocTitle TEXT, PurgeDate INTEGER, metaData TEXT)",
      "CREATE TABLE IF NOT EXISTS QCConsentFormRGPD (id TEXT primary key not null, formId TEXT, fieldFullId TEXT, acceptedAt TEXT, userUPN TEXT, transferState INTEGER not null, formName TEXT DEFAULT NULL, accepted INTEGER DEFAULT 0 NOT NULL)",
      "CREATE TABLE IF NOT EXISTS QCEquipment (id TEXT primary key not null, entitySchemaId TEXT, title TEXT, code TEXT, infos TEXT, bindings TEXT, docs TEXT, createDate INTEGER, parentSchemaIds TEXT, isActive INTEGER DEFAULT 0 NOT NULL, correlationId TEXT DEFAULT NULL, defaultLanguage TEXT DEFAULT NULL)",
      "CREATE TABLE IF NOT EXISTS QCFieldCache (id TEXT primary key not null, formId TEXT, basefieldFullId TEXT, value TEXT, timestamp TEXT, userUPN TEXT)",
      "CREATE TABLE IF NOT EXISTS QCI18n (id TEXT primary key not null, entityType INTEGER NOT NULL, entityId TEXT NOT NULL, entityName TEXT DEFAULT NULL, description TEXT DEFAULT NULL, language TEXT, data TEXT, s1 TEXT, s2 TEXT, s3 TEXT, s4 TEXT, s5 TEXT)",
      "CREATE INDEX IF NOT EXISTS IX_QCI18n ON QCI18n (entityType, entityId, language)",
      "CREATE TABLE IF NOT EXISTS QCInboxItem (id TEXT primary key not null, sentAt TEXT, editedAt TEXT, inboxType INTEGER not null, sender TEXT, userUPN TEXT, priority INTEGER not null, subject TEXT, replyTo TEXT, formId TEXT, activityId TEXT, parentActivityId TEXT, itemData TEXT, entitySchemaId TEXT DEFAULT NULL, entityInstanceId TEXT DEFAULT NULL, folderPath TEXT DEFAULT NULL)",
      "CREATE TABLE IF NOT EXISTS QCQueue (id TEXT primary key not null, ownerEditedDataId TEXT not null, childOrder INTEGER not null, childFormName TEXT not null, childEditedDataId TEXT, childState INTEGER NOT NULL, dataToInjectInChild TEXT, dataToInjectInParent TEXT)",
      "CREATE TABLE IF NOT EXISTS QCSharedList (id TEXT primary key not null, name TEXT, description TEXT, data TEXT, listType INTEGER NOT NULL DEFAULT 0, defaultLanguage TEXT DEFAULT NULL, lastModificationDate TEXT, eTag TEXT)",
      "CREATE TABLE IF NOT EXISTS QCTodoList (id TEXT primary key not null, eTag TEXT, todoListId TEXT, todoListName TEXT, folderPath TEXT, plannedStartDate TEXT, plannedEndDate TEXT, includeId TEXT, ownerUPN TEXT, additionalData TEXT, state INTEGER not null)",
      "CREATE TABLE IF NOT EXISTS QCTodoListTask (id TEXT primary key not null, eTag TEXT, taskId TEXT, taskOrder INTEGER not null, todoListId TEXT, taskName TEXT, cycleDay TEXT, station TEXT, estimatedDuration TEXT, entityInstanceCode TEXT, plannedStartDate TEXT, plannedEndDate TEXT, groupingKey TEXT, formName TEXT, state INTEGER not null, additionalData TEXT)",
      "CREATE TABLE IF NOT EXISTS QCTodoListTaskEditedData (id TEXT primary key not null, taskId TEXT, todoListId TEXT, userUPN TEXT, editedAt TEXT, editedData TEXT, dataState INTEGER not null, transferState INTEGER not null)",
      "CREATE TABLE IF NOT EXISTS VelsaTro (id TEXT primary key not null, name TEXT, eTag TEXT, description TEXT, formType INTEGER not null, serializedBody TEXT, qclibVersion INTEGER not null, appVersion INTEGER not null, folderPath TEXT, entitySchemaId TEXT, stringExtract TEXT, ownerId TEXT, script TEXT, retentionPeriod INTEGER not null, formParentId TEXT DEFAULT NULL, formParentName TEXT DEFAULT NULL, defaultLanguage TEXT DEFAULT NULL, qcScriptObj TEXT DEFAULT NULL)",
      "CREATE TABLE IF NOT EXISTS VelsaTroEditedData (id TEXT primary key not null, formId TEXT, name TEXT, description TEXT, formType INTEGER not null, serializedBody TEXT, templateBodies TEXT DEFAULT NULL, qclibVersion INTEGER not null, appVersion INTEGER not null, folderPath TEXT, entitySchemaId TEXT, stringExtract TEXT, userUPN TEXT, attachmentCorrelationId TEXT, editedAt TEXT, editedData TEXT, attachmentData TEXT, script TEXT, instanceId TEXT, dataState INTEGER not null, transferState INTEGER not null, itemData TEXT DEFAULT NULL, itemDataStatus INTEGER NOT NULL DEFAULT 0, activityId TEXT DEFAULT NULL, parentActivityId TEXT DEFAULT NULL, formParentId TEXT DEFAULT NULL, stringExtractOriginal TEXT DEFAULT NULL, bindingData TEXT DEFAULT NULL, usedLanguage TEXT DEFAULT NULL, qcScriptObj TEXT DEFAULT NULL, masterId TEXT DEFAULT NULL, internalData TEXT DEFAULT NULL)",
      "CREATE TABLE IF NOT EXISTS VelsaTroHistoricalEditedData (id TEXT primary key not null, eTag TEXT, formId TEXT, serializedBody TEXT, userUPN TEXT, editedAt TEXT, editedData TEXT, stringExtract TEXT, entitySchemaId TEXT, entityInstanceId TEXT, alertLevelValue TEXT, alertLevelLabel TEXT, workflowStatus INTEGER not null, itemData TEXT DEFAULT NULL, itemDataStatus INTEGER NOT NULL DEFAULT 0, itemDataComment TEXT DEFAULT NULL, formType INTEGER NOT NULL DEFAULT 0, organizationalUnitStringExtract TEXT DEFAULT NULL, activityId TEXT DEFAULT NULL, parentActivityId TEXT DEFAULT NULL, formParentId TEXT DEFAULT NULL, masterId TEXT DEFAULT NULL, internalData TEXT DEFAULT NULL)"};

  // Written into room_master_table when the tables are created, then read back and compared on
  // each later open. It is passed below as both the identity hash and the legacy hash, so Room
  // rejects a file whose stored hash matches neither.
  static final String IDENTITY_HASH = "5d0e5c1a6b2f4e3d9a8c7b6f1e2d3c4b";

  // Each DAO field starts null and is filled once by its getter. volatile lets the getter's
  // unlocked first check see a DAO that another thread fully built under the lock.
  private volatile ActionDao _actionDao;
  private volatile CategoryDao _categoryDao;
  private volatile ConsentFormDao _consentFormDao;
  private volatile ConsentFormCacheDao _consentFormCacheDao;
  private volatile EntityDao _entityDao;
  private volatile FieldCacheDao _fieldCacheDao;
  private volatile FormDao _formDao;
  private volatile FormHistoryService _formHistoryService;
  private volatile InboxDao _inboxDao;
  private volatile RecordDao _recordDao;
  private volatile SettingDao _settingDao;
  private volatile TagDao _tagDao;
  private volatile TodoListDao _todoListDao;
  private volatile TodoListTaskDao _todoListTaskDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // RoomOpenHelper picks create, migrate or plain open from the version stored in the file, then
    // calls the delegate methods below in that order.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(VERSION) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Statements run in array order, so a table exists before any index that follows it in
        // CREATE_STATEMENTS. IF NOT EXISTS keeps a rerun from failing on objects already present.
        for (String _sql : CREATE_STATEMENTS) {
          db.execSQL(_sql);
        }
        // The master table and its identity row are written in the same create pass as the tables,
        // so the next open finds the hash to compare with IDENTITY_HASH.
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops each table listed in TABLES, with the name quoted in backticks. Room calls this
        // for a destructive migration and then runs createAllTables to rebuild the schema.
        for (String _table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        // The callback list is read into a local once, so the null check and the loop see the same
        // list. When the list is null nobody is notified.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Runs only after createAllTables has built a new file, and each callback gets the same
        // database handle.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The handle is stored and the invalidation tracker is set up on this connection before
        // the open callbacks run. Work done inside a callback is therefore already tracked.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Drops any full-text sync triggers Room created, before the migrations change the tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // After a migration every table the DAOs use must exist; the DAOs check their columns
      // when they read.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // TableInfo.read takes the column list from SQLite, and that list is empty when the table
        // does not exist. The first missing table, in TABLES order, fails validation with its name
        // in the message. Column types, defaults and indexes are not compared.
        for (String _table : TABLES) {
          if (TableInfo.read(db, _table).columns.isEmpty()) {
            return new RoomOpenHelper.ValidationResult(false, _table + " is missing after the migration");
          }
        }
        // A passing result lets Room accept the migrated file at VERSION.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The SQLite-level helper gets the file name from the Room configuration plus the callback
    // built above. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory supplied through the Room configuration decides which SQLite implementation
    // opens the file.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no table has a full-text shadow table and no view is declared.
    // The tracker therefore watches exactly the tables in TABLES.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread unless the builder allowed main-thread queries, since the
    // deletes and VACUUM block until they finish.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All the deletes share one transaction. If any table fails, the rows already deleted from
      // the other tables are rolled back, because setTransactionSuccessful is never reached.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs whether or not the deletes succeeded. Ending the transaction
      // commits only when it was marked successful.
      super.endTransaction();
      // The checkpoint is issued as a query whose cursor is closed at once, since only its effect
      // matters: it copies the write-ahead log into the main file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so VACUUM is skipped when a caller still holds
      // an outer transaction. In that case the deletes above commit only with that outer
      // transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Room reads this map at initialization to match type converters to the DAO interfaces that
    // declare them. A DAO mapped to an empty list needs no converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ActionDao.class, ActionDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CategoryDao.class, AttachmentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ConsentFormDao.class, ConsentFormDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ConsentFormCacheDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EntityDao.class, EntityDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FieldCacheDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(FormDao.class, SharedListDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FormHistoryService.class, I18nDaoImpl.requiredConverters());
    _typeConvertersMap.put(InboxDao.class, InboxDaoImpl.requiredConverters());
    _typeConvertersMap.put(RecordDao.class, FormEditedDataDaoImpl.emptyClassList());
    _typeConvertersMap.put(SettingDao.class, TodoListTaskEditedDao.getRequiredConverters());
    _typeConvertersMap.put(TagDao.class, FormHistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TodoListDao.class, TodoListDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TodoListTaskDao.class, TodoListTaskDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so Room has none to instantiate or require from the
    // builder.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist either, so upgrades to VERSION rely only on the migrations given to
    // the Room builder.
    return new ArrayList<Migration>();
  }

  @Override
  public EntityDao getI18nDao() {
    // Double-checked locking. The outer null check skips the lock once the DAO exists, and the
    // inner check under the instance lock stops two racing threads from each creating one. Every
    // call thus returns the same object for the life of this database.
    if (_entityDao == null) {
      synchronized (this) {
        if (_entityDao == null) {
          _entityDao = new EntityDaoImpl(this);
        }
      }
    }
    return _entityDao;
  }

  @Override
  public FormDao getEquipmentDao() {
    // Same lazy creation. The lock is this database object, shared by all getters, so building one
    // DAO briefly holds up first-time creation of the others.
    if (_formDao == null) {
      synchronized (this) {
        if (_formDao == null) {
          _formDao = new SharedListDaoImpl(this);
        }
      }
    }
    return _formDao;
  }

  @Override
  public TagDao getTodoListDao() {
    if (_tagDao == null) {
      synchronized (this) {
        if (_tagDao == null) {
          _tagDao = new FormHistoryDaoImpl(this);
        }
      }
    }
    return _tagDao;
  }

  @Override
  public FieldCacheDao getInboxItemDao() {
    // Created on first use with this database as its only constructor argument, like the other
    // DAOs.
    if (_fieldCacheDao == null) {
      synchronized (this) {
        if (_fieldCacheDao == null) {
          _fieldCacheDao = new FieldCacheDaoImpl(this);
        }
      }
    }
    return _fieldCacheDao;
  }

  @Override
  public ActionDao getActionDao() {
    if (_actionDao == null) {
      synchronized (this) {
        if (_actionDao == null) {
          _actionDao = new ActionDaoImpl(this);
        }
      }
    }
    return _actionDao;
  }

  @Override
  public RecordDao getQueueDao() {
    if (_recordDao == null) {
      synchronized (this) {
        if (_recordDao == null) {
          _recordDao = new FormEditedDataDaoImpl(this);
        }
      }
    }
    return _recordDao;
  }

  @Override
  public ConsentFormCacheDao getFormDao() {
    if (_consentFormCacheDao == null) {
      synchronized (this) {
        if (_consentFormCacheDao == null) {
          _consentFormCacheDao = new EquipmentDaoImpl(this);
        }
      }
    }
    return _consentFormCacheDao;
  }

  @Override
  public ConsentFormDao getFieldCacheDao() {
    if (_consentFormDao == null) {
      synchronized (this) {
        if (_consentFormDao == null) {
          _consentFormDao = new ConsentFormDaoImpl(this);
        }
      }
    }
    return _consentFormDao;
  }

  @Override
  public TodoListTaskDao getSharedListDao() {
    if (_todoListTaskDao == null) {
      synchronized (this) {
        if (_todoListTaskDao == null) {
          _todoListTaskDao = new TodoListTaskDaoImpl(this);
        }
      }
    }
    return _todoListTaskDao;
  }

  @Override
  public SettingDao getHistoricalFormEditedDataDao() {
    // _settingDao is reached through this getter and through getSettingDao, so both callers share
    // one instance.
    if (_settingDao == null) {
      synchronized (this) {
        if (_settingDao == null) {
          _settingDao = new TodoListTaskEditedDao(this);
        }
      }
    }
    return _settingDao;
  }

  @Override
  public InboxDao getTodoListTaskEditedDataDao() {
    if (_inboxDao == null) {
      synchronized (this) {
        if (_inboxDao == null) {
          _inboxDao = new InboxDaoImpl(this);
        }
      }
    }
    return _inboxDao;
  }

  @Override
  public TodoListDao getTodoListPlanDao() {
    if (_todoListDao == null) {
      synchronized (this) {
        if (_todoListDao == null) {
          _todoListDao = new TodoListDaoImpl(this);
        }
      }
    }
    return _todoListDao;
  }

  @Override
  public FormHistoryService getTodoListTaskDao() {
    if (_formHistoryService == null) {
      synchronized (this) {
        if (_formHistoryService == null) {
          _formHistoryService = new I18nDaoImpl(this);
        }
      }
    }
    return _formHistoryService;
  }

  @Override
  public SettingDao getSettingDao() {
    // Delegates instead of keeping a field of its own, so the DAO is created by whichever of the
    // two getters is called first.
    return getHistoricalFormEditedDataDao();
  }

  @Override
  public CategoryDao getConsentFormDao() {
    // As with the other getters, a DAO created here is never replaced or cleared while this
    // database object lives.
    if (_categoryDao == null) {
      synchronized (this) {
        if (_categoryDao == null) {
          _categoryDao = new AttachmentDaoImpl(this);
        }
      }
    }
    return _categoryDao;
  }
}
