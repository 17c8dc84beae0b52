// Stand-in for the camera barcode detector of play-services-vision (served by no registry here): a detector base.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Whether the detector's native parts are ready; always true here. */
    public boolean isOperational() {
        return true;
    }

    /** Hands detected items to the processor, as the detector does after each frame. */
    protected void report(SparseArray<T> items) {
        if (processor != null)
            processor.receiveDetections(new Detections<>(items));
    }

    public void release() {
        if (processor != null)
            processor.release();
        processor = null;
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
