package barcode;

import decoding.ScanResult;

/**
 * Callbacks of the camera scanner.
 */
public final class ScannerCallbacks {

    private ScannerCallbacks() {
    }

    public interface Listener {

        /** A code was read; called on the detector's thread. */
        void onScanResult(ScanResult result);

        /** The user switched the torch on or off. */
        void onFlashChanged(boolean on);
    }
}
