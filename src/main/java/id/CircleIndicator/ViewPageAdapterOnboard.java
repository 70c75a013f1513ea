/*
 * Supplies ViewPager pages by creating one ImageView per position and loading that position's
 * address from the activity's list with Picasso. The view is removed again when the pager destroys
 * the page.
 */
package id.CircleIndicator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import co.gartevel.OnboardActivity;

import com.squareup.picasso.Picasso;

/**
 * Halaman onboarding: satu gambar per alamat di OnboardActivity.getPath_string().
 */
public class ViewPageAdapterOnboard extends PagerAdapter {
    private final OnboardActivity activity;

    public ViewPageAdapterOnboard(OnboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Read from the activity on every call, so the page count follows the list's current size.
        return activity.getPath_string().size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView gambar = new ImageView(activity);
        gambar.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(activity).load(activity.getPath_string().get(position)).into(gambar);
        // The view is both added to the container and returned; isViewFromObject relies on this by
        // comparing the two directly.
        container.addView(gambar);
        return gambar;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
