/*
 * Keeps a map from document id to a size number, mirrored by marker files named
 * DCE_<id>_<size>.DCEF in the downloadcache/dicostate storage folder, and launches document
 * downloads through the transfer service. Building an instance injects the session repository and,
 * while the static map is still null, rebuilds the map by scanning the marker files and deleting
 * those older than 20 days. startDownload records size 2 for the document and runs fetchAsync on a
 * new thread. fetchAsync finds or creates the DocumentTransfer keyed by the remote uri, then
 * either starts the transfer or, when offline or when the service cannot start, answers the
 * requester directly. The map is static and shared by all instances, and accesses outside
 * initCache lock on the class.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import notify.ErrorNotifier;
import app.AppComponent;
import app.AppStrings;
import debug.DebugFlags;
import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import app.filepicker.FileInfo;
import app.filepicker.FilePickUtils;
import app.formdata.DocumentTransfer;
import app.net2.ServiceStatus;
import network.ConnectivityUtils;
import app.repository.SessionRepository;
import app.transfer.TransferDefaults;
import app.transfer.TransferLauncher;
import app.transfer.TransferRequest;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.c2s.quickconnectapp.services.QuickConnectTransferService;

import java.io.File;
import java.io.IOException;
import java.net.UnknownServiceException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Classe gérant le cache des documents téléchargés
 * et la taille associée à chaque document.
 */
public class DownloadCache {

    /**
     * Package-private so that DownloadCacheMembersInjector can assign it; fetchAsync uses it to
     * find the transfer record by remote uri.
     */
    SessionRepository downloadStore;

    private static String tag=CrashLogger.classTag(DownloadCache.class);


    public DownloadCache(){
        AppComponent.getComponent().inject(this);
        initCache();
    }


    private synchronized void initCache(){
        // Because the map is static, the scan runs only for the first instance that finds it null;
        // later instances reuse the filled map.
        if (cacheSizes==null) {
            cacheSizes=new HashMap<>();

            // The folder scanned is the one getCacheFile puts marker files in, reached by passing
            // a null id so the file name is empty.
            File cacheDir=getCacheDirectory(null);

            if (cacheDir.exists()){
                File[] cacheFiles=cacheDir.listFiles();

                if (cacheFiles!=null) {
                    if (DebugFlags.debug)
                        CrashLogger.getInstance().logNotice(tag,
                                String.format(Locale.getDefault(),
                                        "initializeCacheMeasure à partir de %1$d fichiers",
                                        cacheFiles.length));

                    Calendar now=Calendar.getInstance(Locale.getDefault());
                    // The cut-off is now minus 1,728,000,000 ms; readCacheFile deletes files last
                    // modified before it and registers the rest.
                    long date=now.getTime().getTime()-(20*24*60*60*1000L); // 20 jours en ms
                    for (int i=0, len=cacheFiles.length; i<len; ++i) {
                        // Each well-named file is registered in cacheSizes, unless it is
                        // deleted for being older than the cut-off.
                        readCacheFile(cacheFiles[i], date);
                    }
                } else {
                    CrashLogger.getInstance().logWarning(tag,
                            String.format(Locale.getDefault(),
                                    "initializeCacheMeasure pas de fichier dans %1$s",
                                    cacheDir.getAbsolutePath()));
                }
            }
        }
    }

    private boolean fetchAsync(final Context ctx, String documentId, final Uri uri, final int handleType) {
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, 2);
        // Two calendar days from now, e.g. Monday 09:00 gives Wednesday 09:00; set on both new and
        // found records below.
        Date expirationDate=calendar.getTime();   // date de J+2

        // l'uri distante sert de clé de recherche
        String subPath = uri.toString();
        DocumentTransfer attachment = downloadStore.findByName(subPath);
        // A null result means no record exists yet for this remote uri.
        if (attachment == null) {
            if (DebugFlags.debug)
                CrashLogger.getInstance().logNotice(tag,
                        "Doc non existant-getAsync:creation attachment pour " + uri.toString());
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
            // The timestamp goes down to milliseconds, and createDownloadUri turns the name into a
            // downloadcache uri, adding ".tmp" when the path it builds has no '.'.
            String newFileName="QC_TMP_"+dateFormat.format(Calendar.getInstance().getTime());
            newFileName=PhotoHelper.createDownloadUri(newFileName).toString();

            // A fresh UUID serves as both the transfer id and the correlation id of the new
            // record.
            attachment = createAttachment(documentId, UUID.randomUUID().toString(), newFileName, subPath);
            if (DebugFlags.debug)
                CrashLogger.getInstance().logNotice(tag,
                        "Doc non existant-getAsync:creation attachment créé pour " + uri.toString());
        } else {
            Uri myUri=Uri.parse(attachment.localUri);
            FileInfo fileInfo= FilePickUtils.getFileInfo(BaseApplication.getInstance(), myUri);
            if (fileInfo == null) {
                // le fichier local n'existe plus : on oublie l'ETag
                attachment.eTag = null;
                if (DebugFlags.debug)
                    CrashLogger.getInstance().logNotice(tag,
                            "DocExistant-getAsync: localUri non trouvé, raz ETag pour localUri " + attachment.localUri);
            }
        }

        attachment.expirationDate = expirationDate;
        downloadStore.deleteSession(attachment);

        // The request carries the record's eTag, which is null for a new record or for one whose
        // local file was found missing above.
        TransferRequest request = TransferLauncher.createDefaultRequest(attachment.correlationId,
                attachment.localUri, attachment.distantUri, attachment.packageName, attachment.className,
                TransferDefaults.pendingCount, attachment.eTag, documentId, handleType);


        // Only this branch can return true, and only when startTransfer returns without throwing.
        if (ConnectivityUtils.isConnected()) {
            try {
                TransferLauncher.startTransfer(BaseApplication.getInstance(), request);
                if (DebugFlags.debug)
                    CrashLogger.getInstance().logNotice(tag,
                            "Connecté-getAsync: demande de service pour " + attachment.localUri);
                return true;
            } catch (UnknownServiceException e) {
                e.printStackTrace();
                // When the service cannot be started, the same size value that startDownload set
                // is recorded again, the requester is answered and false is returned.
                recordSize(documentId, 2);
                // handleType 1 is answered by a local broadcast through sendTransferCallback;
                // every other type gets its response through TransferLauncher.
                if (handleType != 1) {
                    TransferLauncher.sendRequestResponse(BaseApplication.getInstance(), request,
                            ServiceStatus.Failed, e.getMessage(), 0, attachment.localUri);
                } else {
                    sendTransferCallback(ctx, handleType, null);
                }
            }
        } else {
            // déconnecté, traiter en local
            if (attachment.transferState == 4 && attachment.eTag != null) {
                // le document existe déjà, Diffuser l'url
                if (DebugFlags.debug)
                    CrashLogger.getInstance().logNotice(tag,
                            "Déconnecté-Doc déjà récupéré, affichage: " + attachment.localUri);

                // Offline, a record counts as usable only with transferState 4 and a non-null
                // eTag; its local uri is then sent back with a Success status.
                if (handleType != 1) {
                    TransferLauncher.sendErrorResponse(BaseApplication.getInstance(), request,
                            ServiceStatus.Success, attachment.localUri);
                } else {
                    sendTransferCallback(ctx, handleType, attachment);
                }
            } else {
                if (handleType != 1) {
                    // Without a usable local copy the requester gets a Failed status with the
                    // offlineUnavailable string as message.
                    String message = BaseApplication.getInstance().getString(AppStrings.offlineUnavailable);
                    TransferLauncher.sendRequestResponse(BaseApplication.getInstance(), request,
                            ServiceStatus.Failed, message, 0, attachment.localUri);
                } else {
                    sendTransferCallback(ctx, handleType, null);
                }
            }
        }

        // Both offline outcomes and a failed service start end here; startDownload does not read
        // this value because the call runs on its own thread.
        return false;
    }

    /**
     * Diffuse localement le résultat du transfert
     * @param ctx contexte
     * @param handleType type de traitement
     * @param attachment document transféré, null en cas d'échec
     */
    private void sendTransferCallback(Context ctx, int handleType, DocumentTransfer attachment){

        Intent icbk = new Intent("com.c2s.quickconnect.service.TRANSFER_CALLBACK_ACTION");

        // The status stays Failed unless an attachment is given. Only then are the local uri,
        // content type and document id added.
        ServiceStatus status=ServiceStatus.Failed;
        if (attachment!=null) {
            icbk.putExtra("com.c2s.quickconnect.service.TRANSFER_CALLBACK_LOCAL_URI", attachment.localUri);
            icbk.putExtra("com.c2s.quickconnect.service.TRANSFER_CALLBACK_CONTENT_TYPE", attachment.docContentType);
            icbk.putExtra("com.c2s.quickconnect.service.TRANSFER_DOCUMENTID", attachment.documentId);
            status=ServiceStatus.Success;
        }
        icbk.putExtra("com.c2s.quickconnect.service.TRANSFER_CODE", status.getCode());
        icbk.putExtra("com.c2s.quickconnect.service.TRANSFER_MODE", TransferDefaults.pendingCount);
        icbk.putExtra("com.c2s.quickconnect.service.TRANSFER_HANDLE_TYPE", handleType);

        // LocalBroadcastManager delivers the intent only to receivers registered through it within
        // this app's process.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(icbk);
    }

    /**
     * Retourne le fichier cache correspondant
     * @param docId Identifiant du document
     * @param size Taille estimée
     * @return fichier du cache
     */
    public static File getCacheFile(String docId, int size) {
        String cacheFileName = "";
        // An empty or null docId leaves the name empty, which is how getCacheDirectory reaches the
        // folder itself; otherwise docId "abc" with size 2 gives "DCE_abc_2.DCEF".
        if (!TextUtils.isEmpty(docId)) {
            cacheFileName = String.format(Locale.getDefault(),
                        "%1$s%2$s_%3$d%4$s", DCE_PREFIX, docId, size, DCE_EXT);
        }
        File cacheFile = FilePickUtils.createFileInStorage(BaseApplication.getInstance(),
                "downloadcache/dicostate", cacheFileName);
        // On a storage error the user is notified and null is returned, so callers must check the
        // result before using it.
        if (cacheFile == null) {
            String errMess = BaseApplication.getInstance().getString(AppStrings.storageError);
            ErrorNotifier.notifyError(BaseApplication.getInstance(), tag, errMess);
        }

        return cacheFile;
    }

    /**
     * Retourne le dossier pour le cache
     * @param docId Identifiant du document
     * @return dossier du cache
     */
    private static File getCacheDirectory(String docId) {
        return getCacheFile(null, 0);
    }

        /**
         * Builds a new record in transferState 1 for the given remote uri, with tryCount 2,
         * retryable set, this app's package and the transfer service class as target, and the
         * metadata and document fields left null.
         */
        private DocumentTransfer createAttachment(String docId, String correlationId,
                                                  String fileName, String distantUri) {
        DocumentTransfer attachment = new DocumentTransfer();
        attachment.transferId = correlationId;
        attachment.declarationId = null;
        attachment.documentId = docId;
        attachment.correlationId = correlationId;
        attachment.transferState = 1;
        attachment.localUri = fileName;
        attachment.distantUri = distantUri;
        attachment.packageName = BaseApplication.getInstance().getPackageName();
        attachment.className = QuickConnectTransferService.class.getCanonicalName();
        attachment.transferMode = TransferDefaults.pendingCount;
        attachment.expirationDate = null;
        attachment.tryCount = 2;
        attachment.retryable = true;
        attachment.metadataList = null;
        attachment.docContentType = null;
        attachment.docCreateDate = null;
        attachment.docName = null;
        attachment.docTitle = null;
        attachment.purgeDate = null;
        return attachment;
    }


    /**
     * Parses marker names DCE_<id>_<size>.DCEF: after the 4-character prefix and the 5-character
     * extension are cut off, the last '_' splits id from size, e.g. "DCE_a_b_7.DCEF" gives id
     * "a_b" and size 7. Names without the prefix or extension are ignored. A name with no '_' or a
     * non-numeric size throws before the age test, so it is only logged, neither registered nor
     * deleted.
     */
    private void readCacheFile(File cacheFile, long date){
        try {
            long filedate=cacheFile.lastModified();
            String filename=cacheFile.getName();
            if (filename.startsWith(DCE_PREFIX)) {
                if (filename.endsWith(DCE_EXT)) {
                    int idx=DCE_PREFIX.length();
                    String identifier = filename.substring(idx, filename.length() - EXTENSION_LENGTH);
                    idx = identifier.lastIndexOf("_");
                    String docId = identifier.substring(0, idx);
                    int size = Integer.valueOf(identifier.substring(idx + 1));
                    // Expired files are removed without being registered; if two fresh files share
                    // an id, whichever listFiles returns last sets the size.
                    if (filedate<date){

                        cacheFile.delete();
                    } else {
                        synchronized (DownloadCache.class) {
                            cacheSizes.put(docId, size);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            CrashLogger.getInstance().logThrowable(tag, "readCacheFile en erreur.", ex);
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    // ALLOCATION DE TAILLE POUR CACHE
    private final static int EXTENSION_LENGTH =5;
    private final static String DCE_PREFIX ="DCE_";
    private final static String DCE_EXT =".DCEF";
    /**
     * Instance methods always see this map filled, since the constructor's initCache creates it
     * before any of them can run.
     */
    private static HashMap<String, Integer> cacheSizes = null;

    /**
     * Retourne la taille associée au document en caches
     * @param docId identifiant du document
     * @return Taille si présente, -1 sinon
     */
    public int getSize(String docId) {
        Integer size;
        synchronized (DownloadCache.class) {
            size = cacheSizes.get(docId);
        }
        if (size != null) {
            return size.intValue();
        } else {
            return -1;
        }
    }


    /**
     * Point d'entr&eacute;e pour solliciter un t&eacute;l&eacute;chargement
     * en cache
     *
     * @param docId Identifiant du document
     * @param downloadSource Source où télécharger le fichier
     * @return Vrai si l'initialisation est ok sinon faux
     */
    public boolean startDownload(final Context ctx, final String docId,
                                 final Uri downloadSource, final int handleType)  {
        if (downloadSource == null) {
            CrashLogger.getInstance().logInfo(tag,
                    "pas de distantURI à télécharger");
            return false;
        }

        // Size 2 is recorded before the thread starts, so getSize returns 2 for this document at
        // once; if another size was known, recordSize also swaps its marker file.
        recordSize(docId, 2);

        CrashLogger.getInstance().logWarning(tag,
                "GET de " + downloadSource.toString());

        // fetchAsync does repository and network work, so it runs on a plain new thread; the true
        // returned below only means the thread was started.
        Thread download = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchAsync(ctx, docId, downloadSource, handleType);
            }
        });
        download.start();

        return true;
    }

    /**
     * Point d'entrée pour solliciter l'effacement des caches de fichier
     * et du fichier original
     *
     * @param docId identifiant du document
     * @param uri Chemin du fichier d'origine
     */
    public void deleteCachedFile(String docId, String uri) {
        if (!TextUtils.isEmpty(docId)) {
            // An unknown id gives -1, so the file looked for is DCE_<id>_-1.DCEF; the map entry
            // itself is kept.
            int size = getSize(docId);
            File cacheFile = getCacheFile(docId, size);
            if (cacheFile != null) {
                cacheFile.delete();
            }
        }
        // The original file at uri is deleted whether or not docId was empty.
        Uri myUri=Uri.parse(uri);
        FilePickUtils.deleteUri(myUri);
    }

    /**
     * Enregistre la taille associée au document.
     * Si une taille différente était déjà connue, le fichier du cache
     * dont le nom reflète l'ancienne taille est remplacé par un fichier
     * dont le nom reflète la nouvelle taille
     * @param docId identifiant du document
     * @param size taille du document
     */
    public void recordSize(String docId, int size) {
        Integer prevSize;
        synchronized (DownloadCache.class) {
            // put returns the previous size, or null when the id is new.
            prevSize = cacheSizes.put(docId, size);
        }
        // A new id gets no marker file here, and an equal size changes nothing; only a change,
        // e.g. from 2 to 5, deletes DCE_<id>_2.DCEF and creates an empty DCE_<id>_5.DCEF.
        if (prevSize != null) {
            if (prevSize.intValue() != size) {
                File oldCacheFile = getCacheFile(docId, prevSize);
                if (oldCacheFile != null)
                    oldCacheFile.delete();
                File newCacheFile = getCacheFile(docId, size);
                if (newCacheFile != null) {
                    try {
                        // createNewFile does nothing if the file already exists; a failure is only
                        // logged, and the map already holds the new size.
                        newCacheFile.createNewFile();
                    } catch (IOException ioex) {
                        CrashLogger.getInstance().logThrowable(tag,
                                String.format(Locale.getDefault(),
                                        "Impossible de créer le fichier %1$s", newCacheFile.getAbsolutePath()), ioex);
                    }
                }
            }
        }
    }
}
