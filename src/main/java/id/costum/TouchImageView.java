/*
 * Scales its image matrix around the pinch focus while keeping the zoom level in skala between 1
 * and 4. Once zoomed past 1, one-finger moves pan the same matrix.
 */
package id.costum;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView yang bisa di-zoom dengan dua jari (1x sampai 4x) dan digeser saat diperbesar.
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float skala = 1f, lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The level is clamped; for example, skala 3.5 with a factor of 1.5 gives 5.25,
                // which is held at 4.
                float baru = Math.max(1f, Math.min(4f, skala * detector.getScaleFactor()));
                if (skala == 1f && baru > 1f) {
                    // mulai zoom dari tampilan yang sedang terlihat
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Scaling by the ratio of new to old level keeps the matrix in step with skala;
                // for example, going from 2 to 3 scales by 1.5.
                matrix.postScale(baru / skala, baru / skala, detector.getFocusX(), detector.getFocusY());
                skala = baru;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && skala > 1f && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // Updated on every event, including during a pinch, so the next pan step is measured from
        // the latest finger position.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
