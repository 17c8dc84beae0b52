package app.exif;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the EXIF metadata of a source image and writes it, with the tags set here, into a JPEG
 * re-encoded from a bitmap.
 */
public class ExifWriter {

    public static final String IMAGE_WIDTH = ExifInterface.TAG_IMAGE_WIDTH;
    public static final String IMAGE_HEIGHT = ExifInterface.TAG_IMAGE_LENGTH;

    private final Map<String, String> tags = new LinkedHashMap<>();

    /**
     * Reads the metadata of a JPEG stream (not the layout of its thumbnail). options: the parts to keep (63: all); the stream is
     * read to its end and not closed.
     */
    public void readStream(InputStream inStream, int options) throws IOException {
        if (options == 0) {
            return;
        }
        ExifInterface source = new ExifInterface(inStream);
        for (Field f : ExifInterface.class.getFields()) {
            if (f.getName().startsWith("TAG_") && f.getType() == String.class && Modifier.isStatic(f.getModifiers())
                    && !f.getName().matches(".*(INTERCHANGE|STRIP|THUMBNAIL).*")) {
                try {
                    String tag = (String) f.get(null);
                    String value = source.getAttribute(tag);
                    if (value != null) {
                        tags.put(tag, value);
                    }
                } catch (IllegalAccessException ignored) {
                    // tag left out
                }
            }
        }
    }

    public void setTag(String tag, int value) {
        tags.put(tag, String.valueOf(value));
    }

    /**
     * Writes the bitmap as a JPEG of the given quality, with the metadata, to the stream (not
     * closed).
     */
    public void writeBitmap(Bitmap bitmap, OutputStream outStream, int quality) throws IOException {
        File temp = File.createTempFile("exif", ".jpg");
        try {
            try (OutputStream out = new java.io.FileOutputStream(temp)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            ExifInterface target = new ExifInterface(temp.getPath());
            for (Map.Entry<String, String> e : tags.entrySet()) {
                target.setAttribute(e.getKey(), e.getValue());
            }
            target.saveAttributes();
            try (InputStream in = new FileInputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    outStream.write(buffer, 0, n);
                }
            }
        } finally {
            temp.delete();
        }
    }
}
