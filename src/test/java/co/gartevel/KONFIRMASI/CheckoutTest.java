/*
 * Drives the checkout screens against a local shop server that setUp starts and logs into and
 * tearDown stops. Each test seeds or changes the server's JSON data, then checks both the UI and
 * that data. Helpers wait on asynchronous results through Tunggu.sampai, and the click helpers
 * idle the main looper so that posted work runs before the next assertion. An order is followed
 * through the intents it starts: the order screen, then the payment page, then payment
 * confirmation. A balance payment first passes through the PIN dialog. The tests change
 * server.data objects in place, so a value read after an action shows what the server wrote.
 */
package co.gartevel.KONFIRMASI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.gartevel.AKUN.AlamatSaya;
import co.gartevel.DASHBOARD.Dashboard_New;
import co.gartevel.DialogPIN;
import co.gartevel.R;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import co.gartevel.RIWAYAT_TRANSAKSI.ListTransaksiActivity;
import co.gartevel.Server;
import co.gartevel.Tunggu;
import id.CircleIndicator.PinType;
import shopserver.ShopServer;

/** Checkout: the cart, the order screen (one product or the cart), transfer and balance payment, the transaction list. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * Digit buttons of the PIN pad, indexed by digit value, so ANGKA[7] is the button for 7; ketik
     * relies on this order.
     */
    private static final int[] ANGKA = {R.id.pin_txt_0, R.id.pin_txt_1, R.id.pin_txt_2, R.id.pin_txt_3, R.id.pin_txt_4,
            R.id.pin_txt_5, R.id.pin_txt_6, R.id.pin_txt_7, R.id.pin_txt_8, R.id.pin_txt_9};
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

    /**
     * Holds the server's monitor while reading, the same lock stockIsCheckedWhenTheOrderIsMade
     * takes. The returned object is the one stored in the server's data, so puts through it reach
     * the server.
     */
    private JSONObject data(String key) throws Exception {
        synchronized (server) {
            return server.data.getJSONObject(key);
        }
    }

    /**
     * Replaces user 1's cart with one line per argument, written as id:variant:quantity. split
     * keeps an empty middle field, as in 4::4, because only trailing empty strings are dropped, so
     * s has three parts and s[2] parses as the quantity.
     */
    private void keranjang(String... idJumlah) throws Exception {
        JSONArray isi = new JSONArray();
        for (String b : idJumlah) {
            String[] s = b.split(":");
            isi.put(new JSONObject().put("id_barang", s[0]).put("id_varian", s[1]).put("jumlah", Integer.parseInt(s[2])));
        }
        data("keranjang").put("1", isi);
    }

    /**
     * Fails the test unless the list reaches exactly jumlah child views. The count is of laid-out
     * views, so it matches the item count only while every row fits on screen.
     */
    private static RecyclerView baris(Activity a, int id, int jumlah) {
        RecyclerView rv = a.findViewById(id);
        assertTrue(Tunggu.sampai(() -> rv.getChildCount() == jumlah));
        return rv;
    }

    private static String teks(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click runs the callbacks posted during it, so main-thread UI changes are
     * visible to the next line.
     */
    private static void klik(View v, int id) {
        v.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares only the latest toast, so an expected message replaced by a newer toast before the
     * wait checks it is missed.
     */
    private static boolean toast(String pesan) {
        return Tunggu.sampai(() -> pesan.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the single-product order screen with the quantity as a string and a fixed buyer note,
     * which the transfer test later finds on the stored product line. It also passes an empty JSON
     * object of extra notes and an optional variant text. The returned screen is typed as
     * KonfirmasiTransaksi so the shared helpers accept it.
     */
    private KonfirmasiTransaksi satuProduk(String idBarang, String jumlah, String varian) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KonfirmasiTranskasiSingle.class).putExtra("id_barang", idBarang)
                .putExtra("jumlah_item", jumlah).putExtra("catatan", "Bungkus rapi").putExtra("catatan_tambahan", "{}").putExtra("varian", varian);
        return Server.buka(server, KonfirmasiTranskasiSingle.class, intent);
    }

    /** The order screen once priced; the courier list has this many services. */
    private static void siap(KonfirmasiTransaksi a, int kurir, String total) {
        Spinner spinner = a.findViewById(R.id.spinner_kurir);
        // Both conditions must hold at the same time, so the wait ends only once the courier
        // services are loaded and the total shows the expected text.
        assertTrue(Tunggu.sampai(() -> spinner.getCount() == kurir && teks(a.getWindow().getDecorView(), R.id.txt_total_bayar).equals(total)));
    }

    /**
     * Drains every intent started so far and keeps the last one aimed at layar, retrying until one
     * appears. Non-matching intents are discarded for good. The wait's result is not checked, so a
     * caller gets null if no match shows up.
     */
    private static Intent dibuka(Activity a, Class<?> layar) {
        Intent[] intent = new Intent[1];
        Tunggu.sampai(() -> {
            for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(layar.getName())) {
                    intent[0] = i;
                }
            }
            return intent[0] != null;
        });
        return intent[0];
    }

    /**
     * Waits for the fragment tagged pin to exist, to be in the given mode and to have its view.
     * The cast requires a to be a KonfirmasiTransaksi.
     */
    private static DialogPIN papan(Activity a, PinType tipe) {
        Fragment[] pin = new Fragment[1];
        assertTrue(Tunggu.sampai(() -> (pin[0] = ((KonfirmasiTransaksi) a).getSupportFragmentManager().findFragmentByTag("pin")) != null
                && ((DialogPIN) pin[0]).getPinType() == tipe && pin[0].getView() != null));
        return (DialogPIN) pin[0];
    }

    /**
     * c - '0' maps '0'..'9' to 0..9, so any other character falls outside ANGKA. After the digits,
     * the method waits for the PIN progress bar to stop showing, which the following assertions
     * depend on.
     */
    private static void ketik(DialogPIN pin, String angka) {
        for (char c : angka.toCharArray()) {
            pin.getView().findViewById(ANGKA[c - '0']).performClick();
        }
        View tunggu = pin.getView().findViewById(R.id.progressBar_pin);
        assertTrue(Tunggu.sampai(() -> tunggu.getVisibility() != View.VISIBLE));
    }

    /**
     * Presses the positive button of the most recent dialog; the balance test calls this after
     * each of the two new-PIN entries.
     */
    private static void lanjut() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cartIsListedChangedAndCheckedOut() throws Exception {
        // Two lines: 4 units of product 4 with no variant, and 2 units of product 10 in variant
        // 22.
        keranjang("4::4", "10:22:2");
        KeranjangBelanja a = Server.buka(server, KeranjangBelanja.class, null);
        RecyclerView rv = baris(a, R.id.rv_keranjang, 2);
        assertEquals("Tas Ransel Laptop", teks(rv.getChildAt(0), R.id.txt_nama_keranjang));
        // 4 x Rp275.000 gives the Rp1.100.000 subtotal, so the Rp1.274.000 total leaves Rp174.000
        // for the second line.
        assertEquals("4 x Rp275.000", teks(rv.getChildAt(0), R.id.txt_harga_keranjang));
        assertEquals("Rp1.100.000", teks(rv.getChildAt(0), R.id.txt_subtotal_keranjang));
        assertEquals("Bubuk", teks(rv.getChildAt(1), R.id.txt_varian_keranjang));
        assertEquals("Total: Rp1.274.000", teks(a.getWindow().getDecorView(), R.id.txt_total_keranjang));

        // Raising the first line from 4 to 5 reaches its stock, so the next press is refused with
        // a toast.
        klik(rv.getChildAt(0), R.id.btn_tambah);
        assertTrue(Tunggu.sampai(() -> teks(rv.getChildAt(0), R.id.txt_harga_keranjang).equals("5 x Rp275.000")));
        // stok 5 dan minimum pembelian 2: jumlah tetap
        klik(rv.getChildAt(0), R.id.btn_tambah);
        assertTrue(toast("Stok Tas Ransel Laptop tidak mencukupi, tersisa 5 produk"));
        // The second line is already at its minimum of 2, so lowering it is refused.
        klik(rv.getChildAt(1), R.id.btn_kurang);
        assertTrue(toast("Minimal pembelian Kopi Arabika 250 g 2 produk"));
        // The server copy holds 5, so neither refused press changed the stored quantity.
        assertEquals(5, data("keranjang").getJSONArray("1").getJSONObject(0).getInt("jumlah"));

        // Deleting the second line leaves one row; checkout then opens the order screen for the
        // cart.
        klik(rv.getChildAt(1), R.id.btn_hapus);
        baris(a, R.id.rv_keranjang, 1);
        klik(a.getWindow().getDecorView(), R.id.btn_checkout);
        assertNotNull(dibuka(a, KonfirmasiTransaksi.class));
        // Removing the last line shows the empty-cart view, hides the checkout bar and empties
        // user 1's cart on the server.
        klik(rv.getChildAt(0), R.id.btn_hapus);
        assertTrue(Tunggu.sampai(() -> a.findViewById(R.id.txt_keranjang_kosong).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.linier_checkout).getVisibility());
        assertEquals(0, data("keranjang").getJSONArray("1").length());
    }

    @Test
    public void oneProductByTransferReachesThePaymentPage() throws Exception {
        KonfirmasiTransaksi a = satuProduk("1", "2", "Hitam, L");
        // JNE REG, TIKI ECO and the shop's courier (JNE YES is off in the shop's settings)
        siap(a, 3, "Total: Rp168.000");
        RecyclerView rv = baris(a, R.id.rv_item_konfirmasi, 1);
        assertEquals("Hitam, L", teks(rv.getChildAt(0), R.id.txt_varian_keranjang));
        assertTrue(teks(a.getWindow().getDecorView(), R.id.txt_alamat_konfirmasi).contains("Jl. Dago No. 10"));
        ((Spinner) a.findViewById(R.id.spinner_kurir)).setSelection(2);
        assertTrue(Tunggu.sampai(() -> teks(a.getWindow().getDecorView(), R.id.txt_total_bayar).equals("Total: Rp155.000")));
        ((Spinner) a.findViewById(R.id.spinner_kurir)).setSelection(0);
        assertTrue(Tunggu.sampai(() -> teks(a.getWindow().getDecorView(), R.id.txt_total_bayar).equals("Total: Rp168.000")));

        // only the customer's own voucher: HEMAT10 isn't theirs, ONGKIRFREE is
        ((TextView) a.findViewById(R.id.edit_voucher)).setText("HEMAT10");
        klik(a.getWindow().getDecorView(), R.id.btn_pakai_voucher);
        assertTrue(toast("Voucher tidak dapat digunakan untuk pesanan ini"));
        ((TextView) a.findViewById(R.id.edit_voucher)).setText("ONGKIRFREE");
        klik(a.getWindow().getDecorView(), R.id.btn_pakai_voucher);
        // The voucher takes Rp15.000 off: 168.000 - 15.000 = 153.000, and the last line of the
        // breakdown names that cut.
        assertTrue(Tunggu.sampai(() -> teks(a.getWindow().getDecorView(), R.id.txt_total_bayar).equals("Total: Rp153.000")));
        assertTrue(teks(a.getWindow().getDecorView(), R.id.txt_rincian).endsWith("Potongan voucher: -Rp15.000"));

        // Placing the order opens the payment page with its bundle under the data extra. The
        // newest transaction of user 1 must carry the same payment number.
        klik(a.getWindow().getDecorView(), R.id.btn_buat_pesanan);
        Intent halaman = dibuka(a, KostumTransaksiDibuat.class);
        Bundle bundle = halaman.getBundleExtra("data");
        assertEquals("data_html_rek", bundle.getString("tipe_halaman"));
        String nomor = bundle.getString("nomor_pembayaran");
        JSONArray semua = data("transaksi").getJSONArray("1");
        JSONObject trx = semua.getJSONObject(semua.length() - 1);
        assertEquals(nomor, trx.getString("nomor_pembayaran"));
        assertEquals("Menunggu Pembayaran", trx.getString("status"));
        assertEquals("JNE REG", trx.getString("kurir"));
        // The unique code is stored apart from the total; the payment page adds it, 153.000 + 101
        // = Rp153.101.
        assertEquals(101, trx.getInt("kode_unik"));
        assertEquals("Bungkus rapi", trx.getJSONArray("produk").getJSONObject(0).getString("catatan"));
        // Using the voucher removes it from the customer's own vouchers.
        assertEquals(0, data("voucher_saya").getJSONArray("1").length());

        // the payment page: total with the unique code, the account, and the link to confirm the payment
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putInt("website", 5).putString("kostum_url", "toko.gartevel.example").commit();
        // The page is built from the captured intent after the settings above are written, so its
        // confirm link uses the stored custom domain.
        KostumTransaksiDibuat bayar = Robolectric.buildActivity(KostumTransaksiDibuat.class, halaman).setup().get();
        WebView web = bayar.findViewById(R.id.page_webview);
        String link = "https://toko.gartevel.example/konfirmasi_pembayaran?nomor_pembayaran=" + nomor;
        assertTrue(Tunggu.sampai(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Rp153.101")));
        String isi = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(isi.contains("BCA 1234567890") && isi.contains(link));
        // The web client takes over the confirm link instead of loading it, and opens the payment
        // confirmation screen with the payment number.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(nomor, dibuka(bayar, KonfirmasiPembayaran.class).getStringExtra("nomor_pembayaran"));
    }

    @Test
    public void paymentPageWithoutItsDataClosesOrSaysSo() {
        // Without a data bundle the page finishes straight away.
        assertTrue(Robolectric.buildActivity(KostumTransaksiDibuat.class, new Intent()).setup().get().isFinishing());
        // a payment number that isn't the customer's: the reply has no accounts
        Bundle bundle = new Bundle();
        bundle.putString("tipe_halaman", "data_html_rek");
        bundle.putString("nomor_pembayaran", "999");
        Robolectric.buildActivity(KostumTransaksiDibuat.class, new Intent().putExtra("data", bundle)).setup();
        assertTrue(toast("Gagal memuat data pembayaran, silahkan coba kembali"));
    }

    @Test
    public void cartIsPaidByBalanceAfterThePinIsMade() throws Exception {
        // Balance payment is switched on in settings before the order screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("status_saldo", true).commit();
        keranjang("9::2", "5::1");
        // saldo is the server's live balance object, so puts on it set the server's balance and
        // reads show the server's deduction.
        JSONObject saldo = data("saldo").getJSONObject("1");
        saldo.put("total", 100000);
        // With no intent the order screen prices the whole cart: two courier services and a
        // Rp113.000 total.
        KonfirmasiTransaksi a = Server.buka(server, KonfirmasiTransaksi.class, null);
        siap(a, 2, "Total: Rp113.000");
        klik(a.getWindow().getDecorView(), R.id.radio_saldo);
        klik(a.getWindow().getDecorView(), R.id.btn_buat_pesanan);
        // 100.000 is below 113.000, so the order is refused and the three seeded transactions stay
        // three.
        assertTrue(toast("Saldo anda tidak mencukupi"));
        assertEquals(3, data("transaksi").getJSONArray("1").length());

        // 175.000 covers the total, so the next press asks for a PIN.
        saldo.put("total", 175000);
        klik(a.getWindow().getDecorView(), R.id.btn_buat_pesanan);
        // no PIN yet: made first, typed twice
        DialogPIN buat = papan(a, PinType.SET_NEW);
        // The new PIN is typed and confirmed, then typed and confirmed again, after which the
        // payment PIN pad appears.
        ketik(buat, "123456");
        lanjut();
        ketik(buat, "123456");
        lanjut();
        DialogPIN pin = papan(a, PinType.CONFIRM_PAYMENT);
        // A wrong PIN uses the first of three tries and leaves balance, transactions and cart
        // unchanged.
        ketik(pin, "000000");
        assertEquals("PIN yang anda masukkan salah (1/3)\nsilahkan coba kembali", teks(pin.getView(), R.id.txt_pin_info));
        assertEquals(175000, saldo.getInt("total"));
        assertEquals(3, data("transaksi").getJSONArray("1").length());
        assertEquals(2, data("keranjang").getJSONArray("1").length());

        // The right PIN pays: 175.000 - 113.000 = 62.000 left. The first balance note records the
        // amount paid and the balance after it.
        ketik(pin, "123456");
        Intent halaman = dibuka(a, KostumTransaksiDibuat.class);
        assertEquals("data_html_saldo", halaman.getBundleExtra("data").getString("tipe_halaman"));
        assertEquals("konfirmasi", halaman.getStringExtra("dari"));
        assertEquals(62000, saldo.getInt("total"));
        JSONObject catatan = saldo.getJSONArray("catatan").getJSONObject(0);
        assertEquals("Pembayaran transaksi #" + halaman.getBundleExtra("data").getString("nomor_pembayaran"), catatan.getString("informasi_catatan"));
        assertEquals(113000, catatan.getInt("jumlah_dana"));
        assertEquals(62000, catatan.getInt("saldo_terakhir"));
        // Index 3 is the new fourth transaction: paid, with both cart lines, and the cart is
        // cleared.
        JSONObject trx = data("transaksi").getJSONArray("1").getJSONObject(3);
        assertEquals("Dibayar", trx.getString("status"));
        assertEquals(2, trx.getJSONArray("produk").length());
        assertEquals(0, data("keranjang").getJSONArray("1").length());
    }

    @Test
    public void noAddressOpensTheAddressesAndTheNewMainAddressRepricesTheOrder() throws Exception {
        // Setting default_ekspedisi to 0 on the first address leaves the customer with no main
        // address.
        JSONArray alamat = data("alamat").getJSONArray("1");
        alamat.getJSONObject(0).put("default_ekspedisi", 0);
        KonfirmasiTransaksi a = satuProduk("1", "1", null);
        // With no address the total is only Rp75.000, and the address line asks for one.
        assertTrue(Tunggu.sampai(() -> teks(a.getWindow().getDecorView(), R.id.txt_total_bayar).equals("Total: Rp75.000")));
        assertEquals("Belum ada alamat pengiriman, silahkan tambahkan alamat", teks(a.getWindow().getDecorView(), R.id.txt_alamat_konfirmasi));
        // Placing the order is refused, and the address screen is started for a result, marked as
        // coming from this screen.
        klik(a.getWindow().getDecorView(), R.id.btn_buat_pesanan);
        assertEquals("Silahkan tambahkan alamat pengiriman terlebih dahulu", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult alamatSaya = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AlamatSaya.class.getName(), alamatSaya.intent.getComponent().getClassName());
        assertEquals("konfirmasi", alamatSaya.intent.getStringExtra("dari"));

        // Tebet (zone 1) made the main address there
        alamat.getJSONObject(1).put("default_ekspedisi", 1);
        // Returning RESULT_OK makes the screen load the new main address and reprice. The result
        // is three services at Rp85.000, Rp10.000 above the total without an address.
        shadowOf(a).receiveResult(alamatSaya.intent, Activity.RESULT_OK, new Intent());
        siap(a, 3, "Total: Rp85.000");
        assertTrue(teks(a.getWindow().getDecorView(), R.id.txt_alamat_konfirmasi).contains("Jl. Tebet Raya No. 5"));
    }

    @Test
    public void stockIsCheckedWhenTheOrderIsMade() throws Exception {
        // Five units of product 4 at Rp275.000 are Rp1.375.000, so the Rp1.465.000 total holds
        // Rp90.000 more.
        KonfirmasiTransaksi a = satuProduk("4", "5", null);
        siap(a, 2, "Total: Rp1.465.000");
        // Stock is lowered to 3 only after pricing, under the server's lock, so the order must be
        // checked when it is placed.
        synchronized (server) {
            server.data.getJSONArray("produk").getJSONObject(3).put("stok_barang", 3);
        }
        klik(a.getWindow().getDecorView(), R.id.btn_buat_pesanan);
        // The order is refused, no transaction is added and the screen stays open.
        assertTrue(toast("Stok Tas Ransel Laptop tidak mencukupi, tersisa 3 produk"));
        assertEquals(3, data("transaksi").getJSONArray("1").length());
        assertFalse(a.isFinishing());
    }

    @Test
    public void accountTabListsTheTransactionsNewestFirstAndOpensOne() throws Exception {
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        ListView menu = dashboard.findViewById(R.id.list_menu_akun);
        // Clicks the menu entry equal to Transaksi by its position; performItemClick takes a null
        // view here.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).equals("Transaksi")) {
                menu.performItemClick(null, i, 0);
            }
        }
        // The intent the dashboard started is passed to Server.buka to open the list screen.
        ListTransaksiActivity list = Server.buka(server, ListTransaksiActivity.class, dibuka(dashboard, ListTransaksiActivity.class));
        // Three transactions, newest first: INV#1001 on top, INV#240501001 last.
        RecyclerView rv = baris(list, R.id.rv_transaksi, 3);
        assertEquals("INV#1001", teks(rv.getChildAt(0), R.id.txt_nomor_transaksi));
        assertEquals("Menunggu Pembayaran", teks(rv.getChildAt(0), R.id.txt_status_transaksi));
        assertEquals("Rp285.000", teks(rv.getChildAt(0), R.id.txt_total_transaksi));
        assertEquals("INV#240501001", teks(rv.getChildAt(2), R.id.txt_nomor_transaksi));
        // Tapping the middle row opens the detail screen with that row's payment number.
        rv.getChildAt(1).performClick();
        assertEquals("240502002", dibuka(list, DetailTransaksi.class).getStringExtra("nomor_pembayaran"));
    }
}
