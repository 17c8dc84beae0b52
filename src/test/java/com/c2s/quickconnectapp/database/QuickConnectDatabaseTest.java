/*
 * Tests the app database by three routes. The first is the shared instance from getInstance, used
 * off the main thread, which writes QuickConnect.db under the path that DebugFlags reports. The
 * second is a schema-26 file built from the generated create statements without the QCQueue table,
 * then opened with migration26To27. The third is a set of throwaway databases for the attachment
 * and shared-list DAOs. openTestDatabase adds that migration and allows main-thread queries, so
 * those DAO tests run inline.
 */
package com.c2s.quickconnectapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.TestApplication;
import app.database.dao.CategoryDao;
import app.database.dao.FormDao;
import app.formdata.ActionDescriptor;
import app.formdata.ChoiceListEntity;
import app.formdata.DocumentTransfer;
import app.formdata.EditedForm;
import debug.DebugFlags;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class QuickConnectDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call names its own file, so the tests do not share rows.
     */
    private QuickConnectDatabase openTestDatabase(String p_name) {
        return Room.databaseBuilder(context, QuickConnectDatabase.class, p_name)
                .addMigrations(QuickConnectDatabase.migration26To27).allowMainThreadQueries().build();
    }

    @Test
    public void editedFormIsSavedAndListedThroughTheAppDatabase() throws Exception {
        QuickConnectDatabase db = QuickConnectDatabase.getInstance(context);
        EditedForm form = new EditedForm();
        form.editedFormId = "e1";
        form.formId = "f1";
        form.userUpn = "ann@org";
        form.dataState = 1;
        form.transferState = 1;
        form.editedAt = new Date(1700000000000L);
        // The app's database refuses the main thread, as on a device.
        List<EditedForm> pending = Executors.newSingleThreadExecutor().submit(() -> {
            db.getQueueDao().insert(form);
            return db.getQueueDao().getAll();
        }).get();
        assertEquals(1, pending.size());
        assertEquals("f1", pending.get(0).formId);
        assertEquals(form.editedAt, pending.get(0).editedAt);
        // Writing through the shared instance is expected to have created the file at the
        // DebugFlags database path, and databaseExists must agree.
        assertTrue(new File(DebugFlags.getInstance().getDatabasePath() + "QuickConnect.db").exists());
        assertTrue(QuickConnectDatabase.databaseExists());
    }

    @Test
    public void version26FileIsMigratedKeepingItsRows() {
        // Builds a version-26 file with the plain SQLite helper, so Room later finds an older
        // schema and must migrate.
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(context).name("v26.db")
                        .callback(new SupportSQLiteOpenHelper.Callback(26) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase p_db) {
                                for (String sql : QuickConnectDatabase_Impl.CREATE_STATEMENTS) {
                                    // The table name is matched with a space on each side, so only
                                    // statements that name QCQueue itself are skipped.
                                    if (!sql.contains(" QCQueue ")) {
                                        p_db.execSQL(sql);
                                    }
                                }
                                // This row has to survive the migration, and the test checks that
                                // it does.
                                p_db.execSQL("INSERT INTO QCAction (id, name) VALUES (?, ?)", new Object[]{"a1", "Close"});
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase p_db, int p_old, int p_new) {
                            }
                        }).build());
        // Opening for writing runs onCreate. Closing the helper then frees the file before Room
        // opens it.
        helper.getWritableDatabase();
        helper.close();

        QuickConnectDatabase db = openTestDatabase("v26.db");
        // The stored name is "Close", so this lookup is expected to ignore case.
        ActionDescriptor action = db.getActionDao().findByName("CLOSE");
        assertEquals("a1", action.actionId);
        // The migration must have created QCQueue with a childOrder column, and it starts empty.
        Cursor c = db.query("SELECT childOrder FROM QCQueue", null);
        assertEquals(0, c.getCount());
        c.close();
        db.close();
    }

    @Test
    public void attachmentsAreFoundByIdAndByRemoteUri() {
        QuickConnectDatabase db = openTestDatabase("att.db");
        CategoryDao dao = db.getConsentFormDao();
        DocumentTransfer t = new DocumentTransfer();
        t.transferId = "t1";
        t.distantUri = "https://store/t1";
        t.transferState = 1;
        dao.insert(t);
        assertEquals("https://store/t1", dao.findById("t1").distantUri);
        // findByName looks an attachment up by its distantUri, while findById matches only the
        // transfer id, as the null result below shows.
        assertEquals("t1", dao.findByName("https://store/t1").transferId);
        assertNull(dao.findById("https://store/t1"));
        // The one row with transferState 1 is expected in findRecent but not in getAll.
        assertEquals(1, dao.findRecent().size());
        assertEquals(0, dao.getAll().size());
        db.close();
    }

    @Test
    public void sharedListIsReadInChunksWithoutRepeatingItsLastCharacter() {
        QuickConnectDatabase db = openTestDatabase("lists.db");
        FormDao dao = db.getEquipmentDao();
        ChoiceListEntity empty = new ChoiceListEntity();
        empty.id = "none";
        dao.insertAll(Collections.singletonList(empty));
        // A row whose data was never set yields a null first chunk.
        assertNull(dao.findForm("none", 10).dataPart1);
        // A raw insert sets the data column directly, giving a known 10-character string.
        db.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO QCSharedList (id, data, listType) VALUES (?, ?, 0)", new Object[]{"l1", "0123456789"});
        String first = dao.findForm("l1", 10).dataPart1;
        // With a size of 10, the first chunk holds 9 characters, "012345678".
        assertEquals("012345678", first);
        // With the same arguments, findFormData returns the remainder, "9", so the two pieces join
        // back into the full text without repeating a character.
        assertEquals("0123456789", first + dao.findFormData("l1", 10, 10));
        // With 11, the 10-character text fits in the first chunk whole.
        assertEquals("0123456789", dao.findForm("l1", 11).dataPart1);
        db.close();
    }
}
