/*
 * Runs the camera for a barcode scanner. The Builder fills the fields of one CameraSource before
 * start reads them. start opens the first camera facing the chosen way, applies the flash mode,
 * focus mode and frame rate range the camera supports, then shows the preview on the given
 * surface. stop closes the camera and release also frees the detector. start, stop, setFlashMode
 * and setZoom lock the instance and share the camera field, which is non-null only while the
 * camera is open.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import barcode.BarcodeDetector;

/**
 * Runs the device camera for the barcode detector: opens the camera facing the requested way,
 * applies the flash, focus and frame rate asked for, shows the preview and zooms.
 */
@SuppressWarnings("deprecation")
public class CameraSource {
    private final BarcodeDetector detector;
    /**
     * start throws IOException when no camera faces this way.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String flashMode;
    private String focusMode;
    /**
     * Frames per second; selectFpsRange compares it to ranges in thousandths of a frame per
     * second.
     */
    private float requestedFps = 30.0f;
    private Camera camera;

    private CameraSource(BarcodeDetector detector) {
        this.detector = detector;
    }

    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, BarcodeDetector detector) {
            source = new CameraSource(detector);
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        /** null keeps the camera's default. */
        public Builder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        /** null keeps the camera's default. */
        public Builder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        /**
         * Returns the same instance on every call, so setters called after build still change it.
         */
        public CameraSource build() {
            return source;
        }
    }

    public synchronized void start(SurfaceHolder holder) throws IOException {
        // A second start while the camera is open does nothing and keeps the first surface.
        if (camera != null)
            return;
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The id < 0 test ends the loop at the first matching camera.
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                id = i;
        }
        if (id < 0)
            throw new IOException("Could not find requested camera.");
        camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // A null or unsupported flash or focus mode is skipped, so the camera keeps its default
        // for it.
        if (parameters != null) {
            setIfSupported(parameters, flashMode, parameters.getSupportedFlashModes(), true);
            setIfSupported(parameters, focusMode, parameters.getSupportedFocusModes(), false);
            int[] range = selectFpsRange(parameters.getSupportedPreviewFpsRange());
            if (range != null)
                parameters.setPreviewFpsRange(range[0], range[1]);
            camera.setParameters(parameters);
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    /**
     * Clearing camera lets a later start open it again.
     */
    public synchronized void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        detector.release();
    }

    /**
     * The mode is kept even with no open camera, so the next start applies it.
     */
    public synchronized void setFlashMode(String mode) {
        flashMode = mode;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (setIfSupported(parameters, mode, parameters.getSupportedFlashModes(), true))
                camera.setParameters(parameters);
        }
    }

    /**
     * Multiplies the current zoom by scale (a pinch factor), within the camera's range.
     *
     * @return the zoom index set, 0 when the camera cannot zoom
     */
    public synchronized int setZoom(float scale) {
        if (camera == null)
            return 0;
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported())
            return 0;
        int max = parameters.getMaxZoom();
        // Adding 1 before scaling lets index 0 zoom in. For example, index 3 with scale 1.5 gives
        // round(4 × 1.5) − 1 = 5, which is then clamped to [0, max].
        int zoom = Math.round((parameters.getZoom() + 1) * scale) - 1;
        zoom = Math.max(0, Math.min(max, zoom));
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
        return zoom;
    }

    /**
     * Returns true only when the mode was set. flash chooses the flash mode setter over the focus
     * mode setter.
     */
    private static boolean setIfSupported(Camera.Parameters parameters, String mode, List<String> supported, boolean flash) {
        if (mode == null || supported == null || !supported.contains(mode))
            return false;
        if (flash)
            parameters.setFlashMode(mode);
        else
            parameters.setFocusMode(mode);
        return true;
    }

    /** The range (in fps x 1000) whose bounds are closest to the requested rate. */
    private int[] selectFpsRange(List<int[]> ranges) {
        if (ranges == null)
            return null;
        // For example, 30.0 fps becomes 30000.
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            // With a wanted rate of 30000, [15000, 30000] scores 15000 and [30000, 30000] scores
            // 0, so the second range wins. Because the test is strict, a tie keeps the earlier
            // range.
            int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]) + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }
}
