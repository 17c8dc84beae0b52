/*
 * Tests transfers that run after the sync call: attachment upload, document download and log
 * upload. The app starts each upload or download as an intent to QuickConnectTransferService.
 * runTransferService picks up that intent, runs the service until it stops itself, and returns the
 * DocumentTransfer row stored for the request. Results are compared with the files and logs the
 * replacement server recorded. Before each test, setUp points the log upload URL at the server and
 * signs in.
 */
package com.c2s.quickconnectapp.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;


import com.c2s.quickconnect.QuickConnectApplication;
import com.c2s.quickconnectapp.activities.SplashScreenActivity;
import com.c2s.quickconnectapp.services.QuickConnectTransferService;
import com.c2s.quickconnectcore.contentprovider.BaseFileProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.crashlog.CrashLogger;
import app.filepicker.FilePickUtils;
import app.formdata.DocumentTransfer;
import app.formdata.EditedForm;
import app.repository.FavoriteRepository;
import app.repository.SessionRepository;
import app.support.DownloadCache;
import app.transfer.TransferCounters;
import app.transfer.TransferRequest;
import server.ReplacementServer;
import server.ServerState;
import testing.SignedIn;

/** Attachment upload, document download and log upload, as the sync and the transfer service run them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class TransferJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.shared();
        System.setProperty("qc.log.url", server.baseUrl() + "/logs");
        SignedIn.signIn(app);
    }

    /**
     * Runs the job on a new thread and returns its result, or rethrows its exception, through
     * FutureTask.get; the repositories are used this way here.
     */
    private static <T> T offMain(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        new Thread(task).start();
        return task.get();
    }

    /** Runs the transfer service as the system does for the intent the app started, until it stops itself. */
    private DocumentTransfer runTransferService() throws Exception {
        // Polls for a started service intent for up to 400 rounds of 5 ms, about 2 s. If none
        // arrives, started stays null and the next line throws.
        Intent started = null;
        for (int i = 0; i < 400 && started == null; i++) {
            Thread.sleep(5);
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(QuickConnectTransferService.class.getName(), started.getComponent().getClassName());
        // Only the first request in the list is used; its message is the key of the
        // DocumentTransfer row read at the end.
        TransferRequest request = started.<TransferRequest>getParcelableArrayListExtra("transfer_request").get(0);
        // create followed by startCommand with flags 0 and start id 1 delivers the intent the way
        // the system would.
        QuickConnectTransferService service = Robolectric.buildService(QuickConnectTransferService.class, started)
                .create().startCommand(0, 1).get();
        // isStoppedBySelf turns true once the service calls stopSelf, which ends the wait.
        SignedIn.await(() -> shadowOf(service).isStoppedBySelf());
        return offMain(() -> new SessionRepository().findById(request.getMessage()));
    }

    @Test
    public void aFormWithAPhotoIsSentAndThePhotoUploadedUnderItsOwnName() throws Exception {
        // The photo is written under uploadcache and shared through the file provider, so the form
        // holds a content URI.
        File photo = new File(app.getExternalFilesDir(null), "uploadcache/pump.jpg");
        photo.getParentFile().mkdirs();
        byte[] bytes = "photo of the pump".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), bytes);
        Uri uri = BaseFileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", photo);
        // nanoTime keeps the photo and form ids unique on the server.
        String photoId = "ph-" + System.nanoTime();
        EditedForm form = new EditedForm();
        form.editedFormId = "ed-" + System.nanoTime();
        form.formId = "f-inspection";
        form.formName = "Inspection";
        form.userUpn = "alice@acme.test";
        form.editedAt = new Date();
        form.editedData = "[]";
        // As a photo field first records it: its id and local URI only; the name and type come with the file.
        form.attachmentData = "{\"" + photoId + "\":{\"id\":\"" + photoId + "\",\"localUri\":\"" + uri + "\"}}";
        form.transferState = 1;
        offMain(() -> { new FavoriteRepository().insert(form); return null; });

        // The sync sends the form and sets its transferState to 4; the photo is then uploaded by
        // the transfer service that the sync started.
        assertTrue(offMain(() -> QuickConnectWebAPIController.getInstance().SynchronizeFromSyncAdapter(null, true)));
        assertEquals(4, offMain(() -> new FavoriteRepository().findById(form.editedFormId)).transferState);

        DocumentTransfer transfer = runTransferService();
        assertEquals(photoId, transfer.transferId);
        // The error code and message form the failure text, so a failed upload shows why it
        // failed.
        assertEquals(transfer.errorCode + " " + transfer.errorMessage, 4, transfer.transferState);
        ServerState.StoredFile stored = server.state().file(photoId);
        assertArrayEquals(bytes, stored.content);
        // The server has the photo under pump.jpg with type image/jpeg, taken from the file
        // because the form gave neither.
        assertEquals("pump.jpg", stored.name);
        assertEquals("image/jpeg", stored.contentType);
    }

    @Test
    public void aDocumentIsDownloadedOnceThenKeptWhileItsETagIsUnchanged() throws Exception {
        Uri source = Uri.parse(server.baseUrl() + "/storage/files/d-pump-manual");
        ServerState.StoredFile manual = server.state().file("d-pump-manual");
        // The server counts downloads of the file; the count is taken before the first download.
        int before = manual.downloads;

        // startDownload only starts the service; runTransferService then runs the download.
        new DownloadCache().startDownload(app, "d-pump-manual", source, TransferCounters.counter);
        DocumentTransfer first = runTransferService();
        assertEquals(first.errorCode + " " + first.errorMessage, 4, first.transferState);
        assertEquals(manual.eTag, first.eTag);
        assertEquals("text/plain", first.docContentType);
        // The local file is named manual.txt, not after the d-pump-manual id in the URL.
        assertTrue(first.localUri, first.localUri.endsWith("/manual.txt"));
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(first.localUri))) {
            assertArrayEquals(manual.content, in.readAllBytes());
        }

        // The second request for the same document reuses the transfer and the local file. The
        // server count rises by one in total, so the file was not fetched again.
        new DownloadCache().startDownload(app, "d-pump-manual", source, TransferCounters.counter);
        DocumentTransfer second = runTransferService();
        assertEquals(first.transferId, second.transferId);
        assertEquals(first.localUri, second.localUri);
        assertEquals(before + 1, manual.downloads);
    }

    /**
     * Creates a file under downloadcache with the given name and fixed content, and returns its
     * URI.
     */
    private Uri cachedFile(String name) throws Exception {
        Uri uri = FilePickUtils.createUriForFile(app, "downloadcache", name);
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write("manual".getBytes(StandardCharsets.UTF_8));
        }
        return uri;
    }

    @Test
    public void aDownloadedFileIsRenamedInItsFolderFromItsHeaderOrType() throws Exception {
        Uri manual = FilePickUtils.createUriForFile(app, "downloadcache", "manual.txt");
        // A Content-Disposition filename renames the cached file to manual.txt.
        assertEquals(manual, FilePickUtils.resolveUriFromHeaders(app, cachedFile("old name.tmp"), "attachment; filename=\"manual.txt\"", "text/plain"));
        // With an inline disposition the name comes from the type: manual plus the text/plain
        // extension gives manual.txt.
        assertEquals(manual, FilePickUtils.resolveUriFromHeaders(app, cachedFile("manual"), "inline", "text/plain"));
        // Reading back the cached bytes shows that the rename moved the file rather than creating
        // an empty one.
        try (InputStream in = app.getContentResolver().openInputStream(manual)) {
            assertArrayEquals("manual".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
        }
    }

    @Test
    public void logsOfTheSessionAreUploadedByTheNextSync() throws Exception {
        // The session starts as the launcher starts it: the splash screen, with its permissions granted.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The permissions the splash screen asked for are granted and reported back with every
        // result 0, which is PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // A unique mark lets the test find this run's warning among all logs stored on the server.
        String mark = "session mark " + System.nanoTime();
        CrashLogger.getInstance().logWarning("TransferJobsTest", mark);
        // After a short pause the mark must not be on the server yet, so the warning is not
        // uploaded as soon as it is logged.
        Thread.sleep(300);
        assertFalse(server.state().logs().values().stream().anyMatch(l -> l.contains(mark)));

        // The next sync must trigger the log upload.
        assertTrue(offMain(() -> QuickConnectWebAPIController.getInstance().SynchronizeFromSyncAdapter(null, true)));

        // The wait lets an upload that finishes after the sync returns still be seen before the
        // final check.
        SignedIn.await(() -> server.state().logs().values().stream().anyMatch(l -> l.contains(mark)));
        assertTrue(server.state().logs().values().stream().anyMatch(l -> l.contains(mark)));
    }
}
