/*
 * Copies one source file into a subfolder of an upload cache under the app storage path, either as
 * a raw byte copy or wrapped in a zip archive. The outcome goes into the caller's Bundle:
 * "custom_action_rc" is 0 with "dump_backup_fullfilename" set to the written file's absolute path,
 * or 1 with "custom_action_message" explaining the failure.
 */
package app.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import app.filepicker.FilePickUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Helper class to help back up the database. */
public abstract class BackupDatabaseHelper extends SQLiteOpenHelper {

  public static void packageForUpload(
      Bundle b, String sourceFilename, String subDir, String destinationFilename, boolean zipUp) {

    try {
      String appPath = FilePickUtils.getStoragePath(true);
      File rootFolder = new File(appPath + "/uploadcache/");

      // An unwritable or absent uploadcache is reported as a failure.
      if (!rootFolder.canWrite()) {
        b.putInt("custom_action_rc", 1);
        b.putString("custom_action_message", "uploadcache not writable");
        return;
      }

      if (zipUp) {
        // The check ignores case, so "backup.db" becomes "backup.db.zip" while "Dump.ZIP" is kept
        // as is.
        if (!destinationFilename.toLowerCase().endsWith(".zip")) {
          destinationFilename = destinationFilename.concat(".zip");
        }
      }

      File uploadPath = new File(rootFolder, subDir);
      if (!uploadPath.exists()) {
        // If the folder cannot be created, opening the output stream below throws, and the catch
        // reports the failure.
        uploadPath.mkdirs();
      }

      File sourceFile = new File(sourceFilename);
      File uploadFile = new File(uploadPath, destinationFilename);

      if (zipUp) {
        byte data[] = new byte[2048];
        // Resources close in reverse order, so the ZipOutputStream finishes the archive before the
        // underlying file stream closes.
        try (FileOutputStream dest = new FileOutputStream(uploadFile);
            ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(dest));
            FileInputStream fis = new FileInputStream(sourceFile);
            BufferedInputStream origin = new BufferedInputStream(fis, 2048)) {
          // The entry uses only the source file's base name, so the archive holds a single entry
          // with no directory path.
          ZipEntry entry = new ZipEntry(sourceFile.getName());
          zout.putNextEntry(entry);

          int count;
          while ((count = origin.read(data, 0, 2048)) != -1) {
            zout.write(data, 0, count);
          }
        }

      } else {
        try (FileInputStream fIn = new FileInputStream(sourceFile);
            FileOutputStream fOut = new FileOutputStream(uploadFile);
            FileChannel fCin = fIn.getChannel();
            FileChannel fCout = fOut.getChannel()) {
          // Copies the source's full length, starting at position 0 of the output file.
          fCout.transferFrom(fCin, 0, fCin.size());
        }
      }
      b.putInt("custom_action_rc", 0);
      b.putString("dump_backup_fullfilename", uploadFile.getAbsolutePath());
    } catch (Exception e) {
      b.putInt("custom_action_rc", 1);
      b.putString("custom_action_message", e.getMessage());
    }
  }

  protected BackupDatabaseHelper() {
    super((Context) null, (String) null, 0, (SQLiteDatabase.OpenParams) null);
  }
}
