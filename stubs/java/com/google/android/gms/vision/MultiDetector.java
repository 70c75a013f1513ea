package com.google.android.gms.vision;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for play-services-vision's MultiDetector (not served): several detectors that share the
 * camera's frames; operational when all of them are.
 */
public class MultiDetector extends Detector<Object> {
    private final List<Detector<?>> detectors = new ArrayList<>();

    @Override
    public boolean isOperational() {
        for (Detector<?> detector : detectors) {
            if (!detector.isOperational()) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private final MultiDetector multiDetector = new MultiDetector();

        public Builder add(Detector<?> detector) {
            multiDetector.detectors.add(detector);
            return this;
        }

        public MultiDetector build() {
            // No detector added: the library throws, this builds empty.
            return multiDetector;
        }
    }
}
