/*
 * Hosts a drawing canvas that lets the user sketch or sign, optionally on top of a background
 * photo, and returns the result as a JPEG written to a caller-supplied URI. onCreate reads the
 * launch extras (mode, output URI, optional background image, feature flags), hides toolbars that
 * do not apply, and wires each button to the shared onClick dispatcher. Camera and gallery picks
 * go out through startActivityForResult with request codes 1 and 2 and come back through
 * onActivityResult, which stores a copy of the image and sets it as the view's background. Save
 * exports the canvas to drawUri and finishes with the URI or an error message; instance-state
 * callbacks export and reload the drawing so it survives recreation.
 */
package com.c2s.formlib.core.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.c2s.formlib.core.view.DrawMode;
import com.c2s.formlib.view.vectordrawing.VectorDrawingView;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.bitmap.BitmapResizer;
import app.crashlog.CrashLogger;
import app.filepicker.FilePickUtils;
import bitmap.BitmapLoader;
import notify.ErrorNotifier;
import app.resources3.DrawableRes;
import app.resources3.ExtraResourceIds;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;

import app.ui.BaseActivity;

/**
 * Touch input is switched off around every camera or gallery round trip and switched back on only
 * by the brush, eraser or colour controls, with the overlay shown and hidden to match.
 */
public class DrawActivityForm extends BaseActivity {
    /**
     * Used as the log and error-dialog tag.
     */
    private String TAG = DrawActivityForm.class.getSimpleName();
    /**
     * Starts as Draw and is replaced in onCreate by the launch extra; Signature hides the picture
     * toolbars.
     */
    private DrawMode mode = DrawMode.Draw;
    private VectorDrawingView drawingView;

    /**
     * Colour swatch that currently shows the pressed drawable; paintClicked swaps it to the newly
     * tapped swatch.
     */
    private ImageButton selectedColorButton;
    private ImageButton brushSizeButton;
    private ImageButton eraserSizeButton;
    private ImageButton colorPaletteButton;
    private Button cameraButton;
    private Button galleryButton;
    /**
     * Sizes come from integer resources in initViews, so they stay zero until that runs.
     */
    private float brushSizeSmall;
    private float brushSizeMedium;
    private float brushSizeLarge;
    /**
     * Destination the caller passes as the draw_uri extra; both saving and instance-state export
     * write here.
     */
    private Uri drawUri;
    /**
     * Where the camera app is told to write; kept across recreation through camera_current_uri so
     * onCameraResult still knows the target.
     */
    private Uri cameraUri;
    private String cameraPath;
    /**
     * Fresh local URI that receives a copy of each picked or preloaded image before it becomes the
     * background.
     */
    private Uri pictureUri;

    /**
     * Shown whenever drawing is disabled (camera, gallery, stop drawing) and hidden when a brush
     * or eraser is picked.
     */
    private void setOverlayVisible(boolean visible){
        View overlay = findViewById(ResourceIds.overlay);
        overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Accepts null and swallows any Throwable from close, so a finally block can call it without
     * masking an earlier outcome.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
            // ignored
        }
    }

    /**
     * The name carries a timestamp down to milliseconds, so successive captures in the upload
     * cache get distinct names.
     */
    private Uri createImageUri(Activity activity)  {
        return  FilePickUtils.createUploadUri(activity, "uploadcache", "JPEG_"+ new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(Calendar.getInstance().getTime()) , "image/jpeg");
    }

    /**
     * Only checks the CAMERA permission and reports when it is missing; it never asks for it.
     */
    private void startCameraCapture(){
        // On verifie que la permission a bien été accordée
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            ErrorNotifier.showError(this, TAG , StringRes.camera_permission_required);
            return;
        }

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Drawing is disabled before the URI is created, so if createImageUri returns null no
            // camera starts and drawing stays off until the user picks a tool.
            drawingView.disableDrawing();
            setOverlayVisible(true);
            Uri uri = createImageUri(this);
            if(uri != null){
                this.cameraUri = uri;
                this.cameraPath = cameraUri.getPath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, this.cameraUri);
                // Sends the output path as a file: string alongside EXTRA_OUTPUT.
                intent.putExtra("FILE_PATH_NAME", "file:" + this.cameraPath);
                this.startActivityForResult(intent, 1);
            }

        } catch (ActivityNotFoundException anfe) {
            // Shown when no app can handle the capture intent.
            ErrorNotifier.showErrorMessage(this, TAG,   "Installez une application de gestion des fichiers, svp.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 runs for every result code so a cancelled capture can delete its empty target;
        // request 2 is handled only on RESULT_OK with data.
        if (requestCode == 1) {
            onCameraResult(resultCode);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Intent image gallery
            if (data != null) {
                Uri uri = data.getData();
                loadPictureWithUri(uri);
            }
        }
    }

    /**
     * Decodes the source, saves it as JPEG into a new pictureUri, processes that copy with
     * BitmapResizer and shows it as background. If decoding yields null, only an error is logged
     * and the background stays unchanged.
     */
    private void loadPictureWithUri(Uri uri) {
        drawingView.disableDrawing();
        this.pictureUri = createImageUri(this);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // BitmapFactory treats an inSampleSize of 0 like 1, meaning no subsampling.
        o.inSampleSize = 0;
        Bitmap bitmap = BitmapResizer.decodeUri(this, uri, o);
        if(bitmap != null){
            CrashLogger.getInstance().logInfo(TAG, "Draw - loadPictureWithUri bitmap not null for  uri : " + uri.toString());
            // saveBitmapToUri recycles the bitmap, so it must not be used after this line.
            saveBitmapToUri(this, bitmap, pictureUri);
            BitmapResizer.resizeToStream(DrawActivityForm.this, pictureUri, null, 2000, 90);
            drawingView.setBackgroundImage(pictureUri);
        }else{
            CrashLogger.getInstance().logError(TAG, "Draw - loadPictureWithUri bitmap is null " );
        }
    }
    /**
     * Must run after setContentView, because every lookup here expects the activity_draw layout.
     */
    private void initViews() {
        // Init elements
        selectedColorButton = (ImageButton) ((LinearLayout) findViewById(ResourceIds.paint_colors)).getChildAt(0);
        // Attache a drawable to the button
        selectedColorButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), DrawableRes.paint_pressed, null));

        // Paintbrush
        brushSizeButton = (ImageButton) findViewById(ResourceIds.brush_btn);
        brushSizeButton.setOnClickListener(this);

        // Eraser
        eraserSizeButton = (ImageButton) findViewById(ResourceIds.erase_btn);
        eraserSizeButton.setOnClickListener(this);

        // Color palette
        colorPaletteButton = (ImageButton) findViewById(ResourceIds.palette_btn);
        colorPaletteButton.setOnClickListener(this);

        // Camera button
        cameraButton = (Button) findViewById(ResourceIds.camera_btn);
        cameraButton.setOnClickListener(this);

        // Gallery button
        galleryButton = (Button) findViewById(ResourceIds.gallery_btn);
        galleryButton.setOnClickListener(this);

        // Brush Sizes
        brushSizeSmall = getResources().getInteger(ExtraResourceIds.small_size);
        brushSizeMedium = getResources().getInteger(ExtraResourceIds.medium_size);
        brushSizeLarge = getResources().getInteger(ExtraResourceIds.large_size);
    }

    /**
     * On success the camera file is decoded and written back to the same URI as a JPEG at quality
     * 90 before being shown; on any other result the pending file is deleted and the URI
     * forgotten.
     */
    private void onCameraResult(int resultCode) {
        if(resultCode == RESULT_OK){
            Uri uri = this.cameraUri;
            Bitmap  bitmap = BitmapLoader.load(this, uri);
            if(bitmap != null){
                drawingView.disableDrawing();
                saveBitmapToUri(this, bitmap, uri);
                drawingView.setBackgroundImage(uri);
            }
        }else if(this.cameraUri != null){
            FilePickUtils.deleteUri(this.cameraUri);
            this.cameraUri = null;
        }
    }

    /**
     * Opens a single-selection document picker limited to images; the answer arrives as request
     * code 2.
     */
    private void openGallery() {
        Intent openGalleryIntent = FilePickUtils.getOpenDocumentIntent("image/*", false);
        drawingView.disableDrawing();
        setOverlayVisible(true);
        this.startActivityForResult(openGalleryIntent, 2);
    }

    /**
     * Backs the reset button: wipes the canvas and reloads the image from the img_local_path_value
     * extra, if one was given.
     */
    private void loadLocalImage() {
        drawingView.clear();
        String imagePath = getIntent().getExtras().getString("img_local_path_value");
        if(imagePath != null && !imagePath.isEmpty()){
            loadPictureWithUri(Uri.parse(imagePath));
        }
    }

    /**
     * Writes nothing when saveUri is null; otherwise compresses at quality 90 and always recycles
     * the bitmap in finally, whether or not the write succeeded.
     */
    private void saveBitmapToUri(Context c, Bitmap aBitmap, Uri saveUri){
        if(saveUri != null){
            OutputStream outStream = null;
            try {
                ContentResolver resolver = c.getContentResolver();
                outStream = resolver.openOutputStream(saveUri);
                if(outStream != null){
                    aBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                }
            }catch(IOException e){
                CrashLogger.getInstance().logError(TAG,  "Draw - Erreur sauvegarde photo modifiée "  +e.getMessage());
            }finally {
                closeQuietly(outStream);
                aBitmap.recycle();
            }
        }

    }

    /**
     * Renders the view through its drawing cache and writes it to drawUri as JPEG at quality 100;
     * throws FileNotFoundException when the URI cannot be opened for writing.
     */
    private void saveDrawingToUri() throws FileNotFoundException {
        drawingView.setDrawingCacheEnabled(true);

        OutputStream out = getContentResolver().openOutputStream(drawUri);

        try {
            // prepareExport runs before the cache is read so the snapshot reflects the state the
            // view sets up for export.
            drawingView.prepareExport();
            drawingView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        drawingView.destroyDrawingCache();
    }

    /**
     * Any exception while saving turns into RESULT_CANCELED with the exception message under
     * draw_error_msg; success returns draw_uri as a string.
     */
    private void saveAndFinish() {
        Intent intent = new Intent();
        try {

            saveDrawingToUri();
            intent.putExtra("draw_uri", drawUri.toString());
            setResult(RESULT_OK, intent);
        } catch (Exception e) {
            intent.putExtra("draw_error_msg", e.getMessage());
            setResult(RESULT_CANCELED, intent);
        }

        finish();
    }

    /**
     * Dispatches every button registered with this listener by view id; unknown ids do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.save_btn) {
            saveAndFinish();
        }
        else if(v.getId() == ResourceIds.cancel_btn){
            cancelAndFinish();
        }
        else if(v.getId() == ResourceIds.reset_btn){
            loadLocalImage();
        } else if (v.getId() == ResourceIds.brush_btn) {
            // Picking the brush tool re-enables drawing before the size dialog appears, so drawing
            // is on even if the dialog is dismissed.
            this.setOverlayVisible(false);
            drawingView.enableDrawing();
            //launch brush chooser dialog
            final Dialog brushDialog = new Dialog(this);
            brushDialog.setTitle("Brush size:");
            brushDialog.setContentView(LayoutRes.brush_chooser);
            final Dialog currentDialog = brushDialog;
            // Cancelling restores the last chosen brush size and leaves eraser mode.
            brushDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    drawingView.enableDrawing();
                    drawingView.setBrushSize(drawingView.getLastBrushSize());
                    drawingView.setErase(false);
                    currentDialog.dismiss();
                }
            });

            ImageButton smallBtn = (ImageButton) brushDialog.findViewById(ResourceIds.small_brush);
            smallBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawingView.enableDrawing();
                    drawingView.setBrushSize(brushSizeSmall);
                    // Brush choices also update lastBrushSize, the value that colour taps and a
                    // cancelled dialog fall back to.
                    drawingView.setLastBrushSize(brushSizeSmall);
                    drawingView.setErase(false);
                    currentDialog.dismiss();
                }
            });
            ImageButton mediumBtn = (ImageButton) brushDialog.findViewById(ResourceIds.medium_brush);
            mediumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawingView.enableDrawing();
                    drawingView.setBrushSize(brushSizeMedium);
                    drawingView.setLastBrushSize(brushSizeMedium);
                    drawingView.setErase(false);
                    currentDialog.dismiss();
                }
            });
            ImageButton largeBtn = (ImageButton) brushDialog.findViewById(ResourceIds.large_brush);
            largeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawingView.enableDrawing();
                    drawingView.setBrushSize(brushSizeLarge);
                    drawingView.setLastBrushSize(brushSizeLarge);
                    drawingView.setErase(false);
                    currentDialog.dismiss();
                }
            });
            brushDialog.show();
        }

        else if (v.getId() == ResourceIds.erase_btn) {
            setOverlayVisible(false);
            drawingView.enableDrawing();
            //launch erase chooser dialog
            final Dialog brushDialog = new Dialog(this);
            brushDialog.setTitle("Eraser size:");
            // Reuses the brush size layout for eraser sizes.
            brushDialog.setContentView(LayoutRes.brush_chooser);
            final Dialog currentDialog = brushDialog;
            brushDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    drawingView.setErase(true);
                    drawingView.setBrushSize(drawingView.getLastBrushSize());
                    currentDialog.dismiss();
                }
            });

            ImageButton smallBtn = (ImageButton) brushDialog.findViewById(ResourceIds.small_brush);
            smallBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Eraser sizes do not touch lastBrushSize, so after erasing, a colour tap
                    // returns to the previous brush size, for example small again after a large
                    // eraser.
                    drawingView.setErase(true);
                    drawingView.setBrushSize(brushSizeSmall);
                    currentDialog.dismiss();
                }
            });
            ImageButton mediumBtn = (ImageButton) brushDialog.findViewById(ResourceIds.medium_brush);
            mediumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawingView.setErase(true);
                    drawingView.setBrushSize(brushSizeMedium);
                    currentDialog.dismiss();
                }
            });
            ImageButton largeBtn = (ImageButton) brushDialog.findViewById(ResourceIds.large_brush);
            largeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawingView.setErase(true);
                    drawingView.setBrushSize(brushSizeLarge);
                    currentDialog.dismiss();
                }
            });
            brushDialog.show();
        }else if(v.getId() == ResourceIds.camera_btn){
            startCameraCapture();
        }else if(v.getId() == ResourceIds.gallery_btn){
            openGallery();
        }else if(v.getId() == ResourceIds.stop_drawing_btn){
            // Stops drawing without saving; the overlay marks the locked state.
            setOverlayVisible(true);
            drawingView.disableDrawing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The launch extras must be present; draw_uri is parsed unconditionally and is where the
        // result is written.
        this.mode = DrawMode.fromValue(bundle.getInt("draw_mode"));

        drawUri = Uri.parse( bundle.getString("draw_uri"));
        // A camera URI may arrive from the caller as well as from saved state.
        String cameraUri = bundle.getString("camera_current_uri");
        if(! TextUtils.isEmpty(cameraUri)){
            this.cameraUri = Uri.parse(cameraUri);
        }
        setContentView(LayoutRes.activity_draw);
        drawingView = (VectorDrawingView)findViewById(ResourceIds.drawing_view);

        switch (this.mode){
            // Signature mode hides the picture toolbar and picture actions, so no background image
            // can be added.
            case Signature:
                final int signature_elements[] = { ResourceIds.picture_toolbar, ResourceIds.picture_actions };
                for(int id : signature_elements) {
                    findViewById(id).setVisibility(View.GONE);
                }
                break;
            case Draw:
                // Preloading happens after the drawing view is found, since loadPictureWithUri
                // uses it.
                String imagePath = intent.getExtras().getString("img_local_path_value");
                if(imagePath != null && ! imagePath.isEmpty() ){
                    loadPictureWithUri(Uri.parse(imagePath));
                }
                // Both flags default to true, so the camera and gallery buttons show unless the
                // caller turns them off.
                Boolean allowImagePick = intent.getExtras().getBoolean("allow_pick_img_value", true);
                Boolean allowTakePicture = intent.getExtras().getBoolean("allow_take_picture_value", true);
                if(!allowImagePick){
                    final int pick_elements[] = { ResourceIds.gallery_btn };
                    for(int id : pick_elements) {
                        findViewById(id).setVisibility(View.GONE);
                    }
                }
                if(!allowTakePicture){
                    final int take_picture_elements[] = {  ResourceIds.camera_btn };
                    for(int id : take_picture_elements) {
                        findViewById(id).setVisibility(View.GONE);
                    }
                }
                break;
        }

        findViewById(ResourceIds.reset_btn).setOnClickListener(this);
        findViewById(ResourceIds.stop_drawing_btn).setOnClickListener(this);
        // Drawing starts enabled after setup, even if loadPictureWithUri disabled it while
        // preloading.
        drawingView.enableDrawing();
        findViewById(ResourceIds.save_btn).setOnClickListener(this);
        findViewById(ResourceIds.cancel_btn).setOnClickListener(this);
        initViews();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the URI that onSaveInstanceState filled after exporting the canvas, and reloads
        // the drawing from it through a read-only file descriptor.
        String drawUriString = savedInstanceState.getString("draw_uri");
        String cameraUri = savedInstanceState.getString("camera_current_uri", null);
        if(! TextUtils.isEmpty(cameraUri)){
            this.cameraUri = Uri.parse(cameraUri);
        }
        if(drawUriString != null){
            Uri uri = Uri.parse(drawUriString);
            ParcelFileDescriptor imagePFD;
            try {
                imagePFD = getContentResolver().openFileDescriptor(uri, "r");
                drawingView.loadFromDescriptor(imagePFD);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Exports the current drawing to drawUri first, so the saved key points at an up-to-date
        // image.
        try {
            saveDrawingToUri();
            outState.putString("draw_uri", drawUri.toString());
            if(cameraUri != null){
                outState.putString("camera_current_uri", this.cameraUri.toString());
            }

        } catch (FileNotFoundException e) {
            // An empty draw_uri records that the export failed.
            outState.putString("draw_uri", "");
        }
    }

    /**
     * Ignored while the view is not editable or is still loading. The swatch's tag string is the
     * colour passed to the view, and the eraser is switched off with the last brush size restored.
     */
    public void paintClicked(View view){

        if ( ! drawingView.isEditable() || drawingView.isLoading()) {
            return;
        }
        //use chosen color

        //set erase false
        drawingView.setErase(false);
        drawingView.setBrushSize(drawingView.getLastBrushSize());
        ImageButton imgView = (ImageButton) view;
        String color = view.getTag().toString();
        drawingView.enableDrawing();
        drawingView.setColor(color);
        // Resets the old swatch to the plain drawable before marking the tapped one pressed, so
        // only one swatch looks selected.
        selectedColorButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), DrawableRes.paint, null));
        imgView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), DrawableRes.paint_pressed, null));
        selectedColorButton = (ImageButton) view;
    }
}
