/*
 * Buffers log entries from callers and has one background thread append them as JSON array text to
 * a log file in a configured directory, optionally mirrored to an automation copy, renaming the
 * main file with a numbered suffix once it grows past a size limit. sendLogs is the upload path:
 * it renames finished files to a transferring name, lets the subclass turn each one into a
 * LogRequest, posts it through a BlobUploader, and deletes the file on success or renames
 * transferring files to an error name so a later call retries them. configure must run before
 * startThread, addEntry or sendLogs because it sets the directory, the base name and every
 * file-matching pattern. Writing and renaming share writeLock inside the process and take file
 * locks against other processes, while a separate cstransfer lock file keeps two sendLogs calls
 * from overlapping.
 */
package app.crashlog;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.core.BaseApplication;

import com.fasterxml.jackson.databind.ObjectMapper;

import debug.DebugFlags;

import io.reactivex.observers.DisposableObserver;

import log.LogRequest;

import okhttp3.ResponseBody;

import schedulers.SchedulerProvider;

import util.BooleanConverter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply createConfig and buildTraces, and the class itself is the Runnable that
 * startThread hands to the worker thread.
 */
public abstract class FileLogger implements Runnable {

    public static String endpointPath = "/api/Instrumentation/saveinstrumentation";
    private static final String logTag = FileLogger.class.getSimpleName();
    /**
     * Serializes each queued entry to one JSON element in writeEntries.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Extension du ou des fichiers à traiter.
     */
    private String extension = "txt";
    /**
     * Motif pour identifier les fichiers de trace courants.
     */
    private String activeRegex;
    /**
     * Motif pour identifier les fichiers en cours de transfert.
     */
    private String transferringRegex;
    /**
     * Motif pour identifier les fichiers dont le transfert a échoué.
     */
    private String errorRegex;
    /**
     * Nom du fichier tel que défini sur le terminal.
     */
    protected String logName;
    /**
     * Chemin du répertoire contenant tous les logs.
     */
    protected String logDirectory;
    /**
     * Nom de l'application.
     */
    protected String appName;
    /**
     * Pour ajouter des informations supplémentaires au trace.
     */
    protected String extraInfo;

    /**
     * Implémentation pour ajouter des traces de façon asynchrone.
     */
    private Thread worker;
    /**
     * Writer pair for the main log file; writeEntries resets it on entry and closeWriters closes
     * it.
     */
    private FileWriter writer;
    private BufferedWriter bufferedWriter;
    /**
     * Writer pair for the automation copy; it stays null whenever automation mode is off.
     */
    private FileWriter errorWriter;
    private BufferedWriter errorBufferedWriter;
    /**
     * Stream and lock on the cstransfer lock file, held from acquireLock until releaseLock.
     */
    private FileOutputStream transferStream;
    /**
     * lockStream carries the exclusive fileLock on the main file, while errorLockStream is only an
     * open append stream on the automation file and is never locked.
     */
    private FileOutputStream lockStream;
    private FileOutputStream errorLockStream;
    private FileLock fileLock;
    private FileLock transferLock;
    /**
     * True while this instance holds the cstransfer lock; setFileLock refuses a second acquire
     * until it is released.
     */
    private boolean locked;
    /**
     * Highest rotation index in use before numbering wraps back to 1 in nextFileIndex.
     */
    private int maxFiles;
    /**
     * Size in bytes that the main file must exceed before rotateIfNeeded renames it.
     */
    private int maxFileSize;
    /**
     * Captures the rotation index, for example 7 from "crash.7.txt" when logName is "crash" and
     * the extension is "txt".
     */
    private Pattern rotatedFilePattern;

    /**
     * Liste des entrées logs à écrire.
     */
    private final List<Object> pendingEntries = new ArrayList<>();
    /**
     * Objet pour synchroniser l'accès à la file d'attente des entrées de trace.
     */
    private final Object queueLock = new Object();
    /**
     * Objet pour synchroniser l'écriture des traces.
     */
    private final Object writeLock = new Object();
    private boolean closing = false;
    /**
     * Set from the LogForAutomate test parameter in configure; while false, logFile(true) returns
     * null and every automation branch in writeEntries is skipped.
     */
    private boolean automateEnabled = false;

    /**
     * Retourne l'objet {@link File} du fichier courant.
     *
     * @param error true pour le fichier du mode automatisé (null s'il est désactivé), sinon le fichier de trace courant.
     */

    private File logFile(boolean error) {
        File file;

        if (!error) {
            String name = String.format("%s.%s", logName, extension);
            file = new File(logDirectory, name);
        } else {
            if (!automateEnabled) return null;
            // With logName "crash" this gives "AUTOMATE_crash.txt", which activeRegex cannot match
            // because that pattern is anchored on logName, so the automation copy is never picked
            // up for transfer.
            String name = String.format("AUTOMATE_%s.%s", logName, extension);
            file = new File(logDirectory, name);
        }

        return file;
    }

    /**
     * Uses a fixed 4096000-byte ceiling that does not depend on maxFileSize; an oversized file is
     * deleted and true is returned so sendLogs skips it without uploading, while a file of exactly
     * 4096000 bytes is kept.
     */
    protected static boolean deleteIfTooLarge(File file) {
        int maxFileSize = 4096000;
        boolean emptied = false;

        if (file.length() > maxFileSize) {
            file.delete();
            emptied = true;
        }

        return emptied;
    }

    /**
     * Relâche le lock sur le fichier courant.
     */
    private void releaseLock() {
        setFileLock(false);
    }

    /**
     * Picks the suffix for the next rotated file from the indices already present in the
     * directory.
     */
    private int nextFileIndex() {
        File logDir = new File(logDirectory);
        List<Integer> indices = new ArrayList<>();
        // The seed 0 keeps the array non-empty, so with no rotated files the result is 0 + 1 = 1.
        indices.add(0);

        if (logDir.exists() && logDir.isDirectory()) {
            for (File file : logDir.listFiles()) {
                String fileName = file.getName();
                Matcher matcher = rotatedFilePattern.matcher(fileName);

                if (matcher.matches()) {
                    String first = matcher.group(1);
                    indices.add(Integer.valueOf(first));
                }
            }
        }

        Integer[] result = new Integer[indices.size()];
        indices.toArray(result);
        Arrays.sort(result);
        // The array is sorted ascending, so the last element is the highest index found.
        int next = result[result.length - 1];

        // With maxFiles 30, files crash.3.txt and crash.7.txt give 8; a highest index of 31
        // exceeds 30, so numbering wraps to 1 and crash.1.txt becomes the next target.
        return next <= maxFiles ? next + 1 : 1;
    }

    /**
     * Runs the upload on the provider's scheduler and blocks the calling thread until onNext or
     * onError signals, so sendLogs sees each file's outcome before it moves to the next.
     */
    private OperationResult uploadTrace(BlobUploader uploader, LogRequest tracing) {
        final Object lock = new Object();
        final OperationResult result = new OperationResult();

        String baseUrl = DebugFlags.getInstance().getBaseUrl();
        // Without a base URL nothing is sent and the freshly created result is returned as it is.
        if (TextUtils.isEmpty(baseUrl)) return result;

        UUID guid = UUID.randomUUID();
        // A random UUID makes each request name unique, giving
        // "<baseUrl>/saveinstrumentationrequest_<uuid>.qcjob_instrum" plus any query string
        // appended below.
        String serviceUrl = String.format("%1$s/saveinstrumentationrequest_%2$s.qcjob_instrum", baseUrl, guid.toString());

        String query = DebugFlags.getInstance().getQueryString();
        if (!TextUtils.isEmpty(query)) {
            serviceUrl += "?" + query;
        }

        uploader.upload(serviceUrl, tracing)
                .subscribeOn(SchedulerProvider.scheduler())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody value) {
                        // Each callback sets the code before notifying, so the waiting loop below
                        // sees a changed code even if the notify came before the wait began.
                        result.resultCode = 0;

                        synchronized (lock) {
                            lock.notify();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.resultCode = 1;
                        result.appendError(t.getMessage());

                        synchronized (lock) {
                            lock.notify();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        synchronized (lock) {
            try {
                // The callback may have run before this wait: the code tells whether it did.
                while (result.resultCode == -1) lock.wait();
            } catch (InterruptedException ix) {
                // On interruption the message is appended and the result is returned with whatever
                // code it held at that point.
                result.appendError(ix.getMessage());
            }
        }

        return result;
    }

    /**
     * Takes or releases the cstransfer lock file; synchronized so the locked flag and the transfer
     * fields change together.
     */
    private synchronized boolean setFileLock(boolean lock) {
        // A second acquire while the lock is held fails at once, but a release always goes through
        // the release branch.
        if (locked && lock) {
            return false;
        }

        // With logName "crash" the lock file is "crash.cstransfer.txt", which none of the transfer
        // patterns match, so it is never uploaded.
        String lockFile = String.format("%s.cstransfer.%s", logName, extension);
        File file = new File(logDirectory, lockFile);

        if (lock) {

            try {
                transferStream = new FileOutputStream(file, true);
            } catch (FileNotFoundException fx) {
                fx.printStackTrace();
                return false;
            }

            boolean success = false;
            int tryCount = 5;

            // Makes up to five tryLock attempts with a 100 ms pause after each failure, about half
            // a second in all; an interrupt stops the retries early.
            while (tryCount-- > 0) {
                try {
                    transferLock = transferStream.getChannel().tryLock();
                    success = transferLock != null;

                    if (success) break;
                } catch (IOException ix) {
                    success = false;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException ix) {
                    break;
                }
            }

            // On failure the stream is closed and the method returns before locked is updated, so
            // the flag stays false.
            if (!success) {
                try {
                    transferStream.close();
                } catch (IOException ix) {
                    ix.printStackTrace();
                }
                transferStream = null;
                return false;
            }

        } else {
            try {
                if (transferLock != null) {
                    transferLock.release();
                    transferLock = null;
                }

                if (transferStream != null) {
                    transferStream.close();
                    transferStream = null;
                }

                // The lock file is removed after its lock is released, so the next acquire starts
                // from a new file.
                file.delete();
            } catch (IOException ix) {
                return false;
            }
        }

        // Only reached when the acquire succeeded or the release completed without an IOException.
        locked = lock;
        return true;
    }

    /**
     * Tries to lock the main file exclusively, reopening both append streams on each of up to five
     * attempts; on success the streams stay open and closeWriters later releases them.
     */
    private boolean tryLockFiles(File errorFile, File logFile) throws FileNotFoundException, InterruptedException {
        boolean success = false;
        int tryCount = 5;

        while (tryCount-- > 0) {
            success = true;

            lockStream = new FileOutputStream(errorFile, true);
            if (logFile != null)
                errorLockStream = new FileOutputStream(logFile, true);

            try {
                fileLock = lockStream.getChannel().tryLock();
            } catch (IOException ix) {
                success = false;
            }

            // tryLock returns null when another process holds the lock, which counts as a failed
            // attempt just like an IOException.
            if (fileLock == null) success = false;
            if (success) break;

            try {
                lockStream.close();
                if (errorLockStream != null) errorLockStream.close();
            } catch (IOException ix) {
                ix.printStackTrace();
            }

            // InterruptedException and FileNotFoundException propagate to writeEntries, whose
            // catch then leaves the unwritten entries in the queue.
            Thread.sleep(100);
        }

        return success;
    }

    /**
     * Appends the queued entries to the main file and, when automation is on, to its copy; any
     * entry left in the queue tells run() that the write did not finish.
     */
    private void writeEntries(Queue<Object> entries) {
        if (entries == null || entries.size() == 0) return;

        // Shares writeLock with renameFilesForTransfer so a file cannot be renamed for transfer in
        // the middle of a write.
        synchronized (writeLock) {
            File errorFile = logFile(false);
            File logFile = logFile(true);
            // The fields are cleared first so that closeWriters in the finally block closes only
            // what this call opened.
            writer = null;
            bufferedWriter = null;
            lockStream = null;
            fileLock = null;
            errorWriter = null;
            errorBufferedWriter = null;
            errorLockStream = null;

            try {
                ensureFilesExist(errorFile, logFile);
                boolean locked = tryLockFiles(errorFile, logFile);

                // If the lock cannot be taken nothing is written and every entry stays queued for
                // run() to retry.
                if (locked) {
                    boolean archived = rotateIfNeeded(errorFile);

                    if (archived) {
                        // closeWriters releases the lock on the file that was just renamed; the
                        // append stream below recreates the main file under its usual name, and
                        // lock() blocks instead of giving up.
                        closeWriters();
                        errorFile = logFile(false);
                        logFile = logFile(true);

                        lockStream = new FileOutputStream(errorFile, true);
                        fileLock = lockStream.getChannel().lock();

                        if (logFile != null)
                            errorLockStream = new FileOutputStream(logFile, true);
                    }

                    writer = new FileWriter(errorFile, true);
                    bufferedWriter = new BufferedWriter(writer);

                    if (logFile != null) {
                        errorWriter = new FileWriter(logFile, true);
                        errorBufferedWriter = new BufferedWriter(errorWriter);
                    }

                    boolean first;
                    // An empty file receives the opening bracket, so each file holds a JSON array
                    // whose closing bracket is added later by closeJsonArray.
                    if (errorFile.length() == 0) {
                        bufferedWriter.write("[");
                        first = true;
                    } else {
                        first = false;
                    }

                    boolean firstLog;
                    if (logFile != null && logFile.length() == 0) {
                        errorBufferedWriter.write("[");
                        firstLog = true;
                    } else {
                        firstLog = false;
                    }

                    // An entry leaves the queue as soon as it is polled, so if serialization or a
                    // write throws, that entry is not retried while the entries still queued are.
                    while (!entries.isEmpty()) {
                        if (first) {
                            first = false;
                        } else {
                            bufferedWriter.write(",");
                        }

                        if (logFile != null) {
                            if (firstLog) {
                                firstLog = false;
                            } else {
                                errorBufferedWriter.write(",");
                            }
                        }

                        String json = mapper.writeValueAsString(entries.poll());

                        if (TextUtils.isEmpty(json)) {
                            // Skip invalid or null objects.
                            first = true;
                            // The comma written before a skipped entry serves the next one:
                            // entries A, skipped, B produce "[A,B" rather than "[A,,B".
                            firstLog = true;
                            continue;
                        }

                        bufferedWriter.write(json);

                        if (errorBufferedWriter != null) {
                            errorBufferedWriter.write(json);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(logTag, "Erreur survenue dans le logger : ");
                ex.printStackTrace();
            } finally {
                // Runs on success and on failure alike, so the file lock and all writers are
                // released either way.
                closeWriters();
            }


        }
    }

    /**
     * Renames the main file to its rotated name when it exceeds maxFileSize, for example a
     * 1,100,000-byte crash.txt becomes crash.4.txt when nextFileIndex returns 4 and the limit is
     * 1024000; returning true tells writeEntries to reopen fresh files.
     */
    private boolean rotateIfNeeded(File errorFile) {
        long size = errorFile.length();

        if (size > maxFileSize) {
            int index = nextFileIndex();
            String name = String.format("%s.%d.%s", logName, index, extension);
            File target = new File(logDirectory, name);

            errorFile.renameTo(target);
            return true;
        }

        return false;
    }

    /**
     * Reads the whole file as UTF-8 to find its last character and closes the JSON array if
     * needed; a file already ending in "]" is left untouched.
     */
    protected static void closeJsonArray(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
        int ci;
        // Stays -1 for an empty file, which then falls through to the exception, as does a file
        // ending in "[" or in whitespace.
        int last = -1;

        while ((ci = isr.read()) != -1) {
            last = ci;
        }

        isr.close();
        fis.close();

        /* Assure que le fichier contient un tableau JSON. */
        if (last == '}') {
            // A trailing "}" means the last entry was written without a closing bracket, so one
            // "]" completes the array.
            FileWriter writer = new FileWriter(file, true);
            BufferedWriter bf = new BufferedWriter(writer);
            bf.write("]");
            bf.close();
            writer.close();
        } else if (last == ']') {
            // ok
        } else {
            throw new IllegalStateException("Le fichier " + file.getName() + " n'est pas correctement formaté");
        }
    }

    /**
     * Each buffered writer is closed before its FileWriter so buffered text is flushed, and the
     * lock is released before its stream closes; the first IOException skips every close after it.
     */
    private void closeWriters() {
        try {

            if (bufferedWriter != null) bufferedWriter.close();
            if (writer != null) writer.close();
            if (fileLock != null) fileLock.release();
            if (lockStream != null) lockStream.close();

            if (errorBufferedWriter != null) errorBufferedWriter.close();
            if (errorWriter != null) errorWriter.close();
            if (errorLockStream != null) errorLockStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the extra trace files that buildTraces returned, once the upload they belong to has
     * succeeded.
     */
    private void deleteTraces(List<TraceFile> traces) {
        if (traces != null && traces.size() > 0) {
            for (TraceFile trace : traces) {
                // fichier dont le traitement a réussi
                String path = trace.filePath;
                deleteFile(path);
            }
        }
    }

    protected static void deleteFile(String path) {
        File file = new File(path);
        file.delete();
    }

    /**
     * Creates the log directory and empty log files so the locking streams and the length checks
     * in writeEntries work on files that exist.
     */
    private void ensureFilesExist(File errorFile, File logFile) throws IOException {
        File dir = new File(logDirectory);
        if (!dir.exists()) {
            boolean created = dir.mkdirs();

            if (!created) {
                Log.e(logTag, "Impossible de créer le répertoire + " + logDirectory);
            }
        }

        if (!errorFile.exists()) {
            errorFile.createNewFile();
        }

        if (logFile != null && !logFile.exists()) {
            logFile.createNewFile();
        }
    }

    /**
     * Succeeds only when setFileLock(true) obtains the cstransfer lock.
     */
    private boolean acquireLock() {
        if (setFileLock(true)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns files whose names match errorRegex, meaning uploads that failed earlier; an
     * unreadable directory yields an empty list.
     */
    protected List<File> listErrorFiles() {

        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (TextUtils.isEmpty(name)) return false;

                return name.matches(errorRegex);
            }
        };

        File directory = new File(logDirectory);
        File[] transferfiles = directory.listFiles(filter);

        if (transferfiles != null) {
            // Arrays.asList returns a fixed-size view, so callers can read this list but not add
            // to it.
            List<File> filelist = Arrays.asList(transferfiles);

            if (DebugFlags.enabled) {
                CrashLogger.getInstance().logNotice(logTag, "Files in error size " + filelist.size());
            }

            return filelist;
        }

        return new ArrayList<File>();
    }

    /**
     * Returns files left in the transferring state by an earlier sendLogs call.
     */
    protected List<File> listTransferFiles() {

        // Print how many logs are in the directory that didn't end up being sent
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (TextUtils.isEmpty(name)) return false;
                return name.matches(transferringRegex);
            }
        };

        File directory = new File(logDirectory);
        File[] transferfiles = directory.listFiles(filter);

        if (transferfiles != null) {
            List<File> filelist = Arrays.asList(transferfiles);
            if (DebugFlags.enabled) {
                CrashLogger.getInstance().logNotice(logTag, "Files to transfer size " + filelist.size());
            }
            // Copied into an ArrayList because sendLogs may append error files to this list.
            return new ArrayList<File>(filelist);
        }

        return new ArrayList<File>();
    }

    /**
     * Builds the request object that sendLogs reuses for every file in one call.
     */
    protected abstract LogRequest createConfig();

    /**
     * Fills dto from the file's contents and returns the extra trace files to delete on success;
     * sendLogs checks dto.isCancelled() right after this call.
     */
    protected abstract List<TraceFile> buildTraces(LogRequest dto, File file);

    /**
     * Configure le répertoire et le nom du fichier de trace.
     *
     * @param filePath nom du fichier et répertoire complet.
     * @param appName  nom de l'application.
     */
    public void configure(String filePath, String appName, String extraInfo, int maxFiles, int maxFileSize) {
        if (TextUtils.isEmpty(filePath))
            throw new IllegalArgumentException("Le paramètre 'logPath' est obligatoire");
        if (TextUtils.isEmpty(appName))
            throw new IllegalArgumentException("Le paramètre 'appName' obligatoire");

        // For "/data/logs/crash.txt" this gives logName "crash", extension "txt" and logDirectory
        // "/data/logs".
        File file = new File(filePath);
        logName = file.getName();
        this.appName = appName;
        this.extraInfo = extraInfo;

        String ext = MimeTypeMap.getFileExtensionFromUrl(file.toURI().toString());
        if (!TextUtils.isEmpty(ext)) {
            extension = ext;
            // replace strips every ".txt" occurrence from the name, not only the trailing one.
            logName = logName.replace("." + extension, "");
        }

        File parent = file.getParentFile();

        if (parent == null) {
            Log.w(logTag, "Path is empty");
        } else {
            logDirectory = parent.getPath();
        }

        // activeRegex matches "crash.txt" and "crash.3.txt", while the two timestamped patterns
        // match names such as "crash.3_transfering_yyyyMMdd_HHmmss.txt" and the same form with
        // "error".
        activeRegex = String.format("^%s\\.{0,1}[0-9]{0,2}.%s$", logName, extension);
        rotatedFilePattern = Pattern.compile(String.format("^%s\\.([0-9]{1,2}).%s$", logName, extension));
        transferringRegex = String.format("^%s\\.{0,1}[0-9]{0,2}_%s_[0-9]{8}_[0-9]{6}\\.%s$", logName, "transfering", extension);
        errorRegex = String.format("^%s\\.{0,1}[0-9]{0,2}_%s_[0-9]{8}_[0-9]{6}\\.%s$", logName, "error", extension);
        this.maxFiles = maxFiles;
        this.maxFileSize = maxFileSize;

        Object automated = BaseApplication.getTestAutomateParameter("LogForAutomate");

        if (automated != null) {
            // An absent parameter leaves automation off, and an unparsable value falls back to
            // false.
            automateEnabled = BooleanConverter.parseBoolean(automated.toString(), Boolean.FALSE);
        }
    }

    /**
     * Ajoute une entrée de log.
     *
     */
    protected void addEntry(Object object) {
        // notify wakes the worker if it is waiting in run().
        synchronized (queueLock) {
            pendingEntries.add(object);
            queueLock.notify();
        }
    }

    /**
     * Under writeLock, so a write and a rename never overlap.
     */
    protected List<File> renameFilesForTransfer(boolean faulted) {
        synchronized (writeLock) {
            // Chaque fichier retenu est verrouillé puis renommé en <nom>_transfering_<date>_<heure>.<ext>,
            // ou de transfering en error si faulted est vrai.
            Date dateHeure = Calendar.getInstance().getTime();
            // One timestamp is taken per call, so every file renamed in the same pass gets the
            // same suffix.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

            File directory = new File(logDirectory);
            File[] files = directory.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (TextUtils.isEmpty(name)) return false;
                    String regex;

                    // faulted selects transferring files; otherwise a name containing "error" has
                    // to match errorRegex and any other name has to match activeRegex.
                    if (faulted) {
                        regex = transferringRegex;
                    } else if (name.contains("error")) {
                        regex = errorRegex;
                    } else {
                        regex = activeRegex;
                    }
                    return name.matches(regex);
                }
            });

            List<File> orFiles = Arrays.asList(files);
            List<File> processed = new ArrayList<>();

            for (File oFile : orFiles) {
                if (oFile.exists()) {
                    String format;
                    String pathName;
                    if (faulted) {
                        // Swapping the state word keeps the original timestamp, so a failed file
                        // becomes "<name>_error_<same stamp>.<ext>".
                        String oName = oFile.getName().replace("transfering", "error");
                        format = String.format(oName, dateFormat.format(dateHeure), extension);
                    } else if (oFile.toString().contains("error")) {
                        String oName = oFile.getName().replace("error", "transfering");
                        format = String.format(oName, dateFormat.format(dateHeure), extension);
                    } else {
                        // A plain log gains the state and timestamp, for example crash.2.txt
                        // becomes "crash.2_transfering_<yyyyMMdd_HHmmss>.txt"; the main file is
                        // renamed away as well, and ensureFilesExist recreates it on the next
                        // write.
                        pathName = oFile.getName().replace("." + extension, "");
                        format = String.format("%s_%s_%s.%s", pathName, "transfering", dateFormat.format(dateHeure), extension);
                    }

                    File distFile = new File(logDirectory, format);
                    FileLock lock = null;
                    FileOutputStream stream = null;

                    try {
                        stream = new FileOutputStream(oFile, true);
                        // The blocking lock waits for any other process that is still writing this
                        // file before it is renamed.
                        lock = stream.getChannel().lock();

                        if (!oFile.renameTo(distFile)) {
                            Log.e(logTag, "Rename error");
                        }

                        processed.add(distFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (lock != null) lock.release();
                            if (stream != null) stream.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    Log.e(logTag, "File does not exist " + oFile.getAbsolutePath());
                }
            }

            return processed;
        }
    }

    /**
     * Envoi les traces du fichier au serveur; les enlève localement si elles ont été transmises
     * avec succès.
     *
     * @return le resultat de l'opération d'envoi.
     */
    public OperationResult sendLogs(BlobUploader uploader) {
        // The result returned is the outcome of the last upload tried, or the new object when no
        // lock was taken or no file was sent.
        OperationResult result = new OperationResult();
        LogRequest tracing = createConfig();
        boolean acquired = false;

        try {
            acquired = acquireLock();

            if (acquired) {

                List<File> errorFiles = listErrorFiles();
                List<File> transferredFiles = listTransferFiles();
                List<File> logFiles;

                // Files left in the transferring state by an earlier call are sent first, before
                // any new file is renamed.
                if (transferredFiles.size() == 0) {
                    logFiles = renameFilesForTransfer(false);
                } else {
                    logFiles = transferredFiles;
                }

                // When error files exist, a second rename pass runs and whatever it renames is
                // appended to the list to send.
                if (errorFiles.size() > 0) {
                    List<File> errorFilesToTransfer = renameFilesForTransfer(false);

                    for (File oFile : errorFilesToTransfer) {
                        logFiles.add(oFile);
                    }
                }

                // Un envoi au serveur par fichier
                for (File file : logFiles) {
                    // An oversized file is deleted, not uploaded.
                    if (deleteIfTooLarge(file)) continue;

                    List<TraceFile> traces = buildTraces(tracing, file);

                    // When buildTraces cancels the request, the file is neither uploaded nor
                    // deleted and stays for a later call.
                    if (tracing.isCancelled()) {
                        if (DebugFlags.enabled) {
                            CrashLogger.getInstance().logNotice(logTag, "sendTrace without data: canceled");
                        }
                    } else {
                        result = uploadTrace(uploader, tracing);

                        if (result.isSuccess()) {
                            deleteFile(file.getAbsolutePath());
                            deleteTraces(traces);
                        } else {
                            // On failure every transferring file is renamed to the error state and
                            // the loop stops, so the next call retries those files.
                            renameFilesForTransfer(true);
                            break;
                        }
                    }
                }
            }
        } finally {
            // The cstransfer lock is released only if this call took it, even when an exception
            // escapes.
            if (acquired) releaseLock();
        }

        return result;
    }

    public void configureDefaults(String filePath, String appNane, String extraInfo) {
        // Defaults to 30 rotation indices and a 1024000-byte rotation size.
        configure(filePath, appNane, extraInfo,30, 1024000);
    }

    public void startThread() {
        // The worker is created only once and the field is never cleared, so later calls do
        // nothing.
        if (worker == null) {
            String name = getClass().getSimpleName() + "Thread";
            worker = new Thread(this, name);
            worker.start();
        }
    }

    /**
     * Worker loop: wait for entries, drain them into a local queue, write them, and requeue
     * whatever the write left behind.
     */
    @Override
    public void run() {
        boolean faulted = false;
        while (true) {
            if (faulted) {
                // Nouvel essai après un échec d'écriture, sans attendre de nouvelle entrée
                faulted = false;
            } else {
                synchronized (queueLock) {
                    try {
                        // Entries added before the worker waited have already notified.
                        if (pendingEntries.isEmpty()) queueLock.wait();
                    }
                    catch (InterruptedException ix) {
                        // An interrupt while waiting ends the worker thread.
                        return;
                    }
                }
            }

            Queue<Object> entries = new LinkedList<>();

            while (true) {
                synchronized (queueLock) {
                    if (pendingEntries.size() > 0) {
                        // Draining under queueLock lets addEntry keep adding while the file is
                        // written outside the lock.
                        entries.addAll(pendingEntries);
                        pendingEntries.clear();
                    }
                }

                if (entries.size() > 0) {
                    writeEntries(entries);
                }

                synchronized (queueLock) {
                    if (entries.size() > 0) {
                        Log.w(logTag, "Write didn't process entries " + entries.size());
                        // Leftover entries go after any entries added during the write, so
                        // leftover A with a newly added B gives the order B, A.
                        pendingEntries.addAll(entries);
                        faulted = true;
                    } else if (pendingEntries.size() != 0) {
                        // If new entries arrived during a successful write, they are drained again
                        // without waiting.
                        continue;
                    }
                }

                break;
            }

            if (faulted) {
                try {
                    // Pauses 100 ms before retrying after a failed write; an interrupt here also
                    // ends the worker.
                    Thread.sleep(100L);
                } catch (Exception ex) {
                    return;
                }
            }
        }
    }
}
