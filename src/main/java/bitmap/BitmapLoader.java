package bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.c2s.formlib.model.items.PhotoSizeEnum;

import app.bitmap.BitmapResizer;
import app.crashlog.CrashLogger;

/**
 * Reads pictures and resizes picture files to the photo size of a form field.
 */
public class BitmapLoader {

    private static final int QUALITY = 80;

    /** @return null when the picture cannot be read */
    public static Bitmap load(Context context, Uri uri) {
        return uri == null ? null : BitmapResizer.decodeUri(context, uri, null);
    }

    public static Bitmap loadBitmap(Context context, Uri uri) {
        return load(context, uri);
    }

    /** Largest side in pixels for a size; 0: the picture keeps its resolution. */
    private static int maxSize(PhotoSizeEnum size) {
        if (size == null) {
            return 0;
        }
        switch (size) {
            case Smallest: return 320;
            case Small: return 640;
            case Medium: return 1024;
            case Large: return 1600;
            default: return 0;
        }
    }

    /**
     * Rewrites the picture file with its largest side reduced to the size.
     * @return true when the file is at the size
     */
    public static boolean load(Context context, Uri uri, PhotoSizeEnum size) {
        int max = maxSize(size);
        if (max == 0 || uri == null) {
            return uri != null;
        }
        try {
            return BitmapResizer.resizeToStream(context, uri, null, max, QUALITY);
        } catch (IllegalArgumentException e) {
            CrashLogger.getInstance().logThrowable("BitmapLoader", "resize failed", e);
            return false;
        }
    }

    public static boolean resize(Context context, Uri uri, PhotoSizeEnum size) {
        return load(context, uri, size);
    }

    public static boolean saveResized(Context context, Uri uri, PhotoSizeEnum size) {
        return load(context, uri, size);
    }
}
