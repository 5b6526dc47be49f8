package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stands in for Google Mobile Vision's BarcodeDetector (play-services-vision needs Google Play
 * services, which these machines lack), with only the members RecibirNums calls. It reads QR codes
 * only, handing the decoding to zxing; an image without a readable QR code gives an empty array.
 */
public class BarcodeDetector {

    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            Barcode barcode = new Barcode();
            barcode.rawValue = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
            // Puts at most one code, always under key 0; Mobile Vision's detector returns every
            // barcode it finds in the frame.
            found.put(0, barcode);
        } catch (ReaderException e) {
            // no readable QR code: nothing found
        }
        return found;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
