package com.google.android.gms.vision.barcode;

/**
 * Stand-in for play-services-vision's Barcode (not served): one decoded code. The format values are
 * the library's bits (see BarcodeDetector); ALL_FORMATS (0) means every format.
 */
public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    public String displayValue;
}
