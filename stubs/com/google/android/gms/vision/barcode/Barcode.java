package com.google.android.gms.vision.barcode;

/** Stands in for Google Mobile Vision's Barcode (see BarcodeDetector): the decoded text and the QR format flag. */
public class Barcode {
    public static final int QR_CODE = 256;
    public String rawValue;
}
