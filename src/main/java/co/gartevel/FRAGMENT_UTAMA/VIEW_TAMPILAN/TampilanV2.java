/*
 * Drives the v2 dashboard header from views already in the activity layout. setOpen decides
 * whether the header is open, and tampilkanHeader mirrors that into the header image and the
 * store-name text. Neither changes until setImageViewHeader supplies the image. setSlideDashboard
 * rebuilds the slider from a list of slides whose clicks go to the home fragment.
 */
package co.gartevel.FRAGMENT_UTAMA.VIEW_TAMPILAN;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.util.ArrayList;

import co.gartevel.DASHBOARD.Dashboard_New;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.ListSlide;
import co.gartevel.FRAGMENT_UTAMA.HomeFragmentNew;
import co.gartevel.R;

/**
 * Header tampilan v2 (activity_dashboard_v2): slide dan kartu saldo di bawah toolbar, terbuka
 * hanya saat halaman home dipilih dan berada di atas. Gambar header tampil saat terbuka, nama
 * toko saat tertutup.
 */
public class TampilanV2 {
    private final Dashboard_New activity;
    private final View v2_header;
    private final View v2_card_saldo;
    private final SliderLayout v2_slider;
    private final TextView txt_tokoname;
    private ImageView img_header;
    /**
     * Starts true, so an image attached before any setOpen call is shown and the store name is
     * hidden.
     */
    private boolean terbuka = true;

    /**
     * The views are looked up once here, so the activity must already have the v2 layout set.
     */
    public TampilanV2(Dashboard_New activity) {
        this.activity = activity;
        v2_header = activity.findViewById(R.id.v2_header);
        v2_card_saldo = activity.findViewById(R.id.v2_card_saldo);
        v2_slider = activity.findViewById(R.id.v2_slider);
        txt_tokoname = activity.findViewById(R.id.txt_tokoname);
    }

    public void hideCardSaldo() {
        v2_card_saldo.setVisibility(View.GONE);
    }

    public void showCardSaldo() {
        v2_card_saldo.setVisibility(View.VISIBLE);
    }

    public void setOpen(boolean homeSelected, Boolean homeOnTop) {
        // homeOnTop may be null, which counts as not on top. For example, setOpen(true, null)
        // closes the header.
        terbuka = homeSelected && Boolean.TRUE.equals(homeOnTop);
        v2_header.setVisibility(terbuka ? View.VISIBLE : View.GONE);
        tampilkanHeader();
    }

    public void setImageViewHeader(ImageView img_header) {
        this.img_header = img_header;
        tampilkanHeader();
    }

    private void tampilkanHeader() {
        if (img_header != null) {
            img_header.setVisibility(terbuka ? View.VISIBLE : View.GONE);
            txt_tokoname.setVisibility(terbuka ? View.GONE : View.VISIBLE);
        }
    }

    public void setSlideDashboard(ArrayList<ListSlide> list_slide, HomeFragmentNew homeFragment) {
        // The slider is cleared first, so calling again with a new list replaces the slides
        // instead of adding to them.
        v2_slider.removeAllSliders();
        for (ListSlide slide : list_slide) {
            DefaultSliderView sliderView = new DefaultSliderView(activity);
            sliderView.image(slide.getUrl_gambar())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(homeFragment);
            // Each slide's bundle carries its tujuan and tipe for the click listener,
            // homeFragment.
            sliderView.bundle(new Bundle());
            sliderView.getBundle().putString("tujuan", slide.getTujuan());
            sliderView.getBundle().putString("tipe", slide.getTipe());
            v2_slider.addSlider(sliderView);
        }
        v2_slider.setVisibility(View.VISIBLE);
    }
}
