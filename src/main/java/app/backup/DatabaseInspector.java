package app.backup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

/** Helpers to inspect the tables of a database. */
public class DatabaseInspector {

  /**
   * Return a list of all tables and their point-in-time record counts.
   *
   * @param databasePath Path to the database on disk.
   * @param magicValue Not used.
   * @param reportOut Not used.
   * @return One "table=count" entry per table, or null if the path is empty.
   */
  public static String[] listTableCounts(
      String databasePath, String magicValue, Bundle reportOut) {
    // A null or empty path yields null, not an empty array.
    if (TextUtils.isEmpty(databasePath)) {
      return null;
    }

    SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
    if (db == null) {
      return null;
    }

    // Build the SELECT COUNT values from all tables.
    ArrayList<String> tables = listTables(db);

    ArrayList<String> results = new ArrayList<>();
    for (String table : tables) {
      // One entry per table, such as "users=42", or "users=-1" when the count could not be read.
      results.add(String.format("%1$s=%2$d", table, countRows(db, table)));
    }

    // Closed only after every countRows call, since each query uses this handle.
    db.close();

    return results.toArray(new String[results.size()]);
  }

  /**
   * Return the count of records in the table.
   *
   * @param db Reference to the database.
   * @param table Name of the table.
   * @return Number of rows in the table, or -1 if it could not be read.
   */
  private static int countRows(SQLiteDatabase db, String table) {
    // Stays -1 when the cursor is null or returns no row.
    int count = -1;
    // Quote the table name so names with spaces, keywords or quotes still form valid SQL.
    Cursor cursor =
        db.rawQuery("SELECT COUNT (1) FROM \"" + table.replace("\"", "\"\"") + "\"", null);
    if (cursor != null) {
      if (cursor.getCount() > 0 && cursor.moveToFirst()) {
        count = cursor.getInt(0);
      }
      cursor.close();
    }
    return count;
  }

  /**
   * Return all the tables within the database.
   *
   * @param db Reference to the database.
   * @return Tables in the database.
   */
  private static ArrayList<String> listTables(SQLiteDatabase db) {
    // Stays empty when the database has no other tables, giving an empty array upstream.
    ArrayList<String> results = new ArrayList<>();
    // Skip any tables that might have special meaning.
    String sql =
        "SELECT tbl_name "
            + "FROM sqlite_master "
            + "WHERE type = 'table' "
            + "and tbl_name != 'android_metadata' "
            + "and tbl_name != 'sqlite_sequence'";
    // android_metadata holds the locale and sqlite_sequence holds AUTOINCREMENT counters.
    Cursor cursor = db.rawQuery(sql, null);
    if (cursor != null) {
      if (cursor.getCount() > 0 && cursor.moveToFirst()) {
        do {
          results.add(cursor.getString(0));
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return results;
  }
}
