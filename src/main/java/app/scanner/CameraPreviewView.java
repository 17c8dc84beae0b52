/*
 * Shows a camera preview with a graphic overlay and flash button, and scans barcodes, sending each
 * detection through BarcodeProcessor to the listener. The constructor stores the flash state and
 * calls initView, which builds the camera source only if camera permission is already granted. The
 * host then calls onResume to start the preview and set up the flash button, and onPause to stop
 * it. flashOn is mirrored to the listener, the camera source and the button icon, and pinch
 * gestures set zoom through ScaleListener.
 */
package app.scanner;

import com.google.android.gms.common.GoogleApiAvailability;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import app.crashlog.CrashLogger;

import com.google.android.gms.vision.barcode.Barcode;
import barcode.BarcodeDetector;
import barcode.BarcodeProcessor;
import barcode.ScannerCallbacks;

import camera.CameraSource;

import com.c2s.quickconnectapp.activities.QuickConnectBaseActivity;
import com.c2s.quickconnectcore.barcode.camera.CameraSourcePreview;
import com.c2s.quickconnectcore.barcode.camera.GraphicOverlay;

import java.io.IOException;

import app.resources3.DrawableRes;
import res.IdRes;
import app.resources3.LayoutRes;

public class CameraPreviewView extends FrameLayout
{
    private static final String TAG = CrashLogger.classTag(CameraPreviewView.class);
    private CameraSourcePreview preview;
    private GraphicOverlay<Barcode> overlay;
    private CameraSource cameraSource;
    private ScaleGestureDetector scaleDetector;
    private ImageButton flashButton;
    private QuickConnectBaseActivity activity;
    private ScannerCallbacks.Listener listener;
    private boolean flashOn;

    /**
     * activity is set only when the context is the base activity type, and initView and the camera
     * code dereference it, so such a context is expected.
     */
    public CameraPreviewView(Context context, ScannerCallbacks.Listener listener, boolean initialFlashState)
    {
        super(context);
        this.listener = listener;
        if (context instanceof QuickConnectBaseActivity)
            this.activity = (QuickConnectBaseActivity)context;
        flashOn = initialFlashState;
        initView();
    }

    @SuppressLint("InlinedApi")
    private void startCamera(boolean autofocus, boolean torch){
        Context context = activity.getApplicationContext();

        com.google.android.gms.vision.barcode.BarcodeDetector detector = new com.google.android.gms.vision.barcode.BarcodeDetector.Builder(context).build();
        BarcodeDetector barcodeDetector = new BarcodeDetector(detector);

        BarcodeProcessor barcodeProcessor = new BarcodeProcessor(overlay, listener);

        barcodeDetector.setProcessor(new com.google.android.gms.vision.MultiProcessor.Builder<>(barcodeProcessor).build());

        barcodeDetector.start();

        CameraSource.Builder builder = new CameraSource.Builder(context, barcodeDetector).setFacing(0);

        builder.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : null);

        builder.setFocusMode(autofocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);

        builder.setRequestedFps(10.0f);
        cameraSource = builder.build();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void setupFlashButton()
    {
        // The button appears only when the device reports a flash. A click flips flashOn, then
        // applies it.
        if(activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
        {
            flashButton.setImageDrawable(flashOn ? activity.getDrawable(DrawableRes.ic_flash_on) : activity.getDrawable(DrawableRes.ic_flash_off));
            flashButton.setVisibility(VISIBLE);
            flashButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    flashOn = !flashOn;
                    toggleFlash();
                }
            });
        }
        else
        {
            CrashLogger.getInstance().logWarning(TAG, "Flash not available");
            flashButton.setVisibility(GONE);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void toggleFlash()
    {
        // The listener is told first, then the torch mode and the icon follow the new state.
        listener.onFlashChanged(flashOn);

        cameraSource.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        flashButton.setImageDrawable(flashOn ? activity.getDrawable(DrawableRes.ic_flash_on) : activity.getDrawable(DrawableRes.ic_flash_off));
    }

    public void initView()
    {
        View view = inflate(activity, LayoutRes.view_camera_preview, this);
        preview = view.findViewById(IdRes.camera_preview);
        overlay = view.findViewById(IdRes.graphic_overlay);
        flashButton = view.findViewById(IdRes.flash_button);

        // Without permission cameraSource stays null, and onResume skips starting the preview.
        boolean rc = (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        if (rc) {
            startCamera(true, flashOn);
        }

        scaleDetector = new ScaleGestureDetector(activity, new ScaleListener());
    }

    public void onResume()
    {
        // A non-success result shows Play Services' own error dialog, but startup continues.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());

        if (result != 0)
        {
            // 9001 is the request code for the Play Services error dialog
            GoogleApiAvailability.getInstance().getErrorDialog(activity, result, 9001).show();
        }

        if (cameraSource != null)
        {
            try
            {
                preview.start(cameraSource, overlay);
                setupFlashButton();
            }
            catch (IOException e)
            {
                // The source is released and cleared, so later onResume calls and zoom gestures
                // skip it.
                CrashLogger.getInstance().logThrowable(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    public void onPause()
    {
        stopCameraPreview();
    }

    /**
     * Any exception is logged instead of thrown, including the one raised when no camera source
     * exists.
     */
    public void stopCameraPreview(){
        try
        {
            cameraSource.stop();
            preview.stop();
        }
        catch(Exception ex)
        {
            CrashLogger.getInstance().logThrowable(TAG,"Exception stopCameraPreview",ex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches go to the scale detector first. The layout's own handling runs only when the
        // detector reports the event unhandled.
        return scaleDetector.onTouchEvent(event) || super.onTouchEvent(event);

    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // The scale factor is the change since the previous scale event and is passed directly
            // as the zoom value. onScaleBegin returns true so the gesture continues.
            if (cameraSource != null)
                cameraSource.setZoom(detector.getScaleFactor());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {}
    }
}
