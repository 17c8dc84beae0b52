package com.c2s.quickconnectcore.contentprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import app.backup.BackupDatabaseHelper;
import app.backup.DatabaseInspector;
import app.filepicker.FilePickUtils;

/**
 * Provider of the authority "<package>.fileprovider": file URIs of attachments and documents
 * (roots in @xml/file_paths), and the custom calls "count_files" and "diagnostic" of the sync.
 */
public class BaseFileProvider extends FileProvider {

    /**
     * Path of the file behind a URI of this provider (or of a file URI), null when no root of
     * the provider holds it.
     */
    public static String getPathForUri(Context p_context, String p_authority, Uri p_uri) {
        if (p_uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(p_uri.getScheme())) {
            return p_uri.getPath();
        }
        List<String> segments = p_uri.getPathSegments();
        if (!ContentResolver.SCHEME_CONTENT.equals(p_uri.getScheme()) || !TextUtils.equals(p_authority, p_uri.getAuthority())
                || segments.size() < 2) {
            return null;
        }
        // The first segment names the root: the file is the root whose own URI gives this one.
        String relative = TextUtils.join("/", segments.subList(1, segments.size()));
        File[] roots = {p_context.getFilesDir(), p_context.getCacheDir(), p_context.getExternalFilesDir(null),
                p_context.getExternalCacheDir(), Environment.getExternalStorageDirectory()};
        for (File root : roots) {
            if (root == null) {
                continue;
            }
            File file = new File(root, relative);
            try {
                if (p_uri.getPath().equals(getUriForFile(p_context, p_authority, file).getPath())) {
                    return file.getPath();
                }
            } catch (IllegalArgumentException e) {
                // root not served by this provider
            }
        }
        return null;
    }

    /**
     * "count_files": files under the folder "count_files_directory" (content://<authority>/<folder>
     * of the app's external files) in "count_files_response". "diagnostic": packages the database
     * "diagnostic_db_path" for upload ("custom_action_rc" 0 or 1) and lists "table=rows" in
     * "diagnostic_lines".
     */
    @Override
    public Bundle call(String p_method, String p_arg, Bundle p_extras) {
        Bundle result = new Bundle();
        if ("count_files".equals(p_method)) {
            String directory = p_extras == null ? null : p_extras.getString("count_files_directory");
            int count = 0;
            File root = getContext().getExternalFilesDir(null);
            if (!TextUtils.isEmpty(directory) && root != null) {
                count = countFiles(new File(root, Uri.parse(directory).getPath()));
            }
            result.putInt("count_files_response", count);
            return result;
        }
        if ("diagnostic".equals(p_method)) {
            String dbPath = p_extras == null ? null : p_extras.getString("diagnostic_db_path");
            if (TextUtils.isEmpty(dbPath)) {
                result.putInt("custom_action_rc", 1);
                return result;
            }
            new File(FilePickUtils.getStoragePath(true), "uploadcache").mkdirs();
            BackupDatabaseHelper.packageForUpload(result, dbPath, "diagnostic", new File(dbPath).getName(), true);
            result.putStringArray("diagnostic_lines", DatabaseInspector.listTableCounts(dbPath, null, result));
            return result;
        }
        return super.call(p_method, p_arg, p_extras);
    }

    private static int countFiles(File p_directory) {
        File[] files = p_directory.listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                count += file.isDirectory() ? countFiles(file) : 1;
            }
        }
        return count;
    }
}
