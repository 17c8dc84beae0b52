/*
 * Draws one bitmap scaled into the rectangle from x, y to x + width, y + height. While the element
 * is selected it also outlines that rectangle in blue, then draws any children through SvgElement.
 * SvgSerializer reads the getters to write the image tag.
 */
package svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Raster image of a drawing document (SVG "image" element), placed at x, y with its size.
 */
public class SvgImageElement extends SvgElement {

    private final float x, y, width, height;
    private final Bitmap bitmap;
    /**
     * Bitmap filtering smooths the image when it is scaled to a size other than its own.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public SvgImageElement(float x, float y, float width, float height, Bitmap bitmap) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(x, y, x + width, y + height);
        if (bitmap != null) {
            // A null source rectangle takes the whole bitmap and stretches it to fit bounds.
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
        if (isSelected()) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(Color.BLUE);
            canvas.drawRect(bounds, frame);
        }
        super.draw(canvas);
    }
}
