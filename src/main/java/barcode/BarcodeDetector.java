package barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

import app.crashlog.CrashLogger;

/**
 * The Mobile Vision barcode detector of the camera scanner: the processor set here is given to
 * the detector by start, and release frees both.
 */
public class BarcodeDetector {
    private static final String TAG = CrashLogger.classTag(BarcodeDetector.class);
    private final Detector<Barcode> detector;
    private Detector.Processor<Barcode> processor;

    public BarcodeDetector(Detector<Barcode> detector) {
        this.detector = detector;
    }

    public void setProcessor(Detector.Processor<Barcode> processor) {
        this.processor = processor;
    }

    public void start() {
        // Play services may still be downloading the detector's native library.
        if (!detector.isOperational())
            CrashLogger.getInstance().logWarning(TAG, "Detector dependencies are not yet available.");
        detector.setProcessor(processor);
    }

    public void release() {
        detector.release();
    }
}
