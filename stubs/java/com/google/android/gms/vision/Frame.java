package com.google.android.gms.vision;

import android.graphics.Bitmap;

/** Stand-in for play-services-vision's Frame (not served): one image to detect on, from a bitmap. */
public class Frame {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            // Builds even without a bitmap; the library's build() throws then.
            return frame;
        }
    }
}
