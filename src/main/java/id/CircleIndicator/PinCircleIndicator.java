package id.CircleIndicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Titik-titik PIN: satu titik per digit, digit yang sudah diketik terisi.
 */
public class PinCircleIndicator extends CircleIndicator {
    /**
     * Stays 0 until setPin is called, so createIndicators before setPin draws no dots.
     */
    private int panjang_pin = 0;

    public PinCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // PIN aplikasi selalu 6 digit
    public void setPin() {
        panjang_pin = 6;
    }

    public void createIndicators() {
        buatTitik(panjang_pin);
        addIndicators(0);
    }

    public void addIndicators(int terisi) {
        for (int i = 0; i < getChildCount(); i++) {
            // 0 empties every dot; a value at or above the dot count fills them all.
            isiTitik(i, i < terisi);
        }
    }
}
