/*
 * Holds the latest code string set by the detector and draws it in white, centred horizontally,
 * near the bottom of the view.
 */
package id.Scanner.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lapisan di atas preview kamera: menuliskan kode yang sedang terbaca.
 */
public class GraphicOverlay extends View {
    /**
     * volatile because it is written on the detector thread and read in onDraw on the UI thread.
     */
    private volatile String kode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    // dipanggil dari thread detector; null menghapus tulisan
    public void setKode(String kode) {
        this.kode = kode;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (kode != null) {
            // The baseline sits at 80% of the height; for example, 800 px in a view 1000 px tall.
            canvas.drawText(kode, getWidth() / 2f, getHeight() * 0.8f, paint);
        }
    }
}
