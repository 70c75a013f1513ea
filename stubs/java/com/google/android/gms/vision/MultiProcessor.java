package com.google.android.gms.vision;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * Stand-in for play-services-vision's MultiProcessor (not served): gives each detected item a
 * tracker from the factory, updates it while the item is seen, and ends it once the item has been
 * missing for more than maxGapFrames frames.
 */
public class MultiProcessor<T> implements Detector.Processor<T> {
    private final Factory<T> factory;
    private int maxGapFrames = 3;
    private final SparseArray<Tracker<T>> trackers = new SparseArray<>();
    private final SparseIntArray missing = new SparseIntArray();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(items.valueAt(i));
                trackers.put(id, tracker);
                tracker.onNewItem(id, items.valueAt(i));
            } else {
                tracker.onUpdate(detections, items.valueAt(i));
            }
            missing.put(id, 0);
        }
        for (int i = trackers.size() - 1; i >= 0; i--) {
            int id = trackers.keyAt(i);
            // A tracker whose item is missing from this frame only has its gap counted here,
            // whereas the library's MultiProcessor also calls that tracker's onMissing on each
            // such frame. This stub never does.
            if (items.indexOfKey(id) < 0) {
                missing.put(id, missing.get(id) + 1);
                if (missing.get(id) > maxGapFrames) {
                    trackers.valueAt(i).onDone();
                    trackers.removeAt(i);
                    missing.delete(id);
                }
            }
        }
    }

    @Override
    public void release() {
        for (int i = 0; i < trackers.size(); i++) {
            trackers.valueAt(i).onDone();
        }
        trackers.clear();
        missing.clear();
    }

    public static class Builder<T> {
        private final MultiProcessor<T> processor;

        public Builder(Factory<T> factory) {
            processor = new MultiProcessor<>(factory);
        }

        public Builder<T> setMaxGapFrames(int maxGapFrames) {
            processor.maxGapFrames = maxGapFrames;
            return this;
        }

        public MultiProcessor<T> build() {
            return processor;
        }
    }
}
