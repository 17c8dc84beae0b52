package app.support;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import notify.ErrorNotifier;
import app.AppStrings;
import app.core.BaseApplication;
import app.filepicker.FileInfo;
import app.filepicker.FilePickUtils;

public class PhotoHelper {
    private static String tag="PhotoHelper";

    /**
     * Crée une Uri représentant le document dans le dossier uploadcache
     * @param ctx Context applicatif
     * @param source Source du document à uploader
     * @return Uri du document dans uploadcache
     */
    public static Uri createUploadUri(Context ctx, Uri source) {
        Uri newUri = null;
        String newFileName = "";
        String recType = "";
        FileInfo fileInfo = FilePickUtils.getFileInfo(ctx, source);
        // When the source cannot be resolved, the name and MIME type stay empty and are still
        // passed on to createUploadUri.
        if (fileInfo != null) {
            newFileName = FilePickUtils.addTimestampToName(fileInfo.name);
            recType = fileInfo.mimeType;
        }
        newUri = FilePickUtils.createUploadUri(ctx, "uploadcache", newFileName, recType);
        return newUri;
    }

    /**
     * Crée une Uri représentant le document dans le dossier downloadcache
     * @param filename nom du fichier
     * @return Uri du document dans downloadcache
     */
    public static Uri createDownloadUri(String filename) {
        Uri downUri = null;
        String newFileName = filename;
        File srcFile=new File(filename);
        String fullpath=srcFile.getAbsolutePath();
        int extIdx=fullpath.lastIndexOf(".");
        // A name with no dot gets .tmp appended, so QC_TMP_x becomes QC_TMP_x.tmp.
        if (extIdx==-1) {   // pas d'extension
            newFileName=filename+".tmp";
        }
        downUri = FilePickUtils.createUriForFile(BaseApplication.getInstance(), "downloadcache", newFileName);
        // A null uri is reported to the user but still returned, so callers must handle null.
        if (downUri == null) {
            String errMess = BaseApplication.getInstance().getString(AppStrings.storageError);
            ErrorNotifier.notifyError(BaseApplication.getInstance(), tag, errMess);
        }
        return downUri;
    }

    /**
     * Crée une Uri qui enregistrera une photo prise depuis
     * la caméra. Le document doit être dans uploadcache
     * @param activity Context applicatif
     * @return Uri d'upload de photo prise depuis la caméra
     */
    public static Uri createCameraUri(Activity activity) {
        String formatSpec = "yyyyMMdd_HHmmssSSS";
        SimpleDateFormat sdf = new SimpleDateFormat(formatSpec);
        // The millisecond timestamp keeps two photos taken within the same second apart.
        String filePath = "QC_JPEG_" + sdf.format(Calendar.getInstance().getTime());
        // The type is always image/jpeg and the folder always uploadcache, whereas createUploadUri
        // takes the name and type from the source.
        Uri cameraUri = FilePickUtils.createUploadUri(activity, "uploadcache", filePath, "image/jpeg");

        return cameraUri;
    }
}
