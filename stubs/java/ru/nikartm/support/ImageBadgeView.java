package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Replacement of the ImageBadgeView library (not served): an ImageView that draws its badge value
 * as a number in a red circle at its top-right corner, when the badge is visible and the value
 * is above 0. Only the members the app calls, and the two getters of the library.
 */
public class ImageBadgeView extends AppCompatImageView {
    private int badgeValue = 0;
    private boolean visibleBadge = true;
    private final Paint lingkaran = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint teks = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageBadgeView(Context context) {
        this(context, null);
    }

    public ImageBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lingkaran.setColor(Color.RED);
        teks.setColor(Color.WHITE);
        teks.setTextAlign(Paint.Align.CENTER);
        teks.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBadgeValue(int value) {
        badgeValue = value;
        invalidate();
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    public void visibleBadge(boolean visible) {
        visibleBadge = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visibleBadge && badgeValue > 0) {
            float r = teks.getTextSize() * 0.8f;
            float x = getWidth() - r;
            canvas.drawCircle(x, r, r, lingkaran);
            canvas.drawText(badgeValue > 99 ? "99+" : String.valueOf(badgeValue), x, r - (teks.descent() + teks.ascent()) / 2, teks);
        }
    }
}
