package id.Scanner.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Permukaan preview kamera: menjalankan, menghentikan dan melepas sumber kamera.
 */
public class CameraSourcePreview extends SurfaceView {
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // overlay menggambar di atas preview ini sendiri, ukurannya sama
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        // Stored before starting, so stop and release still reach the source even if start throws.
        this.cameraSource = cameraSource;
        cameraSource.start(getHolder());
    }

    // dipanggil juga sebelum kamera berjalan (tanpa izin kamera)
    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            // Set to null so a second release, or stop after release, does nothing.
            cameraSource.release();
            cameraSource = null;
        }
    }
}
