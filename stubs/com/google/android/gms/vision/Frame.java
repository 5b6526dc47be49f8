package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * Stands in for Google Mobile Vision's Frame (play-services-vision needs Google Play services, which
 * these machines lack), with only the members RecibirNums calls: an image built from a Bitmap.
 */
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

        /**
         * Returns even without a bitmap; Mobile Vision's build throws then.
         */
        public Frame build() {
            return frame;
        }
    }
}
