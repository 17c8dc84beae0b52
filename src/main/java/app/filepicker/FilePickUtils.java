package app.filepicker;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.c2s.quickconnectcore.contentprovider.BaseFileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.BaseApplication;
import app.core.ResourceIds;
import app.crashlog.CrashLogger;
import debug.DebugFlags;
import notify.ErrorNotifier;
import app.preferences.PreferenceStore;
import util.DateUtils;

/**
 * Static helpers to pick, create, rename and describe files exposed through the app's file
 * provider. The storage root follows the SD-card preference and falls back to primary external
 * storage when creation on the removable volume fails.
 */
public class FilePickUtils
  {
    /************************************** Constantes ************************************************************************/

    private final static String TAG = CrashLogger.classTag(FilePickUtils.class);

    private static final String[] EXTERNAL_SD_PATHS = new String[]
      {
        "/mnt/external_sd/",
        "/mnt/extSdCard/"
      };

    /************************************* Méthodes statiques *****************************************************************/

    private static Intent
    buildOpenDocumentIntent(String mimeType, boolean multiSelect)
      {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);    // C'est grâce à cette action qu'on peut accéder aux fichiers partagés.

        i.setType(mimeType);

        // Nous voulons un URI
        i.putExtra("return-data", true);

        // Nous voulons que ce ne soit pas sur le cloud
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true); // Sécurité

        // When true, the picker returns several results through the intent's ClipData instead of a
        // single data URI.
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect);

        // Limits results to documents that can be opened as a stream, which copyUri relies on.
        i.addCategory(Intent.CATEGORY_OPENABLE);

        // Asks for a grant the caller can persist with takePersistableUriPermission, so access can
        // survive a restart.
        i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        return (i);
      }

    /**
     * Permet d'ajouter une extension à un document s'il n'en a pas dans son nom.
     * <p/>
     * Renvoie une nouvelle URI en cas d'ajout afin que le gestionnaire d'URI puisse utiliser le document original.
     *
     * @return L'uri du nouveau document. Pourrait avoir changé et il faudrait utiliser celle-ci dans la partie où l'uri du document est demandé.
     * <p/>
     * null en cas d'erreur
     */

    public static Uri resolveUriFromHeaders(Context context, Uri uri, String contentDisp, String mimeT)
      {
        // Stays null when neither the header name nor the MIME extension changes anything. A
        // non-null result means the content was copied there and the source was passed to delete,
        // so callers must switch to it.
        Uri newUri = null;

        // Gère le cas du nom fourni dans l'en-tête
        if (!TextUtils.isEmpty(contentDisp) && contentDisp.toLowerCase().contains("filename="))
          {
            String file_name = contentDisp.substring(contentDisp.toLowerCase().indexOf("filename=") + "filename=".length()).replace("\"", "").replace(";", "");

            // Seul le nom du fichier est conservé, sans aucun chemin
            file_name = Uri.decode(file_name);
            // Keeps only what follows the last slash or backslash, so the new name stays in the
            // original folder. With no separator, max(-1, -1) + 1 = 0 keeps the whole name.
            file_name = file_name.substring(Math.max(file_name.lastIndexOf('/'), file_name.lastIndexOf('\\')) + 1);

            // Lowercased only for the comparison below.
            String lastSegment = uri.getLastPathSegment().toLowerCase();

            // Renames only when the header gives a usable name that differs from the current
            // segment. A name that differs only by case leaves newUri null.
            if (!TextUtils.isEmpty(file_name) && !file_name.equals(".") && !file_name.equals("..")
                && lastSegment.compareToIgnoreCase(file_name) != 0)
              {
                String url = uri.toString();

                url = url.substring(0, url.lastIndexOf('/') + 1) + Uri.encode(file_name);

                newUri = Uri.parse(url);

                if (DebugFlags.verbose)
                  CrashLogger.getInstance().logNotice(TAG, "checkUriFromHeaderInfos réaffectation de nom "+ url);
              }
          }

        // Gives the extension without a dot, e.g. "application/pdf" gives "pdf", or null for an
        // unknown type.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeT);

        if (!TextUtils.isEmpty(extension))
          {
            // Toujours le case insensitive
            extension = extension.toLowerCase();

            if (!extension.startsWith("."))
              extension = "." + extension;

            // The extension is checked only when the header did not supply a name. A header name
            // is kept even if its extension disagrees with the MIME type.
            if (newUri == null)
              {
                // Vérifions si le format est cohérent
                String url = uri.toString().toLowerCase();

                if (!url.endsWith(extension))
                  {
                    // Replaces what follows the last dot of the name, taken from the original-case
                    // string so only the extension changes, e.g. .../photo.JPEG with image/png
                    // becomes .../photo.png; a name without a dot gets the extension appended.
                    int pos = url.lastIndexOf(".");
                    if (pos < url.lastIndexOf('/'))
                      pos = url.length();
                    url = uri.toString().substring(0, pos) + extension;
                    newUri = Uri.parse(url);

                    if (DebugFlags.verbose)
                      CrashLogger.getInstance().logNotice(TAG, "checkUriFromHeaderInfos réaffectation d'extension"+ url);

                  }
              }
          }



        // Il faut que l'on renomme !
        if (newUri != null)
          {
            try
              {
                // Il faut récupérer le fichier de la source
                if (DebugFlags.verbose)
                  CrashLogger.getInstance().logNotice(TAG, "checkUriFromHeaderInfos copyFile "+ uri.toString() +" vers "+ newUri.toString());

                // Copying before deleting means a failed copy leaves the source untouched.
                copyUri(context, uri, newUri);

                // On supprime le fichier source
                ContentResolver contentResolver = context.getContentResolver();

                contentResolver.delete(uri, null, null);

                if (DebugFlags.verbose)
                  CrashLogger.getInstance().logNotice(TAG, "checkUriFromHeaderInfos deleteFile  "+ uri.toString());
              }
            catch (IOException ex)
              {
                CrashLogger.getInstance().logThrowable(TAG, "ensureExtensionFromMimeType en erreur.", ex);

                // null tells the caller that no renamed copy is available.
                newUri = null;
              }
          }

        return (newUri);
      }

    /**
     * Streams the whole source into the target through a 1 KB buffer. It always returns true, and
     * failures surface only as IOException.
     */
    public static boolean
    copyUri(Context context, Uri source, Uri target) throws IOException
      {
        InputStream in = context.getContentResolver().openInputStream(source);
        OutputStream out = context.getContentResolver().openOutputStream(target);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;

        while ((len = in.read(buf)) != -1)
          out.write(buf, 0, len);

        in.close();
        out.close();

        return (true);
      }

    /**
     * Défini un fichier dans l'emplacement indiqué de celui qui est par défaut
     * <p/>
     * Permet la création de structure de fichier sur le storage défini
     *
     * @param context      Context
     * @param base_storage La base du stockage choisi
     * @param folder_name  Le dossier où il sera placé. Avec / à ne pas mettre !
     * @param file_name    Le nom du fichier
     *
     * @return File
     */

    public static File
    createFileInDirectory(Context context, String base_storage, String folder_name, String file_name)
      {
        File file;
        File fDir;

        try
          {
            // mkdirs also returns false when the folder already exists, so its result does not
            // decide success. Only the directory is made here; the file is just a path.
            fDir = new File(base_storage + "/" + folder_name);
            fDir.mkdirs();

            String pathFile = base_storage + "/" + folder_name + "/" + file_name;

            file = new File(pathFile);
          }
        catch (Exception ex)
          {
            // Dans le cas d'une erreur impossible d'afficher le message à l'utilisateur !
            CrashLogger.getInstance().logFailure(TAG, "createTempFileAndGetPath throw error", ex, 2135);
            // null is the only failure signal, and createFileInStorage uses it to move off the SD
            // card.
            file = null;
          }

        return (file);
      }


    /**
     * Défini un fichier dans l'emplacement indiqué de celui qui est par défaut
     * <p/>
     * Permet la création de structure de fichier sur le storage défini
     *
     * @param context      Context
     * @param folder_name  Le dossier où il sera placé. Avec / à ne pas mettre !
     * @param file_name    Le nom du fichier
     *
     * @return File
     */

    public static File
    createFileInStorage(Context context, String folder_name, String file_name)
      {
        File file;
        boolean used_sd_card;

        // The preference is read on every call.
        used_sd_card = PreferenceStore.isUseSdcard(context);

        String storage_path = getStoragePath(used_sd_card);

        // C'est ici que l'on va créer le fichier temporaire
        if (!TextUtils.isEmpty(storage_path))
          {
            file = createFileInDirectory(context, storage_path, folder_name, file_name);

            // Nous avons une erreur et nous sommes en SD card. Il faudrait passer en stockage partagé
            if (file == null && used_sd_card)
              {
                // The switch is persistent, so every later call starts from primary storage, not
                // just this one.
                PreferenceStore.setUseSdcard(BaseApplication.getInstance(), false);

                CrashLogger.getInstance().logInfo(TAG, "UseSDCard switch on to off");

                file = createFileInDirectory(context, getStoragePath(false), folder_name, file_name);
              }
          }
        else
          // Pas de stockage externe dispo
          file = null;


        return (file);
      }

    /**
     * @param base_storage La base du stockage choisi sans / à la fin !
     * @param folder_name  Le dossier où il sera placé. Avec / à ne pas mettre !
     * @param file_name    Le nom du fichier
     */

    public static Uri
    createTempUri(Context ctx, String mimeType, String base_storage, String folder_name, String file_name)
      {
        Uri uri = null;

        try
          {
            // Ca ne marche pas si pas de créé
            File fDir = new File(base_storage + "/" + folder_name);
            fDir.mkdirs();

            // For an unknown MIME type the file name's own extension is used, dot included, e.g.
            // "report.dat" gives ".dat".
            String et = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

            // Extension inconnue pour ce type MIME : on reprend celle du nom de fichier
            if (TextUtils.isEmpty(et))
              {
                int pos = file_name.lastIndexOf(".");

                if (pos != -1)
                  et = file_name.substring(pos);
                else
                  et = "";
              }

            // Lowercased so the endsWith test ignores case. For example, photo.JPG with image/jpeg
            // gives "jpg", which matches, so nothing is appended, while "scan" with
            // application/pdf becomes scan.pdf.
            et = et.toLowerCase();

            if (!et.startsWith("."))
              et = "." + et;

            String pathFile;

            pathFile = base_storage + "/" + folder_name + "/" + file_name;

            // Si jamais l'extension ne s'y trouve pas, il faut la rajouter sinon on se retrouve avec un fichier sans extension.
            if (!file_name.toLowerCase().endsWith(et))
              pathFile += et;

            // Le Uri ne fonctionne qu'avec des Files
            File f = new File(pathFile);

            // Nous devons créer le fichier
            f.createNewFile();

            // The authority is the package name plus ".fileprovider", the same one getPathFromUri
            // uses to map back.
            uri = BaseFileProvider.getUriForFile(ctx, BaseApplication.getInstance().getPackageName() + ".fileprovider", f);
          }
        catch (Exception ex)
          {
            // Dans le cas d'une erreur impossible d'afficher le message à l'utilisateur !
            CrashLogger.getInstance().logFailure(TAG, "createTempFileAndGetPath throw error", ex, 2135);
          }

        return (uri);
      }


    /**
     * @param folder_name  Le dossier où il sera placé. Avec / à ne pas mettre !
     * @param file_name    Le nom du fichier
     */

    public static Uri
    createUriForFile(Context ctx, String folder_name, String file_name)
      {
        // Unlike createUploadUri, this neither creates the file on disk, adds an extension nor
        // shows an error. null means no storage or no URI.
        Uri uri = null;
        File file;

        file = createFileInStorage(ctx, folder_name, file_name);

        // On fait notre travail que si on a un file
        if (file != null)
          {
            try
              {
                uri = BaseFileProvider.getUriForFile(ctx, BaseApplication.getInstance().getPackageName() + ".fileprovider", file);
              }
            catch (Exception ex)
              {
                // Dans le cas d'une erreur impossible d'afficher le message à l'utilisateur !
                CrashLogger.getInstance().logFailure(TAG, "createUriForFile throw error", ex, 2135);
              }
          }

        return (uri);
      }

    /**
     * Permet la suppression d'un fichier
     */

    public static void deleteUri(Uri uri)
      {
        // Failures are logged and swallowed, so callers cannot tell whether the file was removed.
        try
          {
            BaseApplication.getInstance().getContentResolver().delete(uri, null, null);
          }
        catch (Exception ex)
          {
            CrashLogger.getInstance().logInfo("FilePicking", String.format("Erreur de suppression du fichier %1$s : %2$s", uri.toString(), ex.getMessage()));
          }
      }

    public static String
    getStoragePath(boolean is_removable)
      {
        return (findStoragePath(is_removable));
      }

    /**
     * @param is_removable Indique si on est en SD Card ou pas
     */

    @TargetApi(21)
    private static String
    findStoragePath(boolean is_removable)
      {
        Context ctx = BaseApplication.getInstance();
        String path = null;

        // The app's primary external folder comes first, then one entry per secondary volume, with
        // null for a volume that is not mounted.
        File[] paths = ctx.getExternalFilesDirs(null);

        // We should always get at least an empty list
        if (paths != null && paths.length != 0)
          {
            File path_file;

            // The removable path is used only when a second, non-null entry exists. Otherwise
            // primary storage is returned even when the SD card was requested.
            if (!is_removable || paths.length < 2)
              path_file = paths[0];  // Get first, non removable, default
            else
              {
                // Get second, removable external storage. Mais faut-il encore qu'il y ait quelque chose
                if (paths[1] == null)
                  path_file = paths[0]; // Soit on a défini la SD et null, soit on a rien
                else
                  path_file = paths[1];
              }

            path = path_file.getAbsolutePath();
          }
        // null only when the list is null or empty, which callers treat as no external storage.
        return (path);
      }

    public static FileInfo
    getFileInfo(Context _context, Uri _uri)
      {
        // Returns null when the query fails or yields no cursor or no row. Only the first row is
        // read.
        FileInfo file = null;

        String[] projection =
          {
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DISPLAY_NAME
          };

        try
          {
            ContentResolver cr = _context.getContentResolver();
            Cursor cursor = cr.query(_uri, projection, null, null, null, null);

            if (cursor != null)
              {
                if (cursor.moveToFirst())
                  {
                    FileInfo fi = new FileInfo();
                    Date _date;
                    Integer col;

                    fi.uri = _uri;

                    // Columns are looked up by name, because a provider may omit projected
                    // columns. A missing column leaves that field at its default.
                    Map<String, Integer> cols = new HashMap<String, Integer>();

                    for (int x = 0; x < cursor.getColumnCount(); x++)
                      {
                        cols.put(cursor.getColumnName(x), x);
                      }

                    col = cols.get(MediaStore.MediaColumns.DATE_ADDED);

                    // Date falls back from DATE_ADDED to DATE_MODIFIED to the current time. Both
                    // columns hold seconds since the epoch.
                    if (col == null || cursor.isNull(col))
                      {
                        col = cols.get(MediaStore.MediaColumns.DATE_MODIFIED);

                        if (col != null && !cursor.isNull(col))
                          _date = DateUtils.fromEpochSeconds(cursor.getLong(col));
                        else
                          _date = new Date();
                      }
                    else
                      _date = DateUtils.fromEpochSeconds(cursor.getLong(col));

                    fi.date = _date;

                    col = cols.get(MediaStore.MediaColumns.MIME_TYPE);

                    if (col != null && !cursor.isNull(col))
                      fi.mimeType = cursor.getString(col);

                    col = cols.get(MediaStore.MediaColumns.TITLE);

                    if (col != null && !cursor.isNull(col))
                      fi.title = cursor.getString(col);

                    col = cols.get(MediaStore.MediaColumns.SIZE);

                    if (col != null && !cursor.isNull(col))
                      fi.size = cursor.getInt(col);

                    col = cols.get(MediaStore.MediaColumns.DISPLAY_NAME);

                    if (col == null || cursor.isNull(col) || TextUtils.isEmpty(cursor.getString(col)))
                      fi.name = fi.uri.getLastPathSegment(); // Dans le cas où il y aurait par un problème de nom (cela peux arriver)
                    else
                      fi.name = cursor.getString(col);

                    file = fi;

                  }

                cursor.close();
              }
          }
        catch (Exception ex)
          {
            CrashLogger.getInstance().logThrowable(TAG, "Erreur lors de getFileInfo ", ex);
          }

        return (file);
      }

    /**
     * Permet d'ajouter le timestamp dans le nom du fichier
     *
     * @param name - Je ferais comme si ça été valide !
     */

    public static String
    addTimestampToName(String name)
      {
        // 17 digits: year (4), month, day, hour, minute, second (2 each) and milliseconds (3).
        // Only the last dot counts, e.g. archive.tar.gz becomes archive.tar_<stamp>.gz.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

        // Valeur par défaut si pas d'extension
        String name_time = name + "_" + currentDateandTime;

        // Y-a-il une extension
        if (name.contains("."))
          {
            // Permet de placer le texte avant l'extension
            name_time = name.substring(0, name.lastIndexOf(".")) + "_" + currentDateandTime + "." + name.substring(name.lastIndexOf(".") + 1, name.length());
          }

        return (name_time);
      }

    /**
     * Permet d'enlever le timestamp dans le nom du fichier s'il existe
     */

    public static String
    removeTimestampFromName(String name)
      {
        // An underscore, exactly 17 digits and one more character, the shape addTimestampToName
        // puts before the extension.
        Pattern times_tamp = Pattern.compile("_\\d{17}.");

        Matcher matcher_timestamp = times_tamp.matcher(name);

        if (matcher_timestamp.find())
          {
            String extension = name.substring(name.lastIndexOf(".") + 1);
            // Drops everything from the last underscore to the last dot, e.g. report_<stamp>.pdf
            // gives report.pdf.
            name = name.substring(0, name.lastIndexOf("_")) + "." + extension;

          }

        return (name);
      }


    public static String
    getPathFromUri(Context context, Uri uri)
      {
        // Uses the same authority that createTempUri and createUriForFile build their URIs with.
        return BaseFileProvider.getPathForUri(context, BaseApplication.getInstance().getPackageName() + ".fileprovider", uri);
      }

    /************************************* Méthodes secondaires ***************************************************************/

    public static Intent
    getOpenDocumentIntent(String mimeType, boolean multiple_select)
      {
        Intent intent = buildOpenDocumentIntent(mimeType, multiple_select);

        return (intent);
      }

    /**
     * Permet la création d'une URI utilisable pour un fichier.
     *
     * @param ctx         Un contexte nécessaire pour la génération
     * @param folder_name Le nom du dossier où il sera placé
     * @param name        Le nom du fichier
     *
     * @return Soit l'uri du fichier ou soit null en cas d'erreur
     */

    public static Uri
    createUploadUri(Context ctx, String folder_name, String name, String mimeType)
      {
        Uri uri;
        boolean used_sd_card;

        // Unlike createUriForFile, this creates the file, applies the MIME extension and tells the
        // user when creation fails. No message is shown when no storage path exists at all.
        used_sd_card = PreferenceStore.isUseSdcard(ctx);

        String storage_path = FilePickUtils.getStoragePath(used_sd_card);

        // C'est ici que l'on va créer le fichier temporaire
        if (!TextUtils.isEmpty(storage_path))
          {
            uri = FilePickUtils.createTempUri(ctx, mimeType, storage_path, folder_name, name);

            // Nous avons une erreur et nous sommes en SD card. Il faudrait passer en stockage partagé
            if (uri == null && used_sd_card)
              {
                PreferenceStore.setUseSdcard(BaseApplication.getInstance(), false);
                CrashLogger.getInstance().logInfo(TAG, "UseSDCard switch on to off");
                uri = FilePickUtils.createTempUri(ctx, mimeType, FilePickUtils.getStoragePath(false), folder_name, name);
              }

            // Il y a un problème
            if (uri == null)
              {
                String msg = ctx.getString(ResourceIds.error_file_creation);
                ErrorNotifier.showError(ctx, TAG, msg);
              }
          }
        else
          uri = null;

        return (uri);
      }
  }
