/*
 * Splits a path at its first separator, '/' tried before '\\', into a folder and a name. When
 * nothing is split, path holds the input behind a "##" marker; with noSplit the input goes to path
 * unchanged and folder and name stay empty. For example, "a/b/c" gives folder "a", name "b/c" and
 * an empty path.
 */
package app.support;

import debug.DebugFlags;
import app.crashlog.CrashLogger;

/**
 * Classe scindant un path en dossier et nom
 */
public class PathParts {
    protected  String logTag;
    private String folder = "";
    private String name = "";
    private String path="";
    /**
     * Constructeur
     * @param fileName Path à analyser
     * @param noSplit Ne pas scinder le path
     */
    public PathParts(String fileName, boolean noSplit) {
        logTag= CrashLogger.classTag(getClass());
        String[] splitArray = null;
        if (!noSplit) {
            if (fileName.contains("/")) {
                splitArray = fileName.split("/", 2);
            } else if (fileName.contains("\\")) {
                try {
                    splitArray = fileName.split("\\\\", 2);
                } catch (Throwable ex) {
                    if (DebugFlags.debug)
                        CrashLogger.getInstance().logNotice(logTag, ex.getMessage());
                }
            }
            if (splitArray != null) {
                if (splitArray.length == 2) {
                    folder = splitArray[0];
                    name = splitArray[1];
                }
            }
            // "report.pdf" yields path "##report.pdf"; so does "/", which splits into two empty
            // parts and gives "##/".
            if ((folder.isEmpty()) && (name.isEmpty())) {
                path = "##" + fileName;
            }
        } else {
            path=fileName;
        }
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getFolder(){
        return folder;
    }
}
