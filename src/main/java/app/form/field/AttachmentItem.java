/*
 * Wraps one attachment's data record (URI, name, type, size, dates, thumbnail and metadata) and
 * builds the row view that shows it. createView makes the view first, reads file details from the
 * content resolver only while no file name is stored, and then loads the thumbnail. Those details
 * are copied into the record's fields and into any metadata entries with matching ids. The
 * thumbnail is encoded into the record on first load, so later views decode it instead of reading
 * the file again. Only the record is parcelled, so an unparcelled item has no view until
 * createView runs.
 */
package app.form.field;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;

import bitmap.BitmapLoader;
import app.bitmap.BitmapResizer;
import thumbnail.ThumbnailCodec;
import app.crashlog.CrashLogger;
import app.filepicker.FilePickUtils;
import app.resources3.DrawableRes;
import com.c2s.formlib.core.view.AttachmentItemView;
import com.c2s.formlib.data.AttachmentItemData;
import com.c2s.formlib.model.items.MetadataDesc;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import util.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

@JsonIgnoreProperties(value={"stability"}, ignoreUnknown=true)
public class AttachmentItem implements Parcelable {

    private AttachmentItemData data;

    public AttachmentItemView getView() {
        return itemView;
    }

    /**
     * Retourne les données associées à la pièce jointe
     */
    public AttachmentItemData getData() {
        return data;
    }

    public Uri getLocalUri() {
        return data.LocalUri;
    }

    public Uri getUri() {
        return data.LocalUri;
    }

    private AttachmentItemView itemView;

    // Shared by all items and keyed by bare lowercase extension; loadThumbnail looks it up with
    // data.Type, so a MIME string such as "application/pdf" finds no entry and gets the default
    // icon.
    private static HashMap<String, Integer> iconByExtension = new HashMap<String, Integer>();

    static {
        iconByExtension.put("log", DrawableRes.ic_file_text);
        iconByExtension.put("pdf", DrawableRes.ic_file_pdf);
        iconByExtension.put("mp4", DrawableRes.ic_file_video);
        iconByExtension.put("txt", DrawableRes.ic_file_text);
    }

    /**
     * Charge les info relatives à la pièce jointe provenant du téléphone
     */
    private void loadFileInfo(Context ctx) {
        // These are the six columns requested. A provider may return fewer of them, so each column
        // is later looked up by name rather than by position.
        String[] projection = {MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME};
        boolean fileLoaded = false;

        try {
            Cursor returnCursor = ctx.getContentResolver().
                                            query(data.LocalUri, projection, null, null, null, null);

            if (returnCursor != null) {
                if (returnCursor.moveToFirst()) {
                    // Maps each returned column name to its index. A missing column gives null
                    // from get(), and the checks below treat that the same as an SQL null.
                    HashMap<String, Integer> colsIndexes = new HashMap<String, Integer>();
                    for (int i = 0; i < returnCursor.getColumnCount(); i++) { colsIndexes.put(returnCursor.getColumnName(i), i); }

                    Integer colName;

                    // The creation date comes from DATE_ADDED, then from DATE_MODIFIED, and
                    // otherwise from the current time. Both columns hold epoch seconds.
                    colName = colsIndexes.get(MediaStore.MediaColumns.DATE_ADDED);
                    if ((colName != null) && (returnCursor.isNull(colName) == false)) {
                        data.CreationDate = DateUtils.fromEpochSeconds(returnCursor.getLong(colName));
                    }
                    else {
                        colName = colsIndexes.get(MediaStore.MediaColumns.DATE_MODIFIED);
                        if ((colName != null) && (returnCursor.isNull(colName) == false)) {
                            data.CreationDate = DateUtils.fromEpochSeconds(returnCursor.getLong(colName));
                        }
                        else {
                            data.CreationDate = new Date();
                        }
                    }

                    colName = colsIndexes.get(MediaStore.MediaColumns.MIME_TYPE);
                    if ((colName != null) && (returnCursor.isNull(colName) == false)) {
                        data.Type = returnCursor.getString(colName);
                    }

                    colName = colsIndexes.get(MediaStore.MediaColumns.TITLE);
                    if ((colName != null) && (returnCursor.isNull(colName) == false)) {
                        data.Title = returnCursor.getString(colName);
                    }

                    colName = colsIndexes.get(MediaStore.MediaColumns.SIZE);
                    if ((colName != null) && (returnCursor.isNull(colName) == false)) {
                        data.Size = returnCursor.getInt(colName);
                    }

                    colName = colsIndexes.get(MediaStore.MediaColumns.DISPLAY_NAME);
                    // The display name is used only when it is non-empty; otherwise the name falls
                    // back to the URI's last path segment. Either way the name goes through
                    // removeTimestampFromName.
                    if ((colName != null) && (returnCursor.isNull(colName) == false) && (TextUtils.isEmpty(returnCursor.getString(colName)) == false)) {
                        String displayName = returnCursor.getString(colName);
                        data.FileName = FilePickUtils.removeTimestampFromName(displayName);
                    }
                    else {
                        data.FileName = FilePickUtils.removeTimestampFromName(data.LocalUri.getLastPathSegment());
                    }

                    // This is set only when a row was actually read. A null cursor or an empty
                    // result leaves it false and leads to the fallback below.
                    fileLoaded = true;
                }

                returnCursor.close();
            }

            // With no row, only the name and the date are filled in. Type, Title and Size keep
            // whatever the record already held.
            if (fileLoaded == false) {
                data.FileName = FilePickUtils.removeTimestampFromName(data.LocalUri.getLastPathSegment());
                data.CreationDate = new Date();
            }

            if (TextUtils.isEmpty(data.Type)) {
                // Everything after the last dot is taken, lowercased. For example, "scan.PDF"
                // gives "pdf". A name with no dot gives the whole name, because lastIndexOf returns -1
                // and the substring starts at 0.
                data.Type = data.FileName.substring(data.FileName.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
            }

            // Each metadata entry is written only if the record declares that exact id. Ids it
            // lacks are skipped silently.
            MetadataDesc tstm = data.getMetaById("DocContentType");
            if (tstm != null) {
                tstm.setObjectValue(data.Type);
            }

            tstm = data.getMetaById("DocCreateDate");
            if (tstm != null) {
                tstm.setObjectValue(data.CreationDate);
            }

            tstm = data.getMetaById("DocName");
            if (tstm != null) {
                tstm.setObjectValue(data.FileName);
            }

            tstm = data.getMetaById("size");
            if (tstm != null) {
                tstm.setObjectValue(data.Size);
            }

            tstm = data.getMetaById("DocTitle");
            if (tstm != null) {
                tstm.setObjectValue(data.Title);
            }

            CrashLogger.getInstance().logVerbose("AttachmentItem", String.format("addFileInfo ok %1$s", data.LocalUri.toString()));
        }
        catch (Exception ex) {
            CrashLogger.getInstance().logInfo("AttachmentItem", String.format("addFileInfo en erreur %1$s", ex.getMessage()));
            ex.printStackTrace();
        }

        // This runs after the try as well as after the catch, so the view shows whatever FileName
        // holds at that point. It needs itemView set, which createView does before calling.
        itemView.setFileNameText(data.FileName);
    }

    private void loadThumbnail(Context ctx) {
        AttachmentItemView view = itemView;

        try {
            Bitmap thumbnail;

            // With no cached thumbnail, the whole bitmap is loaded from the URI and scaled with
            // the argument 128. The encoded result is kept in data.Thumbnail, where it is
            // parcelled and reused by later views.
            if (TextUtils.isEmpty(data.Thumbnail)) {
                thumbnail = BitmapLoader.load(ctx, data.LocalUri);
                thumbnail = BitmapResizer.scaleBitmap(thumbnail, 128);

                data.Thumbnail = ThumbnailCodec.encode(thumbnail);
            }
            else {
                thumbnail = ThumbnailCodec.decode(data.Thumbnail);
            }

            // A null bitmap, for example from a file that is not an image, falls back to an icon
            // chosen by data.Type. Types with no entry get the default icon.
            if (thumbnail == null) {
                Integer recId = iconByExtension.get(data.Type);

                if (recId == null) {
                    Drawable thumbnailPic = ResourcesCompat.getDrawable(ctx.getResources(), DrawableRes.ic_file_default, null);
                    view.setThumbnailPic(thumbnailPic);
                }
                else {
                    Drawable thumbnailPic = ResourcesCompat.getDrawable(ctx.getResources(), recId, null);
                    view.setThumbnailPic(thumbnailPic);
                }
            }
            else {
                view.setThumbnailPic(thumbnail);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Drawable thumbnailPic = ResourcesCompat.getDrawable(ctx.getResources(), DrawableRes.ic_file_default, null);
            view.setThumbnailPic(thumbnailPic);
        }
    }

    // The view must exist before loadFileInfo and loadThumbnail run, because both write into
    // itemView. File info is read only when no name is stored yet. If data is null, the thumbnail
    // step ends in its catch branch and shows the default icon.
    protected AttachmentItemView createView(Context ctx) {
        itemView = new AttachmentItemView(ctx, this);

        if (data != null) {
            if (TextUtils.isEmpty(data.FileName)) {
                loadFileInfo(ctx);
            }
            else {
                itemView.setFileNameText(data.FileName);
            }
        }

        loadThumbnail(ctx);


        return itemView;
    }

    public void setLocalUri(Uri localUri) {
    }

    // Only the reference is dropped. The loaders need a fresh createView before they can run
    // again.
    public void clearView() {
        itemView = null;
    }

    public interface OnFileNameListener {
        void onFileNameChanged(String fileName);
    }

    private OnFileNameListener listener;

    public OnFileNameListener getListener() {
        return listener;
    }

    public void setListener(OnFileNameListener listener) {
        this.listener = listener;
    }




    //region PARCELABLE
    protected AttachmentItem(Parcel in) {
        // Only the data record is read back, so itemView and listener start out null.
        data = in.readParcelable(AttachmentItemData.class.getClassLoader());
    }

    public static final Creator<AttachmentItem> CREATOR = new Creator<AttachmentItem>() {
        @Override
        public AttachmentItem createFromParcel(Parcel in) {
            return new AttachmentItem(in);
        }

        @Override
        public AttachmentItem[] newArray(int size) {
            return new AttachmentItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public AttachmentItem(AttachmentItemData d, Activity context) {
        data = d;
    }


    // A new record holds just the id and the URI. Its empty FileName makes the first createView
    // read the rest from the content resolver.
    public AttachmentItem(String id, Uri uri, Activity context) {
        data = new AttachmentItemData();
        data.Id = id;
        data.LocalUri = uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }
    //endregion

}
