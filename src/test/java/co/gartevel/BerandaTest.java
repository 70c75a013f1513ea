/*
 * Tests of the home tab shown inside Dashboard_New, run against a ShopServer started per test with
 * a logged-in user. beranda waits until the HomeFragmentNew has its rows, and the other helpers
 * then reach into the outer RecyclerView by row position. The expected positions follow the
 * server's seeded widget list, so reordering that data moves every index used here. Screen starts
 * are drained with kosongkan before a click, so getNextStartedActivity returns the start that
 * click caused.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.SliderLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import co.gartevel.DASHBOARD.Dashboard_New;
import co.gartevel.FRAGMENT_UTAMA.HomeFragmentNew;
import co.gartevel.PRODUK.KostumDetailProduk;
import shopserver.ShopServer;

/** Home tab of Dashboard_New: rows from tampilan_home.php, product paging, pull to refresh, search, digital widget. */
@RunWith(RobolectricTestRunner.class)
public class BerandaTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
        Server.login();
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    /** Runs the main looper with the clock moving (frames, delayed posts). */
    static void jalan(long ms) {
        // Advances Robolectric's main-looper clock by ms, running every message due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The home tab Dashboard_New shows, once its rows have arrived. */
    static HomeFragmentNew beranda(Dashboard_New dashboard) {
        // A one-element array, so the lambda can store the fragment it finds.
        HomeFragmentNew[] home = new HomeFragmentNew[1];
        assertTrue(Tunggu.sampai(() -> {
            // Each check moves the clock 20 ms, so fragment attachment and other posted work can
            // progress between checks.
            jalan(20);
            for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
                // Only a fragment that already has its view counts; the last match in the list
                // wins.
                if (f instanceof HomeFragmentNew && f.getView() != null) {
                    home[0] = (HomeFragmentNew) f;
                }
            }
            // Ready when the row list has an adapter, or when swipe_container_match is visible
            // instead.
            return home[0] != null && (baris(home[0]).getAdapter() != null
                    || home[0].getView().findViewById(R.id.swipe_container_match).getVisibility() == View.VISIBLE);
        }));
        // Extra time to lay out the rows, so findViewHolderForAdapterPosition can find them.
        jalan(100);
        return home[0];
    }

    static RecyclerView baris(HomeFragmentNew home) {
        return home.getView().findViewById(R.id.recycle_home_utama);
    }

    static View baris(HomeFragmentNew home, int posisi) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and
        // .itemView then throws; tests only ask for rows that are bound.
        return baris(home).findViewHolderForAdapterPosition(posisi).itemView;
    }

    private static RecyclerView isi(HomeFragmentNew home, int posisi) {
        return baris(home, posisi).findViewById(R.id.rv_umum);
    }

    private static String teks(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsEachRowKindFromTheServer() {
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        HomeFragmentNew home = beranda(dashboard);
        // View types expected in the seeded order; the positions used below are 1 category, 2
        // featured, 3 flash sale, 4 digital, 5 page menu, 6 html and 7 products.
        int[] tipe = {1, 2, 3, 8, 9, 4, 5, 6};
        assertEquals(tipe.length, baris(home).getAdapter().getItemCount());
        for (int i = 0; i < tipe.length; i++) {
            assertEquals(tipe[i], baris(home).getAdapter().getItemViewType(i));
        }
        // kategori: only top-level ones; featured: in the server's order; flash sale: its countdown
        assertEquals(3, isi(home, 1).getAdapter().getItemCount());
        assertEquals("Sepatu Kanvas Putih", teks(isi(home, 2).findViewHolderForAdapterPosition(0).itemView, R.id.txt_item_umum));
        // Hours and minutes are fixed while the seconds are left free, because the countdown keeps
        // ticking.
        assertTrue(teks(baris(home, 3), R.id.txt_flash).matches("01:59:\\d\\d"));
        // digital: cheapest first, name and price on the cards (this widget has no background colour)
        assertEquals("Pulsa 5.000", teks(baris(home, 4), R.id.txt_digital_projudul1));
        assertEquals("Rp11.500", teks(baris(home, 4), R.id.txt_digital_proharga2));
        // html: the shop's placeholders filled in
        WebView html = baris(home, 6).findViewById(R.id.web_html);
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("Selamat datang di Gartevel"));
        // The product row starts with one page of 8 items; paging later brings it to 14.
        assertEquals(8, isi(home, 7).getAdapter().getItemCount());
        // Loading the home rows stores the layout in the cache, so it no longer reads "none".
        assertNotEquals("none", GueUtils.getTampilanCache(dashboard));

        kosongkan(dashboard);
        // the seeded slides: a category, then a product
        SliderLayout slide = baris(home, 0).findViewById(R.id.home_slider);
        slide.stopAutoCycle(); // its timer runs in real time and may already have moved on
        slide.setCurrentPosition(0);
        // The slides' click handler is called directly with the current slide, without a touch.
        home.onSliderClick(slide.getCurrentSlider());
        assertEquals("1", shadowOf(dashboard).getNextStartedActivity().getStringExtra("id_kategori"));
        slide.setCurrentPosition(1);
        home.onSliderClick(slide.getCurrentSlider());
        Intent produk = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(KostumDetailProduk.class.getName(), produk.getComponent().getClassName());
        assertEquals("3", produk.getStringExtra("id_barang"));
        // The second category card opens KategoriActivity with id 2.
        isi(home, 1).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent kategori = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(KategoriActivity.class.getName(), kategori.getComponent().getClassName());
        assertEquals("2", kategori.getStringExtra("id_kategori"));
        isi(home, 5).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent menu = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(KostumPage.class.getName(), menu.getComponent().getClassName());
        assertEquals("1", menu.getStringExtra("id_page"));
    }

    @Test
    public void rowsWhoseColoursCannotBeReadStillShow() throws Exception {
        // "#FFF" (short form) as a title colour, a row background and the digital cards' background
        JSONArray widget = server.data.getJSONObject("tampilan_home").getJSONArray("widget");
        // "#FFF" is the short form, which android.graphics.Color.parseColor does not accept; the
        // test checks that such rows still render with their titles.
        widget.getJSONObject(1).getJSONObject("data_setting").put("warna_judul", "#FFF");
        widget.getJSONObject(2).getJSONObject("data_setting").put("warna_background", "#FFF");
        widget.getJSONObject(4).getJSONObject("data_setting").put("warna_background", "#FFF");
        HomeFragmentNew home = beranda(Server.buka(server, Dashboard_New.class, null));
        // All 8 rows are still present.
        assertEquals(8, baris(home).getAdapter().getItemCount());
        assertEquals("Kategori", teks(baris(home, 1), R.id.txt_umum));
        assertEquals("Produk Unggulan", teks(baris(home, 2), R.id.txt_umum));
        assertEquals("Pulsa 5.000", teks(baris(home, 4), R.id.txt_digital_projudul1));
    }

    @Test
    public void productsPageAtTheBottomUntilTheEndAndPullToRefresh() throws Exception {
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        HomeFragmentNew home = beranda(dashboard);
        NestedScrollView scroll = home.getView().findViewById(R.id.nestedScrollView);
        RecyclerView produk = isi(home, 7);

        // Scrolling past the end is clamped to the bottom; 1600 ms of clock lets the
        // bottom-of-list loading run.
        scroll.scrollTo(0, 100000);
        jalan(1600);
        assertTrue(Tunggu.sampai(() -> produk.getAdapter().getItemCount() == 14));
        // past the last product: the loading row goes and paging stops
        jalan(100);
        scroll.scrollTo(0, 200000);
        jalan(1600);
        // Back to 8 rows means the loading row has gone.
        assertTrue(Tunggu.sampai(() -> baris(home).getAdapter().getItemCount() == 8));
        scroll.scrollTo(0, 300000);
        jalan(1600);
        // A third scroll adds nothing, so paging has stopped.
        assertEquals(8, baris(home).getAdapter().getItemCount());
        assertEquals(14, produk.getAdapter().getItemCount());

        // pull to refresh: first page again, and the balance from the server
        server.data.getJSONObject("saldo").getJSONObject("1").put("total", 190000);
        SwipeRefreshLayout swipe = home.getView().findViewById(R.id.swipe_container);
        // SwipeRefreshLayout offers no public way to fire its refresh, so the private mListener
        // field is read by reflection and onRefresh is called as a pull would; this depends on
        // that field name in the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The new server balance is stored as a plain digit string.
        assertTrue(Tunggu.sampai(() -> GueUtils.getTotalSaldo(dashboard).equals("190000")));
        jalan(100);
        // Refreshing reloads only the first page of 8.
        assertEquals(8, isi(home, 7).getAdapter().getItemCount());
    }

    @Test
    public void searchBoxSuggestsAtThreeAndFiveLettersAndSearches() {
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        beranda(dashboard);
        AutoCompleteTextView cari = dashboard.findViewById(R.id.cari);
        cari.setText("kao");
        // Three letters are enough to get suggestions; two match "kao" in the seeded products.
        assertTrue(Tunggu.sampai(() -> cari.getAdapter() != null && cari.getAdapter().getCount() == 2));
        assertEquals("Kaos Polos Hitam", cari.getAdapter().getItem(0));
        cari.setText("zzzzz");
        assertTrue(Tunggu.sampai(() -> cari.getAdapter().getCount() == 0));

        kosongkan(dashboard);
        // Two letters is too short, so the search action starts nothing.
        cari.setText("ka");
        cari.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        cari.setText("kaos");
        cari.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent hasil = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CariActivity.class.getName(), hasil.getComponent().getClassName());
        assertEquals("kaos", hasil.getStringExtra("query"));
    }

    @Test
    public void digitalCardOpensTheBuyDialogWhichNeedsTheNumber() {
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        HomeFragmentNew home = beranda(dashboard);
        baris(home, 4).findViewById(R.id.txt_digital_procard2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The card that was clicked is the one checked in the dialog's list.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        EditText nomor = cariEditText(dialog.getWindow().getDecorView());
        assertEquals("Nomor HP", nomor.getHint().toString());

        // With the number empty, the positive button sets an error and the dialog stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Nomor HP harus diisi", nomor.getError().toString());
        assertTrue(dialog.isShowing());
        nomor.setText("081298765432");
        kosongkan(dashboard);
        // With a number, the dialog closes and the purchase screen opens with the number in
        // "catatan".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent beli = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("co.gartevel.KONFIRMASI.KonfirmasiTranskasiSingle", beli.getComponent().getClassName());
        assertEquals("20", beli.getStringExtra("id_barang"));
        assertEquals("081298765432", beli.getStringExtra("catatan"));
        assertFalse(dialog.isShowing());
    }

    /** Forgets the screens started so far. */
    static void kosongkan(android.app.Activity activity) {
        // Each getNextStartedActivity call removes one intent, so the loop empties the queue.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    /**
     * Depth-first search in child order: returns the first EditText under view, or null if there
     * is none.
     */
    static EditText cariEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText hasil = cariEditText(((ViewGroup) view).getChildAt(i));
                if (hasil != null) {
                    return hasil;
                }
            }
        }
        return null;
    }
}
