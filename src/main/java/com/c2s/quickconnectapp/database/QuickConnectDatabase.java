/*
 * Defines the app's Room database: abstract DAO getters that Room implements, a chain of schema
 * migrations from version 6 up to 27, and one shared instance per process. getInstance builds that
 * instance under a lock. The file name is DebugFlags' database path followed by QuickConnect.db,
 * and every migration plus a lifecycle callback are registered at build time. When the configured
 * path later changes, the instance is closed and rebuilt. databaseExists checks for the same file
 * without opening it. Room applies the migrations step by step from the version stored in the
 * file.
 */
package com.c2s.quickconnectapp.database;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

import debug.DebugFlags;

import app.database.dao.ActionDao;
import app.database.dao.CategoryDao;
import app.database.dao.ConsentFormCacheDao;
import app.database.dao.ConsentFormDao;
import app.database.dao.EntityDao;
import app.database.dao.FieldCacheDao;
import app.database.dao.FormDao;
import app.database.dao.FormHistoryService;
import app.database.dao.InboxDao;
import app.database.dao.RecordDao;
import app.database.dao.SettingDao;
import app.database.dao.TagDao;
import app.database.dao.TodoListDao;
import app.database.dao.TodoListTaskDao;

public abstract class QuickConnectDatabase extends RoomDatabase {


    /**
     * Room generates each abstract getter. The DAO a caller receives is fixed by the declared
     * return type, not the method name, and two getters both return SettingDao.
     */
    public abstract EntityDao getI18nDao();
    public abstract FormDao getEquipmentDao();
    public abstract TagDao getTodoListDao();
    public abstract FieldCacheDao getInboxItemDao();
    public abstract ActionDao getActionDao();
    public abstract RecordDao getQueueDao();
    public abstract ConsentFormCacheDao getFormDao();
    public abstract ConsentFormDao getFieldCacheDao();
    public abstract TodoListTaskDao getSharedListDao();
    public abstract SettingDao getHistoricalFormEditedDataDao(); // historique modif
    public abstract InboxDao getTodoListTaskEditedDataDao(); // todolist
    public abstract TodoListDao getTodoListPlanDao(); // todolist
    public abstract FormHistoryService getTodoListTaskDao();
    public abstract SettingDao getSettingDao();
    public abstract CategoryDao getConsentFormDao();

    /**
     * Room chains these by their start and end versions, so registration order does not matter. A
     * file at version 9 runs 9→10, then 10→11, and so on up to 26→27. Room then compares each
     * table with its entity, so every column name, type and nullability written here must match
     * the entity exactly, or opening fails.
     */
    static final Migration migration6To7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // listType is NOT NULL, so the DEFAULT 0 is what fills it for existing QCSharedList
            // rows. SQLite refuses to add a NOT NULL column without a non-null default.
            database.execSQL("ALTER TABLE QCSharedList ADD COLUMN listType INTEGER NOT NULL DEFAULT 0");
        }
    };

    static final Migration migration7To8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Creates QCFieldCache keyed by formId with one serialized text column. The 15→16 step
            // later drops it and rebuilds it with a different key.
            database.execSQL("CREATE TABLE QCFieldCache (formId TEXT primary key not null, serializedDicoValues TEXT)");
        }
    };

    static final Migration migration8To9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing VelsaTroEditedData rows read the new templateBodies column as NULL.
            database.execSQL("ALTER TABLE VelsaTroEditedData ADD COLUMN templateBodies TEXT DEFAULT NULL");
        }
    };

    static final Migration migration9To10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Dropping before creating replaces QCInboxItem whatever its old shape was, so stored
            // inbox rows are discarded rather than converted.
            database.execSQL("DROP TABLE IF EXISTS QCInboxItem");
            database.execSQL("CREATE TABLE QCInboxItem (id TEXT primary key not null, customerId TEXT, sentAt TEXT," +
                    "editedAt TEXT, inboxType INTEGER not null, sender TEXT, userUPN TEXT," +
                    "priority INTEGER not null, subject TEXT, replyTo TEXT, formId TEXT, activityId TEXT, parentActivityId TEXT, itemData TEXT)");
        }
    };

    static final Migration migration10To11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite's ALTER TABLE adds only one column per statement, hence four separate
            // statements. itemDataStatus is NOT NULL and starts at 0 for existing rows.
            database.execSQL("ALTER TABLE VelsaTroEditedData ADD COLUMN itemData TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE VelsaTroEditedData ADD COLUMN itemDataStatus INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE VelsaTroEditedData ADD COLUMN activityId TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE VelsaTroEditedData ADD COLUMN parentActivityId TEXT DEFAULT NULL");

            // Recreating QCInboxItem a second time removes the customerId column and again
            // discards every inbox row.
            database.execSQL("DROP TABLE IF EXISTS QCInboxItem");
            database.execSQL("CREATE TABLE QCInboxItem (id TEXT primary key not null, sentAt TEXT," +
                    "editedAt TEXT, inboxType INTEGER not null, sender TEXT, userUPN TEXT," +
                    "priority INTEGER not null, subject TEXT, replyTo TEXT, formId TEXT, activityId TEXT, parentActivityId TEXT, itemData TEXT)");
        }
    };

    static final Migration migration11To12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // itemDataStatus and formType are NOT NULL with DEFAULT 0, so existing history rows
            // start at 0. The other three new columns start as NULL.
            database.execSQL("ALTER TABLE VelsaTroHistoricalEditedData ADD COLUMN itemData TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE VelsaTroHistoricalEditedData ADD COLUMN itemDataStatus INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE VelsaTroHistoricalEditedData ADD COLUMN itemDataComment TEXT DEFAULT NULL");

            database.execSQL("ALTER TABLE VelsaTroHistoricalEditedData ADD COLUMN formType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE VelsaTroHistoricalEditedData ADD COLUMN organizationalUnitStringExtract TEXT DEFAULT NULL");
        }
    };

    static final Migration migration12To13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing inbox items hold NULL in both new entity columns until they are rewritten.
            database.execSQL("ALTER TABLE QCInboxItem ADD COLUMN entitySchemaId TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE QCInboxItem ADD COLUMN entityInstanceId TEXT DEFAULT NULL");
        }
    };

    static final Migration migration13To14 = new Migration(13, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Gives the history table the same two activity columns that 10→11 added to
            // VelsaTroEditedData.
            database.execSQL("ALTER TABLE VelsaTroHistoricalEditedData ADD COLUMN activityId TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE VelsaTroHistoricalEditedData ADD COLUMN parentActivityId TEXT DEFAULT NULL");
        }
    };

    static final Migration migration14To15 = new Migration(14, 15) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // This step alters four tables. The upgrade runs inside the open helper's transaction,
            // so if any statement fails, the file stays at version 14 and the open throws.
            database.execSQL("ALTER TABLE VelsaTroEditedData ADD COLUMN formParentId TEXT DEFAULT NULL");

            database.execSQL("ALTER TABLE VelsaTro ADD COLUMN formParentId TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE VelsaTro ADD COLUMN formParentName TEXT DEFAULT NULL");

            database.execSQL("ALTER TABLE VelsaTroHistoricalEditedData ADD COLUMN formParentId TEXT DEFAULT NULL");

            // isActive is NOT NULL with DEFAULT 0, so every existing equipment row starts at 0.
            // The constraint order after the type makes no difference to SQLite.
            database.execSQL("ALTER TABLE QCEquipment ADD COLUMN isActive INTEGER DEFAULT 0 NOT NULL");
            database.execSQL("ALTER TABLE QCEquipment ADD COLUMN correlationId TEXT DEFAULT NULL");
        }
    };

    static final Migration migration15To16 = new Migration(15, 16) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Replaces QCFieldCache. The old formId key becomes an ordinary column under a new id
            // key, and values cached before this step are lost.
            database.execSQL("DROP TABLE IF EXISTS QCFieldCache");
            database.execSQL("CREATE TABLE QCFieldCache (id TEXT primary key not null, formId TEXT, basefieldFullId TEXT," +
                    "value TEXT, timestamp TEXT, userUPN TEXT)");
        }
    };

    static final Migration migration16To17 = new Migration(16, 17) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing edited-data rows get NULL in both new columns.
            database.execSQL("ALTER TABLE VelsaTroEditedData ADD COLUMN stringExtractOriginal TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE VelsaTroEditedData ADD COLUMN bindingData TEXT DEFAULT NULL");
        }
    };

    static final Migration migration17To18 = new Migration(17, 18) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing inbox rows get a NULL folderPath.
            database.execSQL("ALTER TABLE QCInboxItem ADD COLUMN folderPath TEXT DEFAULT NULL");
        }
    };

    static final Migration migration18To19 = new Migration(18, 19) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE QCTodoListTaskEditedData (id TEXT primary key not null, taskId TEXT, todoListId TEXT," +
                    " userUPN TEXT, editedAt TEXT, editedData TEXT, dataState INTEGER not null, transferState INTEGER not null)");

            database.execSQL("CREATE TABLE QCTodoList (id TEXT primary key not null, eTag TEXT, todoListId TEXT, todoListName TEXT," +
                    " folderPath TEXT, plannedStartDate TEXT, plannedEndDate TEXT, includeId TEXT, ownerUPN TEXT, additionalData TEXT, state INTEGER not null)");

            database.execSQL("CREATE TABLE QCTodoListTask (id TEXT primary key not null, eTag TEXT, taskId TEXT," +
                    " taskOrder INTEGER not null, todoListId TEXT, taskName TEXT, cycleDay TEXT, station TEXT, " +
                    "estimatedDuration TEXT, entityInstanceCode TEXT, plannedStartDate TEXT, plannedEndDate TEXT, groupingKey TEXT, " +
                    "formName TEXT, state INTEGER not null, additionalData TEXT )");
        }
    };

    static final Migration migration19To20 = new Migration(19, 20) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // transferState has no default, so each inserted consent row must carry it.
            database.execSQL("CREATE TABLE QCConsentFormRGPD (id TEXT primary key not null, formId TEXT, fieldFullId TEXT, " +
                    "acceptedAt TEXT, userUPN TEXT, transferState INTEGER not null)");
        }
    };

    static final Migration migration20To21 = new Migration(20, 21) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Creates the translation table. entityType and entityId are required, while every
            // other column may be NULL.
            database.execSQL("CREATE TABLE QCI18n (id TEXT primary key not null, entityType INTEGER NOT NULL, " +
                    "entityId TEXT NOT NULL, entityName TEXT DEFAULT NULL, description TEXT DEFAULT NULL, language TEXT, " +
                    "data TEXT, s1 TEXT, s2 TEXT, s3 TEXT, s4 TEXT, s5 TEXT)");

            // The composite index serves queries that filter on entityType, then entityId, then
            // language. A query that does not constrain entityType cannot use it.
            database.execSQL("CREATE INDEX IX_QCI18n ON QCI18n (entityType, entityId, language)");

            // defaultLanguage is added as a nullable column to three content tables, and
            // usedLanguage to edited data below.
            database.execSQL("ALTER TABLE QCSharedList ADD COLUMN defaultLanguage TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE VelsaTro ADD COLUMN defaultLanguage TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE QCEquipment ADD COLUMN defaultLanguage TEXT DEFAULT NULL");

            database.execSQL("ALTER TABLE VelsaTroEditedData ADD COLUMN usedLanguage TEXT DEFAULT NULL");
        }
    };

    static final Migration migration21To22 = new Migration(21, 22) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE QCConsentFormRGPD ADD COLUMN formName TEXT DEFAULT NULL");
            // accepted is NOT NULL with DEFAULT 0, so consent rows recorded before this step read
            // 0.
            database.execSQL("ALTER TABLE QCConsentFormRGPD ADD COLUMN accepted INTEGER DEFAULT 0 NOT NULL");
        }
    };

    static final Migration migration22To23 = new Migration(22, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The same nullable qcScriptObj column goes on both VelsaTro and its edited data.
            database.execSQL("ALTER TABLE VelsaTro ADD COLUMN qcScriptObj TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE VelsaTroEditedData ADD COLUMN qcScriptObj TEXT DEFAULT NULL");
        }
    };

    static final Migration migration23To24 = new Migration(23, 24) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Rows inserted without the flags get isMultipleSelection 0 and isPopup 1.
            database.execSQL("CREATE TABLE QCAction (id TEXT primary key not null, name TEXT, description TEXT, " +
                    "actionParam TEXT, isMultipleSelection INTEGER DEFAULT 0 NOT NULL," +
                    "isPopup INTEGER DEFAULT 1 NOT NULL)");
        }
    };

    static final Migration migration24To25 = new Migration(24, 25) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Adds masterId as NULL to both edited-data tables.
            database.execSQL("ALTER TABLE VelsaTroEditedData ADD COLUMN masterId TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE VelsaTroHistoricalEditedData ADD COLUMN masterId TEXT DEFAULT NULL");
        }
    };

    static final Migration migration25To26 = new Migration(25, 26) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Adds internalData as NULL to both edited-data tables.
            database.execSQL("ALTER TABLE VelsaTroEditedData ADD COLUMN internalData TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE VelsaTroHistoricalEditedData ADD COLUMN internalData TEXT DEFAULT NULL");
        }
    };

    static final Migration migration26To27 = new Migration(26, 27) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // ownerEditedDataId, childOrder, childFormName and childState are NOT NULL with no
            // default, so each queued row must carry them. childEditedDataId and the two inject
            // columns may be NULL.
            database.execSQL("CREATE TABLE QCQueue (id TEXT primary key not null, ownerEditedDataId TEXT not null, childOrder INTEGER not null, childFormName TEXT not null, childEditedDataId TEXT, childState INTEGER NOT NULL, dataToInjectInChild TEXT, dataToInjectInParent TEXT)");
        }
    };

    /**
     * volatile makes a fully built instance visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile QuickConnectDatabase instance;

    /**
     * Double-checked locking takes the lock only while instance is still null. The inner check
     * stops two threads that both saw null from building two databases. After the first call, the
     * context argument is ignored. A new application in the same process (a host running many)
     * gets its own file's database.
     */
    public static QuickConnectDatabase getInstance(Context context) {
        // The short-circuit matters: isOtherFile reads instance, so it runs only once instance is
        // non-null.
        if (instance == null || isOtherFile()) {
            synchronized (QuickConnectDatabase.class) {
                // Rechecked under the lock, so a thread that waited does not rebuild a database
                // another thread just built.
                if (instance == null || isOtherFile()) {
                    if (instance != null) {
                        // The old database is closed before the reference is replaced, so its
                        // connection is not left open after the path changes.
                        instance.close();
                    }
                    // We register the custom callback
                    String databaseName = DebugFlags.getInstance().getDatabasePath() + "QuickConnect.db";
                    // The path is joined to the name with no separator added, so a configured path
                    // must end with one. For example, "/x/db/" gives "/x/db/QuickConnect.db" and
                    // an empty path gives the bare name. The application context keeps the
                    // database from holding an Activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), QuickConnectDatabase.class, databaseName)
                            .addMigrations(migration6To7)
                            .addMigrations(migration7To8)
                            .addMigrations(migration8To9)
                            .addMigrations(migration9To10)
                            .addMigrations(migration10To11)
                            .addMigrations(migration11To12)
                            .addMigrations(migration12To13)
                            .addMigrations(migration13To14)
                            .addMigrations(migration14To15)
                            .addMigrations(migration15To16)
                            .addMigrations(migration16To17)
                            .addMigrations(migration17To18)
                            .addMigrations(migration18To19)
                            .addMigrations(migration19To20)
                            .addMigrations(migration20To21)
                            .addMigrations(migration21To22)
                            .addMigrations(migration22To23)
                            .addMigrations(migration23To24)
                            .addMigrations(migration24To25)
                            .addMigrations(migration25To26)
                            .addMigrations(migration26To27)
                            .addCallback(databaseCallback)
                            .build();
                }
            }
        }
        // build() does not open the file. Room opens it and runs any needed migrations on first
        // access, so migration errors surface there rather than here.
        return instance;
    }

    /**
     * Requires instance to be non-null. It compares the currently configured file name with the
     * name the open helper was built with. If the path moves from "/a/" to "/b/", then
     * "/b/QuickConnect.db" differs from "/a/QuickConnect.db" and this returns true.
     */
    private static boolean isOtherFile() {
        return !(DebugFlags.getInstance().getDatabasePath() + "QuickConnect.db").equals(instance.getOpenHelper().getDatabaseName());
    }

    /**
     * Answers without opening the database, using the same file name that getInstance builds.
     */
    public static boolean databaseExists() {
        String databaseName = DebugFlags.getInstance().getDatabasePath();
        // A null or empty configured path is reported as existing without any file check.
        if (TextUtils.isEmpty(databaseName)) {
            return true;
        }

        databaseName = databaseName + "QuickConnect.db";
        File dbFile = new File(databaseName);

        return dbFile.exists();
    }

    /**
     * Room calls onCreate once when it makes a new file, and onOpen on each open. Both overrides
     * only call the base implementation.
     */
    private static Callback databaseCallback = new Callback() {
        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            super.onCreate(db);
        }
        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            super.onOpen(db);
        }
    };
}
