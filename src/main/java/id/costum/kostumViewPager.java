/*
 * Blocks both swipe interception and swipe handling while swipeLocked is true. setCurrentItem is
 * unaffected, so code can still change pages.
 */
package id.costum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager halaman dashboard: geser antar halaman bisa dikunci, halaman lalu hanya berganti
 * lewat setCurrentItem (menu navigasi bawah).
 */
public class kostumViewPager extends ViewPager {
    private boolean swipeLocked = false;

    public kostumViewPager(Context context) {
        super(context);
    }

    public kostumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, touches are never intercepted and go on to the child views.
        return !swipeLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, the pager does not handle touches and does not move pages.
        return !swipeLocked && super.onTouchEvent(ev);
    }
}
