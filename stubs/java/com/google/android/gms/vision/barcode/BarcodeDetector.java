package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for play-services-vision's BarcodeDetector (not served): detect(Frame) hands the frame's
 * bitmap to zxing (served), which really decodes it, reading only the formats given to the builder.
 */
public class BarcodeDetector extends Detector<Barcode> {
    // the library's format bits, in order: 1 CODE_128, 2 CODE_39, 4 CODE_93 ... 4096 AZTEC
    private static final BarcodeFormat[] FORMAT = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> read = new ArrayList<>();
        for (int i = 0; i < FORMAT.length; i++) {
            if (formats == Barcode.ALL_FORMATS || (formats & (1 << i)) != 0) {
                read.add(FORMAT[i]);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, read);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /** The code found in the frame's bitmap under id 0, or nothing. */
    public SparseArray<Barcode> detect(Frame frame) {
        // At most one code comes back, always under id 0, whereas the library's detector can
        // report several codes found in one frame, each under its own id.
        SparseArray<Barcode> found = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
            // Only displayValue is filled, from zxing's text, whereas the library's Barcode also
            // carries rawValue, format and corner points.
            Barcode barcode = new Barcode();
            barcode.displayValue = result.getText();
            found.put(0, barcode);
        } catch (NotFoundException e) {
            // no code of the requested formats in the picture
        } finally {
            reader.reset();
        }
        return found;
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
