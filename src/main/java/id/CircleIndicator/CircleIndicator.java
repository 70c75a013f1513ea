/*
 * Draws one oval dot per ViewPager page and recolours the dots as pages change. setViewPager
 * builds the dots from the adapter count, marks the current page, and registers a listener that
 * keeps the marking in step. Subclasses can call buatTitik and isiTitik to drive the dots without
 * a ViewPager.
 */
package id.CircleIndicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import co.gartevel.R;

/**
 * Deretan titik bulat: satu titik per halaman ViewPager, titik halaman yang tampil terisi.
 */
public class CircleIndicator extends LinearLayout {

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        // The adapter must already be set. The page count is read only once, so later adapter
        // changes do not add or remove dots.
        buatTitik(viewPager.getAdapter().getCount());
        pilihTitik(viewPager.getCurrentItem());
        // Each call adds another listener, and none is ever removed.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pilihTitik(position);
            }
        });
    }

    private void pilihTitik(int posisi) {
        for (int i = 0; i < getChildCount(); i++) {
            isiTitik(i, i == posisi);
        }
    }

    protected void buatTitik(int jumlah) {
        removeAllViews();
        // 12 dp converted to pixels; for example, density 2 gives 24 px dots with a 12 px margin
        // on each side.
        int ukuran = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < jumlah; i++) {
            View titik = new View(getContext());
            LayoutParams params = new LayoutParams(ukuran, ukuran);
            params.setMargins(ukuran / 2, 0, ukuran / 2, 0);
            titik.setLayoutParams(params);
            // Giving each dot its own drawable lets isiTitik colour one dot without affecting the
            // others.
            GradientDrawable bulat = new GradientDrawable();
            bulat.setShape(GradientDrawable.OVAL);
            titik.setBackground(bulat);
            addView(titik);
        }
    }

    protected void isiTitik(int posisi, boolean terisi) {
        ((GradientDrawable) getChildAt(posisi).getBackground()).setColor(ContextCompat.getColor(getContext(),
                terisi ? R.color.colorPrimary : R.color.titik_kosong));
    }
}
