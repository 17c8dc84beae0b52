/*
 * Factory for a MultiProcessor that gives each barcode the detector tracks its own Tracker.
 * onNewItem sends the raw value to the listener, onUpdate replaces the barcode's previous graphic
 * on the overlay with the latest one, and onMissing or onDone removes it. A null overlay turns off
 * drawing, and a null listener turns off reporting.
 */
package barcode;

import com.c2s.quickconnectcore.barcode.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import decoding.ScanResult;

/**
 * Makes one tracker per barcode in view: the barcode is drawn on the overlay while it is seen,
 * and its value goes to the listener once, when it first appears.
 */
public class BarcodeProcessor implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<Barcode> overlay;
    private final ScannerCallbacks.Listener listener;

    public BarcodeProcessor(GraphicOverlay<Barcode> overlay, ScannerCallbacks.Listener listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new Tracker<Barcode>() {
            // The last item drawn, kept so it can be removed before the next one is drawn or when
            // the tracker ends.
            private Barcode current;

            @Override
            public void onNewItem(int id, Barcode item) {
                // Reports only at the start of a track, and skips barcodes with no raw value.
                if (listener != null && item.rawValue != null)
                    listener.onScanResult(new ScanResult(item.rawValue));
            }

            @Override
            public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
                if (overlay != null) {
                    // Removing the old graphic first keeps at most one graphic per tracker.
                    if (current != null)
                        overlay.remove(current);
                    overlay.add(item, item.displayValue);
                }
                // Set even with no overlay; onDone then has nothing to remove.
                current = item;
            }

            @Override
            public void onMissing(Detector.Detections<Barcode> detections) {
                // A barcode that drops out of view is cleared; the next onUpdate draws it again.
                onDone();
            }

            @Override
            public void onDone() {
                if (overlay != null && current != null)
                    overlay.remove(current);
                current = null;
            }
        };
    }
}
