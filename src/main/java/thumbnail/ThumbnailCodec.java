package thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Conversion d'une vignette entre Bitmap et texte Base64 (image JPEG).
 */
public final class ThumbnailCodec {

    private ThumbnailCodec() {
    }

    /**
     * @throws IllegalArgumentException si le texte n'est pas du Base64 ou pas une image
     */
    public static Bitmap decode(String p_base64) {
        byte[] bytes = Base64.decode(p_base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IllegalArgumentException("Not an image");
        }
        return bitmap;
    }

    public static String encode(Bitmap p_bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
