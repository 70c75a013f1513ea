/*
 * Robolectric tests for the product detail screen against the shop server, which is started before
 * each test and stopped after it. Each test opens the screen through buka, which returns only once
 * the page HTML is in the WebView. It then fires page actions by handing ?aksi= links to the
 * page's WebViewClient in aksi. Results are read from dialogs, toasts, started intents and the
 * server's JSON data, which is read or edited while holding the server's lock. Tests that need a
 * signed-in user call Server.login before the action.
 */
package co.gartevel.PRODUK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.gartevel.AKUN.FavoriteActivity;
import co.gartevel.AUTH.LoginActivity;
import co.gartevel.DialogCekOngkir;
import co.gartevel.DialogDetailGambar;
import co.gartevel.KONFIRMASI.KeranjangBelanja;
import co.gartevel.KONFIRMASI.KonfirmasiTranskasiSingle;
import co.gartevel.R;
import co.gartevel.Server;
import co.gartevel.Tunggu;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class KostumDetailProdukTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    /**
     * Every test that opens a product waits here until the HTML was loaded through
     * loadDataWithBaseURL, so the page content and its action links exist before they are used; a
     * product that never loads fails the assertion.
     */
    private KostumDetailProduk buka(String id_barang) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KostumDetailProduk.class).putExtra("id_barang", id_barang);
        KostumDetailProduk activity = Server.buka(server, KostumDetailProduk.class, intent);
        assertTrue(Tunggu.sampai(() -> shadowOf(webview(activity)).getLastLoadDataWithBaseURL() != null));
        return activity;
    }

    private static WebView webview(KostumDetailProduk activity) {
        return activity.findViewById(R.id.produk_webview);
    }

    // klik link aksi di halaman produk, lewat WebViewClient halaman
    private static void aksi(KostumDetailProduk activity, String aksi) {
        WebView webview = webview(activity);
        // The client must claim the link by returning true. Idling the main looper then runs
        // whatever the handler posted, so a dialog, toast or started intent can be checked right
        // after.
        assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "https://toko.gartevel.example/?aksi=" + aksi));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // Only the latest dialog is returned, cast to the appcompat AlertDialog; if the newest
        // dialog is of another type, the cast throws.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Collects EditTexts depth first in child order, so the list follows layout order; the variant
     * cart test relies on this to take the first two fields as the first two variants' quantities.
     */
    private static void isian(View view, ArrayList<EditText> hasil) {
        if (view instanceof EditText) {
            hasil.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                isian(((ViewGroup) view).getChildAt(i), hasil);
            }
        }
    }

    private JSONArray keranjang() {
        synchronized (server) {
            // Cart of user "1", read under the server's lock, the same lock held where a test
            // edits server.data. It is called afresh inside each wait, so each check sees the
            // current cart.
            return server.data.optJSONObject("keranjang").optJSONArray("1");
        }
    }

    @Test
    public void openProductShowsItsDataAndMenu() {
        KostumDetailProduk activity = buka("1");
        // Product 1's HTML must carry its name, its price beside the struck-out old price, its
        // first image, and its colours as JSON; the stored HTML version must be 2 afterwards.
        String html = shadowOf(webview(activity)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2>Kaos Polos Hitam</h2>"));
        assertTrue(html.contains("<b>75000</b> <s>90000</s>"));
        assertTrue(html.contains("<img src=\"https://toko.gartevel.example/gambar/produk1.jpg\""));
        assertTrue(html.contains("\"warna\":[\"Hitam\",\"Putih\"]"));
        assertEquals("Kaos Polos Hitam", activity.getSupportActionBar().getTitle());
        assertEquals("2", activity.getSharedPreferences("html", 0).getString("versi_html_produk", "0"));
        // menu dari data_tambahan tampil setelah respon pertama
        Toolbar action_bar = activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        // The menu is filled only after the first server response, so the check waits for its
        // single item before reading its title.
        assertTrue(Tunggu.sampai(() -> action_bar.getMenu().size() == 1));
        assertEquals("Bantuan", action_bar.getMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void buyGoesThroughLoginVariantAndMinimumToCheckout() {
        // Product 10 has variants and a minimum of two items. Without login, the buy action starts
        // LoginActivity; after Server.login, it opens the buy dialog with the quantity preset to
        // 2.
        KostumDetailProduk activity = buka("10");
        aksi(activity, "beli");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Server.login();
        aksi(activity, "beli");
        AlertDialog dialog = dialog();
        Spinner varian = dialog.findViewById(R.id.spinner_varian);
        assertEquals("Bubuk (Rp87.000) ~ stok 3", varian.getAdapter().getItem(1));
        EditText jumlah = dialog.findViewById(R.id.jumlah_item);
        assertEquals("2", jumlah.getText().toString());
        // One item is below the minimum, so the positive button shows the minimum toast and leaves
        // the dialog open instead of starting checkout.
        jumlah.setText("1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Minimal pembelian 2 produk", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        jumlah.setText("2");
        varian.setSelection(1);
        ((EditText) dialog.findViewById(R.id.catatan_beli)).setText("Giling halus");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent konfirmasi = shadowOf(activity).getNextStartedActivity();
        assertEquals(KonfirmasiTranskasiSingle.class.getName(), konfirmasi.getComponent().getClassName());
        assertEquals("Giling halus", konfirmasi.getStringExtra("catatan"));
        // The confirmation screen is opened from the exact intent the dialog started, so its item
        // list shows what the dialog passed on.
        KonfirmasiTranskasiSingle layar = Server.buka(server, KonfirmasiTranskasiSingle.class, konfirmasi);
        RecyclerView item = layar.findViewById(R.id.rv_item_konfirmasi);
        assertTrue(Tunggu.sampai(() -> item.getChildCount() == 1));
        assertEquals("2 x Rp87.000", ((TextView) item.getChildAt(0).findViewById(R.id.txt_harga_keranjang)).getText().toString());
    }

    @Test
    public void buyDialogChecksStockColourSizeAndDigitalInput() {
        Server.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KostumDetailProduk.class).putExtra("id_barang", "1");
        // This screen is opened without buka, so the buy action runs before the product data
        // arrives; the dialog must still appear without a crash.
        KostumDetailProduk awal = Server.buka(server, KostumDetailProduk.class, intent);
        // sebelum data produk diterima: dialog tetap terbuka, tidak crash
        awal.OnMemberClick("beli");
        assertTrue(dialog().isShowing());
        dialog().dismiss();

        KostumDetailProduk kaos = buka("1");
        aksi(kaos, "beli");
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.jumlah_item)).setText("26");
        ((Spinner) dialog.findViewById(R.id.spinner_ukuran)).setSelection(2);
        // 26 items at size position 2 exceed the 25 in stock, so the stock toast shows. Then 3
        // items pass, and the varian extra joins colour and size as Hitam, XL.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Stok tidak mencukupi, tersisa 25 produk", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.jumlah_item)).setText("3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Hitam, XL", shadowOf(kaos).getNextStartedActivity().getStringExtra("varian"));

        KostumDetailProduk voucher = buka("11");
        aksi(voucher, "beli");
        dialog = dialog();
        // Product 11 takes a typed input instead of a quantity, and its quantity field is
        // disabled. An empty required field gives a toast; once filled, the input is sent as a
        // JSON object keyed by the field's label, with no varian extra.
        assertFalse(dialog.findViewById(R.id.jumlah_item).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("ID Game wajib diisi", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.catatan_tambahan)).setText("778899");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent konfirmasi = shadowOf(voucher).getNextStartedActivity();
        assertEquals("{\"ID Game\":\"778899\"}", konfirmasi.getStringExtra("catatan_tambahan"));
        assertNull(konfirmasi.getStringExtra("varian"));
    }

    @Test
    public void addToCartGrowsTheServerCart() throws Exception {
        Server.login();
        KostumDetailProduk activity = buka("1");
        aksi(activity, "cart");
        // Adding shows a success dialog naming the product, so the wait is for that dialog's view
        // rather than for any dialog.
        assertTrue(Tunggu.sampai(() -> ShadowDialog.getLatestDialog().findViewById(R.id.nama_barang_add2) != null));
        android.app.Dialog sukses = ShadowDialog.getLatestDialog();
        assertEquals("Kaos Polos Hitam", ((TextView) sukses.findViewById(R.id.nama_barang_add2)).getText().toString());
        // One press adds one cart entry, and the dialog's view-cart button starts
        // KeranjangBelanja.
        assertEquals(1, keranjang().length());
        sukses.findViewById(R.id.lihat_keranjang).performClick();
        assertEquals(KeranjangBelanja.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // varian: jumlah per varian, semua masuk keranjang sekaligus
        KostumDetailProduk kopi = buka("10");
        aksi(kopi, "cart");
        AlertDialog multi = dialog();
        // Accepting with every variant quantity empty is refused with a toast.
        multi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Isi jumlah varian yang ingin dibeli", ShadowToast.getTextOfLatestToast());
        ArrayList<EditText> jumlah = new ArrayList<>();
        isian(multi.getWindow().getDecorView(), jumlah);
        // Quantities 1 and 2 for the first two variants add two entries at once, taking the cart
        // from 1 entry to 3; the last entry is variant 22 with quantity 2.
        jumlah.get(0).setText("1");
        jumlah.get(1).setText("2");
        multi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Tunggu.sampai(() -> keranjang().length() == 3));
        assertEquals("22", keranjang().getJSONObject(2).getString("id_varian"));
        assertEquals(2, keranjang().getJSONObject(2).getInt("jumlah"));

        // barang pascabayar tidak masuk keranjang, langsung dibeli
        activity.getSharedPreferences("settings", 0).edit().putString("list_pasca", "[\"1\"]").commit();
        // Listing product 1 in list_pasca turns its cart action into the buy dialog, which is
        // known by its jumlah_item field, and the cart stays at 3 entries.
        aksi(activity, "cart");
        assertNotNull(dialog().findViewById(R.id.jumlah_item));
        assertEquals(3, keranjang().length());
    }

    @Test
    public void addToFavouritesShowsTheDialog() throws Exception {
        Server.login();
        KostumDetailProduk activity = buka("2");
        aksi(activity, "favorit");
        // Waits for the favourite dialog itself, found by its nama_fav view, since another dialog
        // may be the latest before it.
        assertTrue(Tunggu.sampai(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.nama_fav) != null));
        android.app.Dialog fav = ShadowDialog.getLatestDialog();
        assertEquals("Kemeja Flanel Kotak", ((TextView) fav.findViewById(R.id.nama_fav)).getText().toString());
        assertTrue(server.data.optJSONObject("favorit").optJSONArray("1").toString().contains("\"2\""));
        fav.findViewById(R.id.lihat_fav).performClick();
        assertEquals(FavoriteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // ditekan lagi: produk tetap favorit
        aksi(activity, "favorit");
        // The second press must show a new dialog, so fav is excluded. The user's list then still
        // holds "2" only once, after the entries that were already there.
        assertTrue(Tunggu.sampai(() -> ShadowDialog.getLatestDialog() != fav && ShadowDialog.getLatestDialog().findViewById(R.id.nama_fav) != null));
        assertEquals("[\"1\",\"10\",\"2\"]", server.data.getJSONObject("favorit").getJSONArray("1").toString());
    }

    @Test
    public void shareOptionsFollowTheShopSettings() {
        Context context = RuntimeEnvironment.getApplication();
        KostumDetailProduk activity = buka("1");
        // toko tanpa share_produk: hanya share tanpa foto
        aksi(activity, "share");
        // Without the share_produk setting the list has only the plain share. It starts a chooser
        // wrapping a text/plain send of the name, a blank line, the description and a final
        // newline.
        assertEquals(1, dialog().getListView().getAdapter().getCount());
        assertEquals("Share produk", dialog().getListView().getAdapter().getItem(0));
        shadowOf(dialog().getListView()).performItemClick(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent kirim = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", kirim.getType());
        assertEquals("Kaos Polos Hitam\n\nKaos polos bahan katun combed 30s, nyaman dipakai sehari-hari.\n", kirim.getStringExtra(Intent.EXTRA_TEXT));

        // With share_produk on, copy link comes first and share with photo second. The copied link
        // ends in the name with hyphens for spaces, then the id: Kaos Polos Hitam and 1 give
        // Kaos-Polos-Hitam-1.
        context.getSharedPreferences("settings", 0).edit().putString("pengaturan_lanjutan", "{\"share_produk\":true}").commit();
        aksi(activity, "share");
        assertEquals("Copy link produk", dialog().getListView().getAdapter().getItem(0));
        assertEquals("Share produk + foto", dialog().getListView().getAdapter().getItem(1));
        shadowOf(dialog().getListView()).performItemClick(0);
        assertEquals("Link produk telah dicopy", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("produk?Kaos-Polos-Hitam-1"));

        // + foto (Android Q ke atas): JPEG ditulis ke MediaStore, alirannya ditutup sebelum chooser
        boolean[] ditutup = {false};
        // The next insert id and a stream registered for the image URI make the JPEG go into
        // memory; the overridden close records that the stream was closed.
        shadowOf(activity.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new ByteArrayOutputStream() {
            @Override
            public void close() {
                ditutup[0] = true;
            }
        });
        ProdukClass.newTarget(activity, new StringBuilder("Kaos Polos Hitam")).onBitmapLoaded(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
        assertTrue(ditutup[0]);
        assertEquals("image/*", ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void imagesOpenTheViewerAndNoImagesDoNothing() throws Exception {
        KostumDetailProduk activity = buka("1");
        // The image action shows DialogDetailGambar under the tag detail_gambar, with the first
        // image as url and both product images in url_list.
        aksi(activity, "list_gambar");
        Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("detail_gambar");
        assertTrue(detail instanceof DialogDetailGambar);
        Bundle args = detail.getArguments();
        assertEquals("https://toko.gartevel.example/gambar/produk1.jpg", args.getString("url"));
        assertEquals(2, args.getStringArrayList("url_list").size());

        // daftar gambar kosong: placeholder sesudahnya tetap diisi
        synchronized (server) {
            // The image list of the product at index 13 is emptied. Opening product 11 must then
            // still fill the later placeholders with empty text and empty objects, and its image
            // action must open no viewer.
            server.data.getJSONArray("produk").getJSONObject(13).put("list_gambar", new JSONArray());
        }
        KostumDetailProduk voucher = buka("11");
        String html = shadowOf(webview(voucher)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<pre></pre>\n<p></p>") && html.contains("var cashback = {}; var warna_ukuran = {};"));
        aksi(voucher, "list_gambar");
        assertNull(voucher.getSupportFragmentManager().findFragmentByTag("detail_gambar"));
    }

    @Test
    public void viewerSavesTheLoadedImageToTheGallery() {
        KostumDetailProduk activity = buka("1");
        aksi(activity, "list_gambar");
        DialogDetailGambar detail = (DialogDetailGambar) activity.getSupportFragmentManager().findFragmentByTag("detail_gambar");
        // MyView is an inner class, so it is created on the shown fragment; handing it a bitmap
        // supplies the image that the save button writes.
        detail.new MyView().onBitmapLoaded(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
        // tanpa registerOutputStream: ContentResolver host membuka file sungguhan
        detail.getView().findViewById(R.id.save_preview).performClick();
        assertEquals("Gambar berhasil disimpan ke Gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ongkirOpensTheShippingCostDialogWithTheProduct() {
        KostumDetailProduk activity = buka("1");
        // The shipping-cost fragment gets the product's name, its weight shown in gr, and origin
        // 23 as nomor_origin_produk.
        aksi(activity, "ongkir");
        Fragment ongkir = activity.getSupportFragmentManager().findFragmentByTag("cek_ongkir");
        assertTrue(ongkir instanceof DialogCekOngkir);
        assertEquals("Kaos Polos Hitam", ((TextView) ongkir.getView().findViewById(R.id.nama_produk)).getText().toString());
        assertEquals("200 gr", ((TextView) ongkir.getView().findViewById(R.id.berat_produk)).getText().toString());
        assertEquals("23", ongkir.getArguments().getString("nomor_origin_produk"));
    }

    @Test
    public void webLinksAddToCartAndFavouritesThroughProdukClass() throws Exception {
        KostumDetailProduk activity = buka("1");
        // ProdukClass is called directly, as web links do. Before login it starts LoginActivity;
        // after login, product 1 is added with quantity 1.
        ProdukClass.addToKeranjang(activity, "1");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Server.login();
        ProdukClass.addToKeranjang(activity, "1");
        assertTrue(Tunggu.sampai(() -> "Produk telah ditambahkan ke keranjang belanja".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, keranjang().getJSONObject(0).getInt("jumlah"));
        // Product 99 is refused. showedToast checks every toast shown, not only the latest, so a
        // later toast cannot hide it.
        ProdukClass.addToKeranjang(activity, "99");
        assertTrue(Tunggu.sampai(() -> ShadowToast.showedToast("Produk gagal ditambahkan ke keranjang belanja")));

        ProdukClass.addToFavorite(activity, "2");
        assertTrue(Tunggu.sampai(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.nama_fav) != null));
        assertEquals("Produk telah ditambahkan ke favorit", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nama_fav)).getText().toString());
        // produk tidak ada: server menolak, tidak ada dialog favorit
        ProdukClass.addToFavorite(activity, "99");
        // For product 99, the latest dialog is the one shown while waiting. It must close and
        // remain the latest, so no favourite dialog follows.
        android.app.Dialog tunggu = ShadowDialog.getLatestDialog();
        assertTrue(Tunggu.sampai(() -> !tunggu.isShowing()));
        assertSame(tunggu, ShadowDialog.getLatestDialog());
    }
}
