package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for play-services-vision's Detector (not served): the base of the detectors and the
 * processor that camera frames would feed. Decoding is done by zxing, which ships with the app, so
 * there is no module to download and a detector is always operational.
 */
public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public boolean isOperational() {
        return true;
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    /** The items found in one frame, keyed by their id. */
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
