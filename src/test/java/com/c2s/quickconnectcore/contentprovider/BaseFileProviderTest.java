/*
 * Calls the provider behind "<package>.fileprovider" through ContentResolver.call on its
 * "custom_action" URI. One call, "count_files", counts the files under a provider URI. The other,
 * "diagnostic", reports the row count of each table and writes a copy of a database. Before each
 * test, the static root cache of FileProvider is cleared by reflection, so URIs resolve against
 * the current test's folders.
 */
package com.c2s.quickconnectcore.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.c2s.quickconnect.QuickConnectApplication;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The custom calls of the provider behind "<package>.fileprovider", as the sync makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class BaseFileProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String authority = context.getPackageName() + ".fileprovider";
    private final Uri action = Uri.parse("content://" + authority + "/custom_action");

    /** FileProvider keeps each authority's roots for the process; Robolectric gives every test new folders. */
    @Before
    public void forgetTheRootsOfEarlierTests() throws Exception {
        // sCache is static, so it is read with a null receiver once it is made accessible.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void countFilesCountsTheFilesOfAFolderAndItsSubfolders() throws Exception {
        File folder = new File(context.getExternalFilesDir(null), "logs");
        // The folder holds a.txt at its top and b.txt inside "old". The subfolder itself is not
        // counted, which gives the expected 2.
        new File(folder, "old").mkdirs();
        new File(folder, "a.txt").createNewFile();
        new File(folder, "old/b.txt").createNewFile();
        Bundle extras = new Bundle();
        // The folder is passed as a provider URI, not a path. The expected count shows that
        // "logs/" resolves to the folder built above.
        extras.putString("count_files_directory", "content://" + authority + "/logs/");

        Bundle answer = context.getContentResolver().call(action, "count_files", null, extras);

        assertEquals(2, answer.getInt("count_files_response"));
        File file = new File(folder, "a.txt");
        Uri uri = BaseFileProvider.getUriForFile(context, authority, file);
        // Canonical paths are compared so that different spellings of the same file still count as
        // equal.
        assertEquals(file.getCanonicalPath(), new File(BaseFileProvider.getPathForUri(context, authority, uri)).getCanonicalPath());
    }

    @Test
    public void diagnosticListsTheRowsOfEachTableAndPackagesTheDatabase() {
        File db = context.getDatabasePath("diagnostic-test.db");
        db.getParentFile().mkdirs();
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
        // One table with two rows, so the diagnostic lines must include "forms=2".
        sql.execSQL("CREATE TABLE forms (id INTEGER)");
        sql.execSQL("INSERT INTO forms VALUES (1), (2)");
        sql.close();
        Bundle extras = new Bundle();
        extras.putString("diagnostic_db_path", db.getPath());

        Bundle answer = context.getContentResolver().call(action, "diagnostic", null, extras);

        // The default of -1 makes a missing return code fail the check instead of reading as 0.
        assertEquals(0, answer.getInt("custom_action_rc", -1));
        assertTrue(Arrays.asList(answer.getStringArray("diagnostic_lines")).contains("forms=2"));
        assertTrue(new File(answer.getString("dump_backup_fullfilename")).exists());
    }
}
