/*
 * Gives each detected barcode its own tracker, and every tracker writes to the same overlay. The
 * text shown therefore comes from whichever barcode was reported last.
 */
package id.Scanner.plugin;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Membuat tracker untuk tiap barcode yang terbaca kamera; tracker meneruskan kodenya ke overlay.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay overlay;

    public BarcodeTrackerFactory(GraphicOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new Tracker<Barcode>() {
            @Override
            public void onNewItem(int id, Barcode item) {
                overlay.setKode(item.displayValue);
            }

            @Override
            public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
                overlay.setKode(item.displayValue);
            }

            @Override
            public void onDone() {
                // When any one barcode is lost, the text is cleared even if another barcode is
                // still tracked, until that barcode's next update.
                overlay.setKode(null);
            }
        };
    }
}
