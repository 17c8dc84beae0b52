/*
 * Displays a zoomable image with a freehand drawing layer and loads an SVG document through a
 * LoaderManager loader that reports back through onStarted, onSuccess and onError. A successful
 * load renders the SVG into a white bitmap, and that bitmap's canvas then also receives finished
 * strokes. When the view is sized, a bitmap from loadFromDescriptor, or a blank one of view size,
 * takes that role instead. loadingState tracks the load: 0 before any load, 3 while loading, 1
 * loaded, 2 failed; onDraw shows the loaded bitmap or a status text. While drawing is enabled,
 * touches build a view-space path drawn every frame and an image-space path painted into the
 * bitmap on release.
 */
package com.c2s.formlib.view.vectordrawing;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import image.TouchImageView;

import svg.SvgDocument;
import svg.SvgImageElement;
import svg.SvgElement;

import app.loader.LoaderCallbacks;
import app.loader.ImageLoader;
import app.loader.SvgFileWriter;

import app.resources3.ExtraResourceIds;

public class VectorDrawingView extends TouchImageView implements
        LoaderManager.LoaderCallbacks<Object>, LoaderCallbacks {

    private final String tag = this.getClass().getSimpleName();

    /**
     * Saved and restored with the instance state, unlike the bitmaps and paths.
     */
    private int loadingState = 0;
    private Exception loadException;
    private String errorCause;
    private LoaderCallbacks listener;

    private SvgDocument svgDocument;
    private SvgImageElement initialBackgroundImage;
    /**
     * SVG children after the first, refilled by each successful load.
     */
    private List<SvgElement> svgObjects = new ArrayList<SvgElement>();

    /**
     * originalBitmap is the bitmap the view shows, which drawingCanvas targets after a sized load
     * or resize; pendingBitmap holds a decoded image until the next onSizeChanged uses it.
     */
    private Bitmap originalBitmap,
            pendingBitmap;
    /**
     * Previous originalBitmap, kept until onDraw has shown the new one and then recycled.
     */
    private Bitmap staleBitmap;
    private Canvas drawingCanvas;
    private Paint brushPaint;
    private Path committedPath, currentPath;
    private float brushSize,
            lastBrushSize;
    private boolean drawingEnabled = false;
    private int brushColor = 0xFF660000;
    private Paint textPaint;
    private SvgElement currentSelection;
    private boolean erasing = false;

    public VectorDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {

        if (isInEditMode()) {
            return;
        }

        textPaint = new Paint();
        // Status messages are drawn with this paint at (100, 100) in onDraw.
        textPaint.setStrokeWidth(30);
        textPaint.setARGB(255, 200, 0, 0);

        initDrawing();
    }

    /**
     * The first child becomes the background image and must be an SvgImageElement, or the cast
     * throws. The remaining children replace the contents of svgObjects.
     */
    private SvgDocument collectSvgObjects(SvgDocument svgDocument) {

        List<SvgElement> objects = svgDocument.getRoot().getChildren();

        svgObjects.clear();
        if (objects.size() > 0) {
            initialBackgroundImage = (SvgImageElement) objects.get(0);

            // Index 0 was taken as the background, so copying starts at 1; an empty root leaves
            // the previous background image in place.
            for (int i = 1, length = objects.size(); i < length; i++) {
                SvgElement object = objects.get(i);
                svgObjects.add(object);
            }
        }

        return (svgDocument);
    }

    private void loadFromUri(String key, Uri uri, boolean isEditable) {
        String filename;
        Loader<Object> loader;
        final Activity activity;

        // The same id 1 selects ImageLoader in onCreateLoader and is the id whose results change
        // loadingState.
        int LOADER_ID = 1;

        filename = uri.toString();

        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) this.getContext();
        if (activity != null) {
            Bundle args;

            args = new Bundle();
            args.putString(key, filename);
            args.putBoolean("arg_edition_flag", isEditable);

            // initLoader would otherwise return the existing loader with its old arguments, so any
            // previous loader is destroyed first and the new uri is loaded.
            loader = activity.getLoaderManager().getLoader(LOADER_ID);
            if (loader != null) {
                activity.getLoaderManager().destroyLoader(LOADER_ID);
            }

            loader = activity.getLoaderManager().initLoader(LOADER_ID, args, VectorDrawingView.this);
            loader.forceLoad();
        }
    }

    private void initDrawing() {
        // Both sizes reset to the resource value, which is applied to the paint as pixels;
        // setBrushSize converts from dp instead.
        lastBrushSize = brushSize = getResources().getInteger(
                ExtraResourceIds.default_brush_size);

        committedPath = new Path();
        currentPath = new Path();

        // A new Paint drops any erase mode, which is why onSizeChanged calls setErase again after
        // this.
        brushPaint = new Paint();
        brushPaint.setColor(brushColor);
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBackgroundImage(Uri fullPathAndFilename) {
        // Passes only the uri string and a false edit flag; the loaded document arrives in
        // onSuccess.
        loadFromUri("arg_bitmap_filename", fullPathAndFilename, false);
    }

    /* implements LoaderCallbacks
     * (non-Javadoc)
     * @see app.loader.LoaderCallbacks#onError(int, java.lang.Exception)
     */
    public void onError(int id, Exception exception) {
        // Only the image load changes the state; refresh redraws correctly whether or not this
        // runs on the main thread.
        if (id == 1) {
            loadingState = 2;
            this.loadException = exception;
            this.errorCause = exception.getMessage();
            this.refresh();
        }

        if (listener != null) {
            listener.onError(id, exception);
        }

    }

    public void loadFromDescriptor(ParcelFileDescriptor parcelFileDescriptor) {

        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        // Decoded as mutable so it can back a Canvas; a failed decode returns null and leaves
        // pendingBitmap as it was.
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        if (bitmap != null) {
            // Used and cleared by the next onSizeChanged, which makes it the drawing bitmap.
            this.pendingBitmap = Bitmap.createBitmap(bitmap);
        }
    }

    public void onSuccess(int id, Object document) {
        Bitmap bitmap;

        if (id == 1) {
            svgDocument = (SvgDocument) document;

            if (svgDocument != null) {
                collectSvgObjects(svgDocument);
                svgDocument.setListener(this);

                loadingState = 1;

                // Cree un Bitmap aux dimensions du SVG et dessine le SVG dedans
                if (svgDocument.getWidth() != -1) {

                    // When getWidth is -1 no bitmap is made and the previous one stays, although
                    // the state is already 1. Sizes round up: a 200.4 by 99.6 document gives a 201
                    // by 100 bitmap.
                    bitmap = Bitmap.createBitmap((int) Math.ceil(svgDocument.getWidth()), (int) Math.ceil(svgDocument.getHeight()), Bitmap.Config.ARGB_8888);
                    // From here on, finished strokes are painted into this SVG bitmap.
                    drawingCanvas = new Canvas(bitmap);
                    drawingCanvas.drawRGB(255, 255, 255);
                    svgDocument.draw(drawingCanvas, this);

                    // The previous bitmap is recycled once the new one is displayed, so one
                    // obtained earlier from getOriginalSVGView must not be used after a reload.
                    if (originalBitmap != null) {
                        staleBitmap = originalBitmap;
                    }

                    originalBitmap = bitmap;
                    postInvalidate();
                }
            } else {
                // A null document counts as a failure, and the listener is still called.
                loadingState = 2;
            }
        }

        if (listener != null) {
            listener.onSuccess(id, document);
        }
    }

    public boolean isErasing() {
        return this.erasing;
    }

    public boolean isEditable() {
        return (this.drawingEnabled);
    }

    /* implements LoaderCallbacks
     * (non-Javadoc)
     * @see app.loader.LoaderCallbacks#onStarted(int)
     */
    public void onStarted(int id) {
        if (id == 1) {
            loadingState = 3;
            this.postInvalidate();
        }

        if (listener != null) {
            listener.onStarted(id);
        }
    }

    public void refresh() {
        // invalidate may only be called on the UI thread, while postInvalidate queues the redraw
        // from any thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.invalidate();
        } else {
            this.postInvalidate();
        }
    }

    public boolean isLoading() {
        return loadingState == 3;
    }

    public void enableDrawing() {

        this.drawingEnabled = true;
        super.onDrawingStarted();
    }

    public void disableDrawing() {

        this.drawingEnabled = false;
        super.onDrawingStopped();
    }

    public SvgElement getCurrentSelection() {

        return this.currentSelection;
    }

    public SvgImageElement getInitialBackgroundImage() {

        return this.initialBackgroundImage;
    }

    public float getLastBrushSize() {

        return (lastBrushSize);
    }

    public int getLoadingState() {

        return (this.loadingState);
    }

    public Bitmap getOriginalSVGView() {

        return this.originalBitmap;
    }

    public List<SvgElement> getSvgObjectsToEdit() {

        return this.svgObjects;
    }

    public void clear() {
        // Requires drawingCanvas, which exists only after onSizeChanged, a sized load or a touch
        // while drawing. Every pixel becomes transparent, and dropping originalBitmap stops onDraw
        // from setting it again.
        drawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        this.drawingEnabled = true;
        this.originalBitmap = null;
        invalidate();
    }

    /**
     * Before the drawing cache is read: a stroke in progress is painted into the drawing, and
     * the whole image is shown unzoomed.
     */
    public void prepareExport() {
        if (drawingCanvas != null && !currentPath.isEmpty()) {
            drawingCanvas.drawPath(currentPath, brushPaint);
        }
        committedPath.reset();
        currentPath.reset();
        resetZoom();
        buildDrawingCache();
    }

    /* (non-Javadoc)
     * @see android.view.View#invalidate()
     */
    @Override
    public void invalidate() {

        super.invalidate();
    }

    /***
     * LoaderManager.LoaderCallbacks<Object>
     ***/
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Loader<Object> loader = null;

        // Id 1 builds the ImageLoader used for loading; id 2 builds an SvgFileWriter over the
        // current svgDocument; any other id returns null.
        switch (id) {
            case 1:
                loader = new ImageLoader(this.getContext(), args, this);
                break;
            case 2:
                loader = new SvgFileWriter(this.getContext(), svgDocument, args, this);
                break;
        }

        return (loader);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        // The stroke in progress is drawn in view coordinates over the image, so it stays under
        // the finger at any zoom.
        canvas.drawPath(committedPath, brushPaint);

        switch (loadingState) {
            case 0:
                break;
            case 1:
                // In the loaded state each frame sets the bitmap again; once that is done, the
                // previous bitmap is no longer shown and can be recycled.
                setOriginalSVGView(originalBitmap);
                if (staleBitmap != null && originalBitmap != null) {
                    staleBitmap.recycle();
                    staleBitmap = null;
                }
                break;
            case 2:
                canvas.drawText("ECHEC DE CHARGEMENT", 100, 100, textPaint);
                break;
            case 3:
                canvas.drawText("CHARGEMENT EN COURS", 100, 100, textPaint);
                break;
        }

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle;

        if (state instanceof Bundle) {

            bundle = (Bundle) state;

            // Keys match onSaveInstanceState; any state that is not a Bundle is handed to the
            // parent unchanged.
            super.onRestoreInstanceState(bundle.getParcelable("state_parent_image_view_state"));

            loadingState = bundle.getInt("loading_state");
            errorCause = bundle.getString("work_error_cause");
            loadException = (Exception) bundle.getSerializable("work_exception");

            return;
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // Only the load status and error are saved, so drawn content is not kept here.
        bundle.putParcelable("state_parent_image_view_state", super.onSaveInstanceState());
        bundle.putInt("loading_state", loadingState);
        bundle.putString("work_error_cause", errorCause);
        bundle.putSerializable("work_exception", loadException);

        return (bundle);
    }

    /* (non-Javadoc)
     * @see android.widget.ImageView#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        // Each size change replaces the drawing bitmap, so strokes drawn before a resize are lost
        // unless a pendingBitmap was set.
        if (pendingBitmap != null) {

            originalBitmap = Bitmap.createBitmap(pendingBitmap);
            pendingBitmap = null;
        } else {
            originalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        drawingCanvas = new Canvas(originalBitmap);

        setImageBitmap(originalBitmap);

        // Resets the brush size to its default and empties both paths; the colour is kept because
        // brushColor is reused.
        initDrawing();
        setErase(erasing);
    }

    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    public boolean onTouchEvent(MotionEvent event) {
        PointF viewPt;
        float x, y;

        // With drawing off, touches go to TouchImageView for zooming and panning.
        if (!drawingEnabled) {
            return super.onTouchEvent(event);
        }

        // A touch before any sizing or load gets a white offscreen canvas of view size, which is
        // never shown.
        if (drawingCanvas == null) {
            Bitmap bitmap;
            bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            drawingCanvas = new Canvas(bitmap);
            drawingCanvas.drawRGB(255, 255, 255);
        }

        x = event.getX();
        y = event.getY();

        // currentPath suit les coordonnees de l'image, committedPath celles de la vue
        viewPt = viewToImagePoint(x, y, true);

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                currentPath.moveTo(viewPt.x, viewPt.y);
                committedPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(viewPt.x, viewPt.y);
                committedPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // On release the image-space stroke is painted into the bitmap, and both paths
                // start over.
                currentPath.lineTo(viewPt.x, viewPt.y);
                committedPath.lineTo(x, y);
                drawingCanvas.drawPath(currentPath, brushPaint);
                committedPath.reset();
                currentPath.reset();
                break;
            default:
                // Other actions, such as cancel, leave the paths unchanged and are not consumed.
                return false;
        }

        invalidate();
        return true;
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    public void setBrushSize(float newSize) {
        // Example: 10 dp at density 2.0 gives a 20 px stroke; lastBrushSize is not changed here.
        float pixelAmount = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, newSize,
                getResources().getDisplayMetrics());

        brushSize = pixelAmount;
        brushPaint.setStrokeWidth(brushSize);
    }

    public void setColor(String newColor) {
        invalidate();

        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException for unknown ones.
        brushColor = Color.parseColor(newColor);
        brushPaint.setColor(brushColor);
    }

    public void setCurrentSelection(SvgElement selectedObject) {
        // Passing the selected object again deselects it; passing another object deselects the old
        // one and selects the new one.
        if (currentSelection == selectedObject) {
            currentSelection.toggleSelected();
            currentSelection = null;
        } else {
            if (currentSelection != null) {
                currentSelection.toggleSelected();
            }

            currentSelection = selectedObject;
            currentSelection.toggleSelected();
        }

        invalidate();
    }

    public void setErase(boolean isErasing) {
        this.erasing = isErasing;

        if (isErasing) {
            // CLEAR makes strokes erase bitmap pixels to transparent instead of painting colour.
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            brushPaint.setXfermode(null);
        }
    }

    public void setLastBrushSize(float newSize) {
        lastBrushSize = newSize;
    }

    public void setOriginalSVGView(Bitmap viewBitmap) {
        // null is ignored, so the view keeps its current image.
        if (viewBitmap == null) {
            return;
        }

        setImageBitmap(viewBitmap);
    }
}
