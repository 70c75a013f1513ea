/*
 * Drives the app's web-view screens against a local ShopServer whose JSON data each test edits.
 * Loaded pages are read back through Robolectric's WebView shadow. Link handling is exercised by
 * calling the installed WebViewClient's shouldOverrideUrlLoading directly, and camera and file
 * input go through the WebChromeClient. Before every test the server is started, a user is logged
 * in and the shop site is set, so links under SITUS count as the shop's own; the server is stopped
 * after each test.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.gartevel.DASHBOARD.Dashboard_New;
import co.gartevel.FRAGMENT_UTAMA.HomeFragmentNew;
import co.gartevel.KONFIRMASI.KonfirmasiPembayaran;
import co.gartevel.KONFIRMASI.KostumTransaksiDibuat;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

/**
 * Web pages: the rules/privacy/terms page, the transaction page with its account change, MyWebClient's
 * routing, and a custom page's shortcode links, camera requests and file input.
 */
@RunWith(RobolectricTestRunner.class)
public class HalamanTest {
    /**
     * Must match the custom domain that situs() stores, since routing and the camera grant depend
     * on a URL being under it.
     */
    static final String SITUS = "https://toko.gartevel.example/";
    private ShopServer server;

    /** The shop's own website (mode 5, custom domain), whose links MyWebClient routes. */
    static void situs() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putInt("website", 5).putString("kostum_url", "toko.gartevel.example").commit();
    }

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
        Server.login();
        situs();
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    /**
     * Before any loadDataWithBaseURL the shadow reports null; returning "" lets polled contains
     * checks simply fail instead of throwing.
     */
    private static String isi(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void rulesAndTermsPages() throws Exception {
        // With no intent the page fetches the rules text from the server and loads it as HTML
        // data.
        PeraturanActivity aturan = Robolectric.buildActivity(PeraturanActivity.class).setup().get();
        WebView web = aturan.findViewById(R.id.webview_peraturan);
        assertTrue(Tunggu.sampai(() -> isi(web).contains("Peraturan Toko")));

        // A VIEW intent whose URL asks for tipe=kebijakan loads the page address directly instead,
        // under the terms title.
        PeraturanActivity kebijakan = Robolectric.buildActivity(PeraturanActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(SITUS + "peraturan?tipe=kebijakan"))).setup().get();
        assertEquals(SITUS + "page/mobile-kebijakan-layanan.php",
                shadowOf((WebView) kebijakan.findViewById(R.id.webview_peraturan)).getLastLoadedUrl());
        assertEquals("Terms of use", kebijakan.getSupportActionBar().getTitle().toString());

        // An empty rules entry on the server is shown as the fallback text.
        server.data.put("peraturan", "");
        PeraturanActivity kosong = Robolectric.buildActivity(PeraturanActivity.class).setup().get();
        WebView webKosong = kosong.findViewById(R.id.webview_peraturan);
        assertTrue(Tunggu.sampai(() -> isi(webKosong).equals("Belum ada data")));
    }

    /**
     * Opens the transaction page for payment 1001; tipe_halaman chooses which content is rendered
     * and dari tells the page where it was opened from.
     */
    private static KostumTransaksiDibuat transaksi(String tipe, String dari) {
        Bundle data = new Bundle();
        data.putString("tipe_halaman", tipe);
        data.putString("nomor_pembayaran", "1001");
        return Robolectric.buildActivity(KostumTransaksiDibuat.class,
                new Intent().putExtra("data", data).putExtra("dari", dari)).setup().get();
    }

    @Test
    public void transactionPageShowsTheAccountAndChangesIt() throws Exception {
        // The account page is filled in with the shop's account and the order total.
        KostumTransaksiDibuat halaman = transaksi("data_html_rek", null);
        WebView web = halaman.findViewById(R.id.page_webview);
        assertTrue(Tunggu.sampai(() -> isi(web).contains("BCA 1234567890 a.n. PT Gartevel Niaga")));
        assertTrue(isi(web).contains("Rp285.000"));

        WebViewClient klien = shadowOf(web).getWebViewClient();
        // Returning true means the client handled the link itself; it opens a dialog listing four
        // accounts, and picking index 1 re-renders the page with the QRIS account and its image
        // address.
        assertTrue(klien.shouldOverrideUrlLoading(web, SITUS + "ganti-rekening"));
        AlertDialog pilih = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, pilih.getListView().getCount());
        shadowOf(pilih.getListView()).performItemClick(1);
        assertTrue(isi(web).contains("Transfer (qris) ke QRIS https://toko.gartevel.example/qris/gartevel.png"));

        // the balance page of a new order: from the stored template at once, and the shop is told
        KostumTransaksiDibuat saldo = transaksi("data_html_saldo", "konfirmasi");
        assertTrue(isi(saldo.findViewById(R.id.page_webview)).contains("Transaksi #1001 berhasil dibuat"));
        // The third transaction stored under user key "1" must be payment 1001; its notif_terkirim
        // flag turning to 1 shows the shop was told.
        JSONObject trx = server.data.getJSONObject("transaksi").getJSONArray("1").getJSONObject(2);
        assertEquals("1001", trx.getString("nomor_pembayaran"));
        assertTrue(Tunggu.sampai(() -> trx.optInt("notif_terkirim") == 1));
    }

    @Test
    public void webLinksOpenTheirScreens() throws Exception {
        // a full-height html home page: its web view has the contact/scan bridge
        JSONObject html = new JSONObject().put("tipe", "html").put("nama_tampilan", "Beranda")
                .put("data_setting", new JSONObject().put("tipe_tinggi", "match")).put("html", "<p>Halo</p>");
        // Replaces the home widgets with this single HTML widget, so the only web view on the home
        // tab is the full-height one.
        server.data.getJSONObject("tampilan_home").put("widget", new JSONArray().put(html));
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        HomeFragmentNew home = BerandaTest.beranda(dashboard);
        WebView web = home.getView().findViewById(R.id.web_html_match);
        WebViewClient klien = shadowOf(web).getWebViewClient();
        BerandaTest.kosongkan(dashboard);

        // Each helper call checks that the link is intercepted and takes the screen it started;
        // product and category links carry the id as the number after the last hyphen, and search
        // and payment links pass their query value.
        Intent produk = buka(dashboard, klien, web, SITUS + "produk/kaos-polos-hitam-1");
        assertEquals("1", produk.getStringExtra("id_barang"));
        Intent kategori = buka(dashboard, klien, web, SITUS + "kategori/sepatu-sandal-2");
        assertEquals(KategoriActivity.class.getName(), kategori.getComponent().getClassName());
        assertEquals("2", kategori.getStringExtra("id_kategori"));
        Intent cari = buka(dashboard, klien, web, SITUS + "search?q=kaos");
        assertEquals(CariActivity.class.getName(), cari.getComponent().getClassName());
        assertEquals("kaos", cari.getStringExtra("query"));
        Intent bayar = buka(dashboard, klien, web, SITUS + "konfirmasi_pembayaran?nomor_pembayaran=1001");
        assertEquals(KonfirmasiPembayaran.class.getName(), bayar.getComponent().getClassName());
        assertEquals("1001", bayar.getStringExtra("nomor_pembayaran"));
        Intent informasi = buka(dashboard, klien, web, SITUS + "pages?informasi");
        assertEquals(PeraturanActivity.class.getName(), informasi.getComponent().getClassName());
        // A non-web scheme is handed to the system as a VIEW intent with the same URI.
        Intent wa = buka(dashboard, klien, web, "whatsapp://send?text=halo");
        assertEquals(Intent.ACTION_VIEW, wa.getAction());
        assertEquals("whatsapp://send?text=halo", wa.getDataString());

        // The scan link adds a fragment tagged "scan" after a delay, so the test waits for it.
        assertTrue(klien.shouldOverrideUrlLoading(web, SITUS + "scan_qr"));
        assertTrue(Tunggu.sampai(() -> dashboard.getSupportFragmentManager().findFragmentByTag("scan") != null));

        // The copy link puts the teks value on the clipboard and toasts it followed by "dicopy".
        assertTrue(klien.shouldOverrideUrlLoading(web, SITUS + "copy?teks=INV1001"));
        ClipboardManager papan = (ClipboardManager) dashboard.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INV1001", papan.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("INV1001 dicopy", ShadowToast.getTextOfLatestToast());

        // Changing user 1's balance on the server and following refresh_saldo makes the app fetch
        // it again, after which GueUtils reports the new total as a string.
        server.data.getJSONObject("saldo").getJSONObject("1").put("total", 90000);
        assertTrue(klien.shouldOverrideUrlLoading(web, SITUS + "refresh_saldo"));
        assertTrue(Tunggu.sampai(() -> GueUtils.getTotalSaldo(dashboard).equals("90000")));
    }

    /**
     * Opens the custom page with id 7.
     */
    private static KostumPage kostum() {
        return Robolectric.buildActivity(KostumPage.class, new Intent().putExtra("id_page", "7")).setup().get();
    }

    @Test
    public void shortcodePageKeepsEscapedTextAndFailureIsShown() throws Exception {
        // The escaped angle brackets must reach the web view still escaped, so the code stays
        // visible text rather than becoming a tag.
        server.data.put("peraturan", "<p>Kode promo: &lt;HEMAT10&gt;</p>");
        KostumPage halaman = kostum();
        WebView web = halaman.findViewById(R.id.page_webview);
        WebViewClient klien = shadowOf(web).getWebViewClient();
        // A link carrying bukaolshop_shortcode=true is intercepted and its content loaded into the
        // web view as data; the server's base address makes it a live page.
        assertTrue(klien.shouldOverrideUrlLoading(web, server.alamat() + "page/peraturan.php?bukaolshop_shortcode=true"));
        assertTrue(Tunggu.sampai(() -> isi(web).contains("HEMAT10")));
        // The page content is the failure message, to show what did arrive.
        assertTrue(isi(web), isi(web).contains("Kode promo: &lt;HEMAT10&gt;"));

        // nothing answers on the port: the page says so
        assertTrue(klien.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/page?bukaolshop_shortcode=true"));
        assertTrue(Tunggu.sampai(() -> ShadowToast.showedToast("Halaman gagal dimuat")));
    }

    /**
     * Fake request asking for video capture only; grant and deny each record one line naming the
     * origin, so the test checks both the decision and its order.
     */
    private static PermissionRequest minta(String asal, List<String> jawab) {
        return new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(asal);
            }

            @Override
            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                jawab.add("izin " + asal);
            }

            @Override
            public void deny() {
                jawab.add("tolak " + asal);
            }
        };
    }

    @Test
    public void pageCameraAndRecordedVideo() throws Exception {
        // Camera permission is already granted to the app, so the page's answer depends only on
        // the origin.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        KostumPage halaman = kostum();
        WebView web = halaman.findViewById(R.id.page_webview);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        // the shop's own page may use the camera, a page of another site may not
        List<String> jawab = new ArrayList<>();
        chrome.onPermissionRequest(minta(SITUS, jawab));
        chrome.onPermissionRequest(minta("https://video.example/", jawab));
        assertEquals(List.of("izin " + SITUS, "tolak https://video.example/"), jawab);

        // a camera app for photos and videos; the input accepts a video, the customer records one
        for (String aksi : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            // For each capture action a camera app is registered, so the chooser can offer photo
            // and video capture.
            ResolveInfo kamera = new ResolveInfo();
            kamera.activityInfo = new ActivityInfo();
            kamera.activityInfo.packageName = "com.kamera";
            kamera.activityInfo.name = "com.kamera.Rekam";
            shadowOf(halaman.getPackageManager()).addResolveInfoForIntent(new Intent(aksi), kamera);
        }
        List<Uri[]> berkas = new ArrayList<>();
        // True means the chrome client took the request; createIntent returns null, so the chooser
        // intent has to be built by the app.
        assertTrue(chrome.onShowFileChooser(web, berkas::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"video/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
        Intent pilih = shadowOf(halaman).getNextStartedActivityForResult().intent;
        // The test expects the chooser's initial intent at index 1 to be the video capture, whose
        // output URI names the file the recording goes to.
        Intent rekam = (Intent) pilih.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[1];
        File video = new File(((Uri) rekam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The result carries no data intent, so the callback can only get the video from that
        // output file.
        shadowOf(halaman).receiveResult(pilih, Activity.RESULT_OK, null);
        // Exactly one Uri array reaches the page, and its first entry points at the recorded file.
        assertEquals(1, berkas.size());
        assertEquals(video.getPath(), berkas.get(0)[0].getPath());
    }

    /**
     * Fails with the URL as message when the link is not intercepted or starts nothing.
     */
    private static Intent buka(Dashboard_New dashboard, WebViewClient klien, WebView web, String url) {
        assertTrue(klien.shouldOverrideUrlLoading(web, url));
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertNotNull(url, intent);
        return intent;
    }
}
