/*
 * Builds a drawing document in one of two ways. From a bitmap, the bitmap becomes one full-size
 * image under the root. From an SVG stream, the svg tag sets the size and each image tag becomes
 * an image child, with its bitmap read from a base64 data Uri or a content Uri. Every image lands
 * directly under the root, and drawing delegates to the root.
 */
package svg;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Base64;
import android.util.Xml;

import com.c2s.formlib.view.vectordrawing.VectorDrawingView;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Drawing document: a root element and the size of the drawing (-1 when unknown). Read from an
 * SVG file (its "image" elements) or from a bitmap, which becomes its background image.
 */
public class SvgDocument {

    private static final String XLINK = "http://www.w3.org/1999/xlink";

    private final SvgElement root = new SvgElement();
    /**
     * -1 marks an unknown size; when the width is -1, SvgSerializer writes neither width nor
     * height attributes.
     */
    private float width = -1;
    private float height = -1;
    private boolean editable = true;
    private VectorDrawingView listener;

    public SvgElement getRoot() {
        return root;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setListener(VectorDrawingView listener) {
        this.listener = listener;
    }

    public VectorDrawingView getListener() {
        return listener;
    }

    /**
     * Draws the document on the canvas of the view that shows it.
     */
    public void draw(Canvas canvas, VectorDrawingView view) {
        root.draw(canvas);
    }

    public static SvgDocument fromBitmap(ContentResolver resolver, Uri bitmapUri) throws IOException {
        Bitmap bitmap;
        // try-with-resources closes the stream even when decoding fails. decodeStream returns null
        // rather than throwing on data it cannot read, hence the check below.
        try (InputStream in = resolver.openInputStream(bitmapUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + bitmapUri);
        }
        SvgDocument doc = new SvgDocument();
        // A 640x480 bitmap gives a 640x480 document with one image at 0,0 of the same size.
        doc.setSize(bitmap.getWidth(), bitmap.getHeight());
        doc.root.addChild(new SvgImageElement(0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmap));
        return doc;
    }

    public static SvgDocument fromSvg(ContentResolver resolver, Uri svgUri, boolean editable) throws Exception {
        SvgDocument doc = new SvgDocument();
        doc.editable = editable;
        try (InputStream in = resolver.openInputStream(svgUri)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, "UTF-8");
            // Only start tags are handled, and the nesting is not followed, so images inside
            // groups are still found and other elements are skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("svg".equals(parser.getName())) {
                    doc.setSize(number(parser.getAttributeValue(null, "width"), -1), number(parser.getAttributeValue(null, "height"), -1));
                } else if ("image".equals(parser.getName())) {
                    String href = parser.getAttributeValue(XLINK, "href");
                    if (href == null) {
                        href = parser.getAttributeValue(null, "href");
                    }
                    Bitmap bitmap = readImage(resolver, href);
                    // Without width or height attributes the bitmap's own size is used. When no
                    // bitmap could be read the size is 0, so the element still exists but draws
                    // nothing.
                    float w = number(parser.getAttributeValue(null, "width"), bitmap != null ? bitmap.getWidth() : 0);
                    float h = number(parser.getAttributeValue(null, "height"), bitmap != null ? bitmap.getHeight() : 0);
                    doc.root.addChild(new SvgImageElement(number(parser.getAttributeValue(null, "x"), 0),
                            number(parser.getAttributeValue(null, "y"), 0), w, h, bitmap));
                }
            }
        }
        return doc;
    }

    private static float number(String value, float defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        // Only a px suffix is stripped, so "120px" gives 120. Any other unit or a percentage makes
        // parseFloat throw NumberFormatException, which propagates out of fromSvg.
        return Float.parseFloat(value.replace("px", "").trim());
    }

    /**
     * Image of an href: a base64 "data:" Uri or the Uri of a file.
     */
    private static Bitmap readImage(ContentResolver resolver, String href) throws IOException {
        if (href == null) {
            return null;
        }
        if (href.startsWith("data:")) {
            // Everything after the first comma is taken as the base64 payload. With no comma,
            // indexOf gives -1 and the whole href is decoded.
            byte[] bytes = Base64.decode(href.substring(href.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        try (InputStream in = resolver.openInputStream(Uri.parse(href))) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
