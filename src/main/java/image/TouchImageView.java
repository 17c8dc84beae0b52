package image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view zoomed by a pinch and moved by a drag. The image starts fitted in the view; while a
 * subclass draws, zoom and drag gestures are not handled.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 5f;

    private final Matrix imageMatrix = new Matrix();
    private final PointF lastTouch = new PointF();
    private ScaleGestureDetector scaleDetector;
    private float userScale = 1f;
    private boolean dragging = false;
    private boolean drawing = false;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(1f, Math.min(MAX_SCALE, userScale * factor));
                factor = newScale / userScale;
                userScale = newScale;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    /**
     * Fits the image in the view, centred, with no zoom.
     */
    public void resetZoom() {
        Drawable d = getDrawable();
        imageMatrix.reset();
        userScale = 1f;
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f, (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
        }
        setImageMatrix(imageMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also called by ImageView's constructor, before the fields of this class exist.
        if (imageMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            resetZoom();
        }
    }

    /**
     * Point of the image (in drawable pixels) under a point of the view. With clipToBitmap the
     * point is kept within the image.
     */
    public PointF viewToImagePoint(float x, float y, boolean clipToBitmap) {
        Matrix inverse = new Matrix();
        float[] pt = {x, y};
        if (getImageMatrix().invert(inverse)) {
            inverse.mapPoints(pt);
        }
        Drawable d = getDrawable();
        if (clipToBitmap && d != null) {
            pt[0] = Math.max(0, Math.min(d.getIntrinsicWidth(), pt[0]));
            pt[1] = Math.max(0, Math.min(d.getIntrinsicHeight(), pt[1]));
        }
        return new PointF(pt[0], pt[1]);
    }

    /**
     * Called when a subclass starts drawing: a gesture in progress is dropped.
     */
    protected void onDrawingStarted() {
        drawing = true;
        dragging = false;
    }

    /**
     * Called when a subclass stops drawing: zoom and drag gestures are handled again.
     */
    protected void onDrawingStopped() {
        drawing = false;
        dragging = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawing) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress() && userScale > 1f) {
                    imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    setImageMatrix(imageMatrix);
                }
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }
}
