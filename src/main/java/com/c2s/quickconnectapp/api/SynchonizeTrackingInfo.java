/*
 * Collects the counters of one synchronisation run and, in dumpInfo, logs them as a single "SYNC"
 * event through CrashLogger. Callers fill the public fields during the run, and the constructor
 * stamps the start time. dumpInfo stamps the end time and counts files under the external files
 * directory through the content provider's "count_files" call. It then adds per-table row counts
 * from the provider's "diagnostic" call and sends all counts as event properties, with the elapsed
 * milliseconds as the duration.
 */
package com.c2s.quickconnectapp.api;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.c2s.quickconnectapp.database.QuickConnectDatabase;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.core.BaseApplication;

import util.IntegerConverter;

import app.crashlog.CrashLogger;

public class SynchonizeTrackingInfo {
    private static String mTag = "SynchonizeTrackingInfo";

    /**
     * Epoch milliseconds; the difference between StartSyncDate and EndSyncDate is the logged
     * duration.
     */
    public long StartSyncDate;
    public long EndSyncDate;
    public int EditedDataCount;
    public int ConsentsDataCount;
    public int AttachmentToTransfertCount;
    public int AttachmentToIndexCount;
    public boolean ManualSync;
    public int InboxDownloadedCount;
    public int ActionDownloadedCount;
    public int I18nDatasDownloadedCount;
    public int InboxDeletedCount;
    public int ActionDeletedCount;
    public int I18nDatasDeletedCount;
    public boolean HasMoreData;
    /**
     * Status and ErrorCode default to "OK" and 0 and appear in the event message as STATE and
     * ERRORCODE.
     */
    public String Status;
    public int ErrorCode;
    public int FormDownloadedCount;
    public int FormDeletedCount;
    public int SharedListDownloadedCount;
    public int SharedListDeletedCount;
    public int OldEditedDataDeletedCount;
    public SynchronizeRepositoryResponse ResponseForTrigger;
    public String QRCode;
    /**
     * calculateNbFiles recomputes this on every dumpInfo, so any value set by a caller is
     * overwritten.
     */
    public int CountNbFilesProvider;

    public SynchonizeTrackingInfo() {
        StartSyncDate = Calendar.getInstance().getTimeInMillis();
        this.EndSyncDate = 0;
        this.ManualSync = false;
        this.EditedDataCount = 0;
        this.ConsentsDataCount = 0;
        this.AttachmentToTransfertCount = 0;
        this.AttachmentToIndexCount = 0;
        this.Status = "OK";
        this.ErrorCode = 0;
        this.FormDownloadedCount = 0;
        this.FormDeletedCount = 0;
        this.SharedListDownloadedCount = 0;
        this.SharedListDeletedCount = 0;
        this.OldEditedDataDeletedCount = 0;
        this.QRCode = "";
        this.CountNbFilesProvider = 0;

        this.ResponseForTrigger = null;
    }

    private void calculateNbFiles() {
        CountNbFilesProvider = 0;

        Uri content_url = Uri.withAppendedPath(Uri.parse("content://" + SyncAdapter.AUTHORITY), "custom_action");
        ContentResolver MyResolver = BaseApplication.getInstance().getContentResolver();

        Bundle bundle = new Bundle();

        File[] listFilesEntities = BaseApplication.getInstance().getExternalFilesDir(null).listFiles();

        if (listFilesEntities != null) {
            for (File filesEntities : listFilesEntities) {
                if (filesEntities.isDirectory()) {
                    Uri uri = new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_CONTENT)
                            .authority(SyncAdapter.AUTHORITY)
                            .appendPath(filesEntities.getName())
                            .build();
                    String entityPath = uri.toString() + "/";

                    // The same bundle is reused, and putString overwrites the directory key on
                    // each pass.
                    bundle.putString("count_files_directory", entityPath);
                    Bundle callResult = MyResolver.call(content_url, "count_files", null, bundle);
                    if (callResult != null) {
                        int nbFiles = callResult.getInt("count_files_response");
                        CountNbFilesProvider += nbFiles;
                    }
                } else {
                    CountNbFilesProvider++;
                }

            }
        }
    }

    /**
     * Asks the provider to diagnose the Room database at its file path. With return code 0, each
     * line of the form "name=count" becomes the property "QCT_name" holding the parsed number, so
     * "Form=12" gives QCT_Form=12.
     */
    private void calculateNbRowInDatabase(Map<String, Object> customData) {
        if (customData == null) {
            return;
        }

        Uri content_url = Uri.parse("content://" + SyncAdapter.AUTHORITY);
        Uri action_url = Uri.withAppendedPath(content_url, "custom_action");

        ContentResolver MyResolver = BaseApplication.getInstance().getContentResolver();

        Bundle bundle = new Bundle();
        QuickConnectDatabase roomDb = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        bundle.putString("diagnostic_db_path", roomDb.getOpenHelper().getWritableDatabase().getPath());
        bundle.putString("count_files_directory", content_url.toString());

        Bundle callResult = MyResolver.call(action_url, "diagnostic", null, bundle);
        if (callResult != null) {
            int mgrRetCode = callResult.getInt("custom_action_rc");
            if (mgrRetCode == 0) {
                String[] diagnosticLines = callResult.getStringArray("diagnostic_lines");
                if (diagnosticLines != null) {
                    for (String line : diagnosticLines) {
                        int pos = line.indexOf("=");
                        // A line with no "=" or one starting with "=" has no name, so it is
                        // skipped.
                        if (pos <= 0) continue;
                        String keyLine = String.format("QCT_%1$s", line.substring(0, pos));
                        Integer nbRows = IntegerConverter.parseInteger(line.substring(pos + 1));
                        customData.put(keyLine, nbRows);
                    }
                } else {
                    CrashLogger.getInstance().logNotice(mTag, "Diagnostic sur ContentProvider en erreur. Pas de lignes de diagnostic retournée");
                }
            } else {
                CrashLogger.getInstance().logNotice(mTag, String.format(Locale.ROOT, "Diagnostic sur ContentProvider en erreur. Code erreur=%1$d", mgrRetCode));
            }
        } else {
            CrashLogger.getInstance().logNotice(mTag, "Diagnostic sur ContentProvider en erreur. Pas de bundle retourné");
        }
    }

    private void onBeforeDump(Map<String, Object> customData) {
        calculateNbFiles();
        calculateNbRowInDatabase(customData);
    }

    /**
     * synchronized so that dumps on the same instance run one after another.
     */
    public synchronized void dumpInfo() {
        EndSyncDate = Calendar.getInstance().getTimeInMillis();

        Map<String, Object> customData = new HashMap<String, Object>();
        StringBuilder output = new StringBuilder();
        output.append(String.format(Locale.ROOT, "MODE=%1$s", ManualSync ? "MANUAL_SYNC" : "AUTO_SYNC"));
        // This must run before NBFILESINPROVIDER is put, because calculateNbFiles resets and
        // refills CountNbFilesProvider.
        onBeforeDump(customData);

        // The message then reads, for example, "MODE=AUTO_SYNC, STATE=OK, ERRORCODE=0, QRCode=".
        output.append(String.format(Locale.ROOT, ", STATE=%1$s, ERRORCODE=%2$d", Status, ErrorCode));
        output.append(String.format(", QRCode=%1$s", QRCode));

        customData.put("EDITEDDATA", this.EditedDataCount);
        customData.put("CONSENTSDATA", this.ConsentsDataCount);
        customData.put("ATTTOTRANSFERT", this.AttachmentToTransfertCount);
        customData.put("ATTTOINDEX", this.AttachmentToIndexCount);


        customData.put("FORMDOWNLOADED", this.FormDownloadedCount);
        customData.put("FORMDELETED", this.FormDeletedCount);
        customData.put("SLDOWNLOADED", this.SharedListDownloadedCount);
        customData.put("SLDELETED", this.SharedListDeletedCount);

        customData.put("OLDEDITEDDATADELETED", this.OldEditedDataDeletedCount);

        customData.put("NBFILESINPROVIDER", this.CountNbFilesProvider);

        // The cast to int holds up to about 24.8 days of milliseconds.
        int duration = (int) (EndSyncDate - StartSyncDate);

        CrashLogger.getInstance().logEventWithProperties("SYNC", output.toString(), duration, 5001, customData);
    }
}
