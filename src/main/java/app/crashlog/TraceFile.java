package app.crashlog;

/**
 * Entry returned by buildTraces; its filePath is deleted after a successful upload.
 */
class TraceFile {
    String status;
    /**
     *  Le chemin d'accès au fichier.
     */
    String filePath;
}
