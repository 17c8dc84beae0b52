// Stand-in for the camera barcode detector of play-services-vision (served by no registry here): a device detector
// that reads no image; it reports the codes a test or the start hands it with present(code).
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

import java.util.ArrayList;
import java.util.List;

public final class BarcodeDetector extends Detector<Barcode> {
    private static final List<BarcodeDetector> live = new ArrayList<>();
    private static final List<String> waiting = new ArrayList<>();

    private BarcodeDetector() {
    }

    /** A code comes in front of the camera and leaves it; kept until a detector has a processor. */
    public static synchronized void present(String code) {
        if (live.isEmpty())
            waiting.add(code);
        else
            for (BarcodeDetector detector : new ArrayList<>(live))
                detector.see(code);
    }

    private void see(String code) {
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.rawValue = code;
        barcode.displayValue = code;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        report(items);
        report(new SparseArray<>());
    }

    @Override
    public void setProcessor(Processor<Barcode> processor) {
        super.setProcessor(processor);
        synchronized (BarcodeDetector.class) {
            if (!live.contains(this))
                live.add(this);
            for (String code : waiting)
                see(code);
            waiting.clear();
        }
    }

    @Override
    public void release() {
        synchronized (BarcodeDetector.class) {
            live.remove(this);
        }
        super.release();
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
