/*
 * Writes a drawing document as UTF-8 SVG text by walking the root's children recursively. Image
 * elements become image tags with their bitmap embedded as base64 PNG. Every other element becomes
 * a g group that wraps its own children.
 */
package svg;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Writes a drawing document as SVG text; images are embedded as base64 PNG "data:" Uris.
 */
public class SvgSerializer {

    public String serialize(SvgDocument document) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
        // A width of -1 marks an unknown size, so both width and height are left out.
        if (document.getWidth() != -1) {
            sb.append(String.format(Locale.US, " width=\"%s\" height=\"%s\"", format(document.getWidth()), format(document.getHeight())));
        }
        sb.append(">\n");
        writeChildren(sb, document.getRoot());
        sb.append("</svg>\n");
        return sb.toString();
    }

    private void writeChildren(StringBuilder sb, SvgElement element) {
        for (SvgElement child : element.getChildren()) {
            if (child instanceof SvgImageElement) {
                SvgImageElement image = (SvgImageElement) child;
                sb.append(String.format(Locale.US, "<image x=\"%s\" y=\"%s\" width=\"%s\" height=\"%s\"",
                        format(image.getX()), format(image.getY()), format(image.getWidth()), format(image.getHeight())));
                // An image without a bitmap is written with its position and size but no href.
                if (image.getBitmap() != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 is ignored and the pixels
                    // survive the round trip unchanged.
                    image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    sb.append(" xlink:href=\"data:image/png;base64,")
                            .append(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)).append('"');
                }
                sb.append("/>\n");
            } else {
                sb.append("<g>\n");
                writeChildren(sb, child);
                sb.append("</g>\n");
            }
        }
    }

    private static String format(float value) {
        // Whole numbers drop the fraction: 640.0 gives "640", while 12.5 stays "12.5".
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
