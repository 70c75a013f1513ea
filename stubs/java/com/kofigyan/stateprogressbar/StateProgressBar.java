package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement of the StateProgressBar library view (not served): a row of numbered steps with their
 * descriptions; the steps up to the current one are highlighted and the current one is bold.
 */
public class StateProgressBar extends LinearLayout {
    /**
     * Only two steps here; the library's StateNumber runs from ONE to FIVE.
     */
    public enum StateNumber { ONE, TWO }

    private int sekarang = 1;

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStateDescriptionData(String[] deskripsi) {
        removeAllViews();
        for (int i = 0; i < deskripsi.length; i++) {
            TextView langkah = new TextView(getContext());
            langkah.setText((i + 1) + ". " + deskripsi[i]);
            langkah.setGravity(Gravity.CENTER);
            langkah.setPadding(8, 8, 8, 8);
            addView(langkah, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        tandai();
    }

    public void setCurrentStateNumber(StateNumber nomor) {
        sekarang = nomor.ordinal() + 1;
        tandai();
    }

    private void tandai() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView langkah = (TextView) getChildAt(i);
            langkah.setTextColor(i < sekarang ? Color.parseColor("#1E88E5") : Color.GRAY);
            langkah.setTypeface(null, i == sekarang - 1 ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
