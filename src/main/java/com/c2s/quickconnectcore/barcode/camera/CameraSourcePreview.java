/*
 * Hosts a SurfaceView and starts a CameraSource on it only once two conditions hold: start has
 * been called and the surface exists. Whichever happens second calls startIfReady, which then
 * clears the request, so each start call starts the camera at most once. stop halts the source and
 * clears the overlay. The surface callback only tracks whether the surface is available.
 */
package com.c2s.quickconnectcore.barcode.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

import app.crashlog.CrashLogger;
import camera.CameraSource;

/**
 * Shows the camera preview on a surface: the camera source starts once both start was called
 * and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = CrashLogger.classTag(CameraSourcePreview.class);
    private final SurfaceView surfaceView;
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay<?> overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Set before startIfReady so that a start requested earlier goes through now. The
                // callback cannot throw an IOException, so a camera failure is logged instead.
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    CrashLogger.getInstance().logThrowable(TAG, "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only marks the surface as gone; the camera source keeps running until stop is
                // called.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay<?> overlay) throws IOException {
        // A null source first stops the current one while the fields still hold the old source and
        // overlay. The fields are then set to null and nothing starts.
        if (cameraSource == null)
            stop();
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        if (cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (cameraSource != null)
            cameraSource.stop();
        if (overlay != null)
            overlay.clear();
        startRequested = false;
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            // Cleared only after a successful start, so a surface recreated later does not restart
            // the camera unless start is called again. If start throws, the request stays set.
            startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each child, here the one surface view, fills this view. Layout coordinates are relative
        // to this view, so the size is right - left by bottom - top.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(0, 0, right - left, bottom - top);
    }
}
