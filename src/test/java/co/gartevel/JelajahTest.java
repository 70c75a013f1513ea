/*
 * Follows the browsing paths from the dashboard against a local ShopServer with a logged-in user.
 * It goes from an explore-tab category to its paged product list and a product card, searches from
 * the home box, and uses the search filter dialog that feeds its choices back. dibuka picks out
 * the screen a given activity started, and Server.buka then opens it against the server. Each list
 * is read through the rv_daftar RecyclerView's adapter count and its laid-out rows.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.gartevel.DASHBOARD.Dashboard_New;
import co.gartevel.PRODUK.KostumDetailProduk;
import shopserver.ShopServer;

/** A category from the explore tab, search results from the home box, and the search filter. */
@RunWith(RobolectricTestRunner.class)
public class JelajahTest {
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

    /** The next screen the activity started of this class (others skipped). */
    static Intent dibuka(Activity a, Class<?> layar) {
        // Drains the shadow's queue of started intents, so those before the match are used up;
        // implicit intents without a component are passed over, and null means none matched.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(layar.getName())) {
                return i;
            }
        }
        return null;
    }

    private static RecyclerView daftar(Activity a) {
        return a.findViewById(R.id.rv_daftar);
    }

    private static int jumlah(Activity a) {
        return daftar(a).getAdapter().getItemCount();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the position
     * must be on screen.
     */
    private static String teks(Activity a, int posisi, int id) {
        BerandaTest.jalan(100);
        return ((TextView) daftar(a).findViewHolderForAdapterPosition(posisi).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryFromTheExploreTabPagesItsProductsAndACardOpensOne() throws Exception {
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        ListView jelajah = dashboard.findViewById(R.id.list_jelajah);
        // The explore list fills in after a delay with four categories; Pakaian's position is
        // searched for rather than assumed.
        assertTrue(Tunggu.sampai(() -> jelajah.getAdapter().getCount() == 4));
        int pakaian = 0;
        while (!jelajah.getAdapter().getItem(pakaian).equals("Pakaian")) {
            pakaian++;
        }
        jelajah.performItemClick(null, pakaian, 0);
        Intent buka = dibuka(dashboard, KategoriActivity.class);

        // its own products and those of its subcategory Kaos
        KategoriActivity kategori = Server.buka(server, KategoriActivity.class, buka);
        // Six cards; the first shows the T-shirt with its price formatted as Rp75.000.
        assertTrue(Tunggu.sampai(() -> jumlah(kategori) == 6));
        assertEquals("Pakaian", kategori.getTitle().toString());
        assertEquals("Kaos Polos Hitam", teks(kategori, 0, R.id.txt_item_umum));
        assertEquals("Rp75.000", teks(kategori, 0, R.id.txt_harga_item_umum));
        // Tapping a card opens the product screen with that product's id.
        daftar(kategori).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent produk = dibuka(kategori, KostumDetailProduk.class);
        assertEquals("1", produk.getStringExtra("id_barang"));

        // 8 at a time, the next page at the bottom, until there are no more
        JSONArray semua = server.data.getJSONArray("produk");
        // Putting every product in category 1 gives more than one page.
        for (int i = 0; i < semua.length(); i++) {
            semua.getJSONObject(i).put("id_kategori", "1");
        }
        KategoriActivity penuh = Server.buka(server, KategoriActivity.class, buka);
        // The first page holds 8; one scroll to the bottom loads the rest, 14 = 8 + 6, and a
        // further scroll adds nothing.
        assertTrue(Tunggu.sampai(() -> jumlah(penuh) == 8));
        BerandaTest.jalan(100);
        daftar(penuh).scrollBy(0, 100000);
        assertTrue(Tunggu.sampai(() -> jumlah(penuh) == 14));
        BerandaTest.jalan(100);
        daftar(penuh).scrollBy(0, 100000);
        // A condition that never holds makes selama simply wait 500 ms for any late page.
        Tunggu.selama(500, () -> false);
        assertEquals(14, jumlah(penuh));
    }

    @Test
    public void searchFromTheHomeBoxShowsTheProductsNamedSo() {
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        BerandaTest.beranda(dashboard);
        AutoCompleteTextView kotak = dashboard.findViewById(R.id.cari);
        // Typing the query and sending the search action starts CariActivity with it.
        kotak.setText("kaos");
        kotak.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        CariActivity cari = Server.buka(server, CariActivity.class, dibuka(dashboard, CariActivity.class));
        // Two matching products in server order, with the query in the title and the empty-list
        // message hidden.
        assertTrue(Tunggu.sampai(() -> jumlah(cari) == 2));
        assertEquals("Cari: kaos", cari.getTitle().toString());
        assertEquals("Kaos Polos Hitam", teks(cari, 0, R.id.txt_item_umum));
        assertEquals("Kaos Kaki Olahraga", teks(cari, 1, R.id.txt_item_umum));
        assertEquals(View.GONE, cari.findViewById(R.id.txt_kosong).getVisibility());
    }

    /**
     * Opens the filter from the menu and returns the view of the dialog the activity keeps in its
     * filter field.
     */
    private static View bukaFilter(CariActivity cari) {
        assertTrue(shadowOf(cari).clickMenuItem(R.id.menu_filter));
        BerandaTest.jalan(100);
        return cari.filter.getView();
    }

    @Test
    public void filterHandsItsChoicesToTheSearchWhichReloads() {
        CariActivity cari = Server.buka(server, CariActivity.class, new Intent().putExtra("query", "kaos"));
        assertTrue(Tunggu.sampai(() -> jumlah(cari) == 2));

        // new, discounted, 30.000 to 100.000: only the black T-shirt (the socks cost 20.000)
        View filter = bukaFilter(cari);
        filter.findViewById(R.id.btn_kondisi_baru).performClick();
        filter.findViewById(R.id.btn_diskon).performClick();
        ((EditText) filter.findViewById(R.id.minimal)).setText("30000");
        ((EditText) filter.findViewById(R.id.maksimal)).setText("100000");
        // Applying closes the dialog and reloads the search with the chosen filters.
        filter.findViewById(R.id.gunakan_filter).performClick();
        assertTrue(Tunggu.sampai(() -> jumlah(cari) == 1));
        assertFalse(cari.filter.isAdded());
        assertEquals("Kaos Polos Hitam", teks(cari, 0, R.id.txt_item_umum));

        // opened again it keeps condition and offer; a courier the shop doesn't ship with finds nothing
        filter = bukaFilter(cari);
        // Reopened, the discount choice is still highlighted; the test then expects spinner
        // position 3 to hand the courier POS to the search, which finds nothing and shows the
        // empty message.
        assertEquals(android.graphics.Color.YELLOW, ((TextView) filter.findViewById(R.id.btn_diskon)).getCurrentTextColor());
        ((Spinner) filter.findViewById(R.id.jasa_spinner)).setSelection(3);
        BerandaTest.jalan(100);
        filter.findViewById(R.id.gunakan_filter).performClick();
        assertTrue(Tunggu.sampai(() -> cari.findViewById(R.id.txt_kosong).getVisibility() == View.VISIBLE));
        assertEquals(0, jumlah(cari));
        assertEquals("POS", cari.jasa);
    }
}
