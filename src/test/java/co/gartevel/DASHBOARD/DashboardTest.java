/*
 * Tests of Dashboard_New against a ShopServer started per test: header and layout from branding,
 * bottom menu and tabs, balance, badges, popups, onboarding, shop closed and maintenance states,
 * account and settings screens, and push routing. Tests change the server's JSON ("setting",
 * "branding", "toko" and others) or the saved "settings" preferences before opening, then open
 * with buka, or with bukaSiap when the settings and popup replies must already be processed.
 * Screens are read back through dibuka, which takes started intents in order. setUp turns off the
 * app-store check and gives Picasso a downloader that refuses every network load.
 */
package co.gartevel.DASHBOARD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.onesignal.OneSignal;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.gartevel.AKUN.AlamatSaya;
import co.gartevel.AKUN.CHAT.SemuaChatActivity;
import co.gartevel.AKUN.DialogSettingPin;
import co.gartevel.AUTH.LoginActivity;
import co.gartevel.BrandUtls;
import co.gartevel.DialogKonfirmasiTopup;
import co.gartevel.DialogPIN;
import co.gartevel.DialogTopup;
import co.gartevel.FRAGMENT_UTAMA.KostumFragment;
import co.gartevel.FRAGMENT_UTAMA.SALDO.SaldoHistoryActivity;
import co.gartevel.GueUtils;
import co.gartevel.KONFIRMASI.KeranjangBelanja;
import co.gartevel.KategoriActivity;
import co.gartevel.KostumPage;
import co.gartevel.ModerasiActivity;
import co.gartevel.NOTIFIKASI.NotifikasiActivity;
import co.gartevel.OnboardActivity;
import co.gartevel.PRODUK.KostumDetailProduk;
import co.gartevel.PeraturanActivity;
import co.gartevel.R;
import co.gartevel.Server;
import co.gartevel.SettingsActivity;
import co.gartevel.Tunggu;
import id.CircleIndicator.PinType;
import id.costum.kostumViewPager;
import id.webview.MyWebClient;
import ru.nikartm.support.ImageBadgeView;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Bottom-menu JSON; %d is the destination code of the middle "Promo" item, which has action
     * true and the value "7". The tests fill it with 4 or 12.
     */
    private static final String MENU = "{\"list_menu\":[{\"judul\":\"Beranda\",\"icon\":\"home\",\"tujuan\":1},"
            + "{\"judul\":\"Promo\",\"icon\":\"jelajah\",\"tujuan\":%d,\"nilai\":\"7\",\"action\":true,\"warna_aktif\":\"#FF0000\"},"
            + "{\"judul\":\"Saya\",\"icon\":\"akun\",\"tujuan\":3}]}";
    /**
     * The shop website; the assertions expect page and link URLs to start with it, as given by
     * get_setting.
     */
    private static final String SITUS = "https://toko.gartevel.example/";
    private ShopServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
        app = RuntimeEnvironment.getApplication();
        // tidak memeriksa toko aplikasi (play.google.com); gambar hanya dari berkas lokal
        app.getSharedPreferences("settings", 0).edit().putInt("store_install", 0).commit();
        try {
            // Every network image load fails with IOException; file URIs are loaded by Picasso's
            // own file handler, which is how onboarding images load in this test.
            Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new Downloader() {
                @Override
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    throw new IOException("tanpa jaringan: " + uri);
                }

                @Override
                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException sudahAda) {
            // Picasso test sebelumnya
        }
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    /**
     * The server's "setting" object itself, so puts change what get_setting returns.
     */
    private JSONObject setting() throws Exception {
        return server.data.getJSONObject("setting");
    }

    /**
     * Replaces data_json in every branding entry of that type; if no entry matches, nothing
     * changes.
     */
    private void branding(String tipe, JSONObject data) throws Exception {
        JSONArray brand = server.data.getJSONArray("branding");
        for (int i = 0; i < brand.length(); i++) {
            if (brand.getJSONObject(i).getString("tipe_branding").equals(tipe)) {
                brand.getJSONObject(i).put("data_json", data);
            }
        }
    }

    private Dashboard_New buka() {
        return Server.buka(server, Dashboard_New.class, null);
    }

    // dashboard setelah get_setting dan get_pop_branding diproses; cache popup dikosongkan dulu agar
    // yang ditunggu balasan dashboard ini, bukan cache dari dashboard sebelumnya
    private Dashboard_New bukaSiap() {
        GueUtils.setPopUpCache(app, "none");
        Dashboard_New a = buka();
        assertTrue(Tunggu.sampai(() -> !GueUtils.getPopUpCache(a).equals("none") && !GueUtils.getVersiTampilan(a).equals("none")));
        return a;
    }

    /**
     * String.valueOf turns a missing title into "null" rather than throwing.
     */
    private List<String> judulMenu(Dashboard_New a) {
        Menu menu = ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).getMenu();
        List<String> judul = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            judul.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return judul;
    }

    /**
     * Takes started intents in order and drops the ones that do not match, so asking for a screen
     * that was skipped over returns null.
     */
    private Intent dibuka(Dashboard_New a, Class<?> layar) {
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(layar.getName())) {
                return i;
            }
        }
        return null;
    }

    // gambar onboarding diunduh dulu; Picasso memakai antrian bertunda, jadi jam Robolectric ikut dimajukan
    private Intent tungguLayar(Dashboard_New a, Class<?> layar, long ms) {
        Intent[] intent = new Intent[1];
        // Tunggu.selama is given the time limit; intent[0] stays null if the screen never starts
        // within it.
        Tunggu.selama(ms, () -> {
            // Each check moves the clock 250 ms, so delayed Picasso work and posted starts can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return (intent[0] = dibuka(a, layar)) != null;
        });
        return intent[0];
    }

    /**
     * The number shown on an ImageBadgeView header icon.
     */
    private int badge(Dashboard_New a, int id) {
        return ((ImageBadgeView) a.findViewById(id)).getBadgeValue();
    }

    private String pesan(Dialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void layoutTypeFromBrandingChoosesTheHeader() throws Exception {
        // Layout type 0 hides the main app bar.
        BrandUtls.setTipeTampilanUtama(app, 0, true);
        assertEquals(View.GONE, buka().findViewById(R.id.main_app_bar).getVisibility());

        // tampilan v2: kartu saldo di header, header terbuka hanya di home
        Server.login();
        // Type 1, with tipe_kerangka 1 in branding, builds tampilanV2.
        BrandUtls.setTipeTampilanUtama(app, 1, false);
        branding("layout_utama", new JSONObject("{\"tipe_kerangka\":1}"));
        Dashboard_New a = bukaSiap();
        // tampilanV2 is created only for this layout.
        assertNotNull(a.tampilanV2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.v2_card_saldo).getVisibility());
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(1);
        // Selecting the second tab hides the v2 header.
        assertEquals(View.GONE, a.findViewById(R.id.v2_header).getVisibility());
    }

    @Test
    public void menuFromDefaultMenuThenFromBranding() throws Exception {
        branding("navigasi_bawah", new JSONObject(String.format(MENU, 4)));
        Dashboard_New a = bukaSiap();
        // The default titles show first, before the branding menu is applied.
        assertEquals(Arrays.asList("Home", "Jelajah", "Akun"), judulMenu(a));

        // After three seconds of clock the branding menu replaces the defaults; the action item
        // has an empty title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("Beranda", "", "Saya"), judulMenu(a));
        AdapterDashboard adapter = (AdapterDashboard) ((kostumViewPager) a.findViewById(R.id.viewpager)).getAdapter();
        // The custom page on tab 1 takes its id from the item's "nilai".
        assertEquals("7", ((KostumFragment) adapter.getItem(1)).getId_page());
        // halaman kostum dan link toko di dalamnya memakai website toko dari get_setting
        WebView web = adapter.getItem(1).getView().findViewById(R.id.page_webview);
        assertEquals(SITUS + "digital/7", shadowOf(web).getLastLoadedUrl());
        // A shop product link is taken over by the page: returning true means the WebView does not
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SITUS + "produk/kaos-polos-hitam-1"));
        // The product id 1 comes from the link "kaos-polos-hitam-1".
        assertEquals("1", dibuka(a, KostumDetailProduk.class).getStringExtra("id_barang"));
        // A branding item keeps an icon.
        assertNotNull(((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).getMenu().getItem(0).getIcon());
        // menu tersimpan dipakai saat dibuka lagi
        assertEquals(Arrays.asList("Beranda", "", "Saya"), judulMenu(buka()));
    }

    @Test
    public void headerButtonsOpenTheirScreensAfterTheAccountCheck() {
        // Logged in, so each header button opens its screen directly.
        Server.login();
        Dashboard_New a = bukaSiap();
        a.findViewById(R.id.cart).performClick();
        assertNotNull(dibuka(a, KeranjangBelanja.class));
        a.findViewById(R.id.chat_dashboard).performClick();
        assertNotNull(dibuka(a, SemuaChatActivity.class));
        a.findViewById(R.id.notif_dashboard).performClick();
        assertNotNull(dibuka(a, NotifikasiActivity.class));

        // paket gratis: tombol info membuka dialog pembuat aplikasi
        a.findViewById(R.id.info_dashboard).performClick();
        // btn_olshop in the info dialog opens a web page by URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_olshop).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse("https://shopbuilder.example"), web.getData());

        // Without the saved "token" the account check fails and the cart button leads to login.
        app.getSharedPreferences("settings", 0).edit().remove("token").commit();
        a.findViewById(R.id.cart).performClick();
        assertNotNull(dibuka(a, LoginActivity.class));
    }

    @Test
    public void balanceAndTopUpButtonWhenLoggedIn() throws Exception {
        Server.login();
        // The server balance for account "1" is set before opening.
        server.data.getJSONObject("saldo").getJSONObject("1").put("total", 180000);
        Dashboard_New a = bukaSiap();
        // The balance appears with a "Saldo" line and dot thousands separators: 180000 becomes
        // "Rp180.000".
        assertEquals("Saldo\nRp180.000", ((TextView) a.findViewById(R.id.saldo_info)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linier_saldo).getVisibility());

        a.findViewById(R.id.btn_topup).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        // The top-up dialog is shown under the tag "example_dialog".
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("example_dialog") instanceof DialogTopup);

        // topup yang menunggu konfirmasi membuka dialog konfirmasi
        app.getSharedPreferences("settings", 0).edit().putBoolean("topup_hold", true).commit();
        // With topup_hold saved, the same button opens the confirmation dialog instead.
        a.findViewById(R.id.btn_topup).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        boolean konfirmasi = false;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            konfirmasi |= f instanceof DialogKonfirmasiTopup;
        }
        assertTrue(konfirmasi);

        // saldo tersimpan tampil sebelum balasan server; belum login: tersembunyi
        server.berhenti();
        // With the server stopped, the balance saved by the earlier opening is shown, without the
        // "Saldo" line.
        assertEquals("Rp180.000", ((TextView) buka().findViewById(R.id.saldo_info)).getText().toString());
        // Without "id_user" the balance row is hidden.
        app.getSharedPreferences("settings", 0).edit().remove("id_user").commit();
        assertEquals(View.GONE, buka().findViewById(R.id.linier_saldo).getVisibility());
    }

    @Test
    public void loginGateWhenTheShopRequiresLogin() throws Exception {
        // The saved balance of "5000" is there to show that the login gate clears it.
        setting().put("wajib_login", true);
        app.getSharedPreferences("settings", 0).edit().putString("total_saldo", "5000").commit();
        Dashboard_New a = buka();
        assertTrue(Tunggu.sampai(a::isFinishing));
        assertNotNull(dibuka(a, LoginActivity.class));
        // The gate resets the saved balance to "0".
        assertEquals("0", GueUtils.getTotalSaldo(a));

        // sudah tersimpan wajib login: langsung ke login
        Dashboard_New b = buka();
        // No wait here: the saved wajib_login flag makes this opening finish at once, before any
        // server reply.
        assertTrue(b.isFinishing());
        assertNotNull(dibuka(b, LoginActivity.class));
    }

    @Test
    public void shopClosedShowsBannerAndMessage() throws Exception {
        // "2" marks the shop as closed.
        setting().put("toko_buka", "2");
        Dashboard_New a = bukaSiap();
        TextView tutup = a.findViewById(R.id.tutup);
        assertEquals(View.VISIBLE, tutup.getVisibility());
        assertEquals("Maaf, toko Gartevel saat ini sedang tutup.", tutup.getText().toString());
        // The dialog message is the server's pesan_libur.
        assertEquals(setting().getString("pesan_libur"), pesan(ShadowDialog.getLatestDialog()));

        // tersimpan: banner langsung tampil saat dibuka lagi
        assertEquals(View.VISIBLE, buka().findViewById(R.id.tutup).getVisibility());
    }

    @Test
    public void openingHoursOfTodayDecideWhetherTheShopIsClosed() throws Exception {
        // An empty pesan_libur means no dialog when the schedule closes the shop.
        setting().put("pesan_libur", "");
        JSONObject jadwal = new JSONObject();
        // An empty jadwal_buka has no entry for today, so the shop counts as closed.
        server.data.put("jadwal_buka", jadwal);
        // hari ini tidak ada jadwal: tutup, tanpa dialog karena pesan kosong
        assertEquals(View.VISIBLE, bukaSiap().findViewById(R.id.tutup).getVisibility());
        // No dialog is shown, because pesan_libur is empty.
        assertNull(ShadowDialog.getLatestDialog());

        for (String hari : new String[]{"senin", "selasa", "rabu", "kamis", "jumat", "sabtu", "minggu"}) {
            // "o":"all" on every day keeps the shop open all day.
            jadwal.put(hari, new JSONObject("{\"o\":\"all\"}"));
        }
        assertEquals(View.GONE, bukaSiap().findViewById(R.id.tutup).getVisibility());
        // The saved closed flag is cleared as well.
        assertFalse(GueUtils.getLibur(app));

        // di luar jam buka (buka dan tutup pada menit yang sama dihitung tutup)
        for (String hari : new String[]{"senin", "selasa", "rabu", "kamis", "jumat", "sabtu", "minggu"}) {
            jadwal.put(hari, new JSONObject("{\"o\":\"00:00\",\"c\":\"00:01\"}"));
        }
        assertEquals(View.VISIBLE, bukaSiap().findViewById(R.id.tutup).getVisibility());
    }

    @Test
    public void maintenanceStopOpensModerasi() throws Exception {
        // stop "1" with stop_id "all" stops the app for everyone.
        setting().put("stop", "1").put("stop_id", "all");
        Dashboard_New a = buka();
        assertTrue(Tunggu.sampai(a::isFinishing));
        Intent moderasi = dibuka(a, ModerasiActivity.class);
        // ModerasiActivity gets tipe 3 and replaces the back stack.
        assertEquals(3, moderasi.getIntExtra("tipe", 0));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, moderasi.getFlags());

        // berhenti untuk semua kecuali akun stop_id
        Server.login();
        // Logged in as account "1", which stop_id now names, the dashboard stays open.
        setting().put("stop_id", "1");
        assertFalse(bukaSiap().isFinishing());
    }

    @Test
    public void badgesShowTheCountsOfGetNotif() throws Exception {
        Server.login();
        // Two cart items for account "1" give a cart badge of 2.
        server.data.put("keranjang", new JSONObject("{\"1\":[{\"id_barang\":\"1\"},{\"id_barang\":\"2\"}]}"));
        Dashboard_New a = bukaSiap();
        // Chat and notification counts of 1 come from the seeded server data.
        assertTrue(Tunggu.sampai(() -> badge(a, R.id.cart) == 2));
        assertEquals(1, badge(a, R.id.chat_dashboard));
        assertEquals(1, badge(a, R.id.notif_dashboard));
    }

    @Test
    public void defaultBadgesStayWhenOnlyTheCartIconIsCustomised() throws Exception {
        Server.login();
        server.data.getJSONObject("toko").put("paket", "pro");
        app.getSharedPreferences("settings", 0).edit().putString("status_premium", "pro").commit();
        // Only the cart icon (img_13) is customised.
        JSONObject teks = new JSONObject("{\"img_13\":{\"url\":\"https://toko.gartevel.example/icon/keranjang.png\",\"tujuan\":5,\"id\":\"\"}}");
        BrandUtls.setTeksnIcon(app, teks);
        branding("teks_icon", teks);
        Dashboard_New a = bukaSiap();
        // The chat and notification badges still show their counts.
        assertTrue(Tunggu.sampai(() -> badge(a, R.id.chat_dashboard) == 1));
        assertEquals(1, badge(a, R.id.notif_dashboard));
    }

    @Test
    public void pinTurnedOnElsewhereLocksTheDashboard() throws Exception {
        Server.login();
        // The lock is on, but the saved PIN status is off.
        app.getSharedPreferences("settings", 0).edit().putBoolean("fingerprint_lock", true).putBoolean("pin_status", false).commit();
        // The server has a PIN for account "1", which turns the lock on.
        server.data.put("pin", new JSONObject().put("1", "hash"));
        Dashboard_New a = bukaSiap();
        a.getSupportFragmentManager().executePendingTransactions();
        // The PIN dialog is tagged "pin" and opens in UNLOCK mode.
        assertEquals(PinType.UNLOCK, ((DialogPIN) a.getSupportFragmentManager().findFragmentByTag("pin")).getPinType());
    }

    @Test
    public void updateToastOnlyWhenTheUpdateIsAccepted() {
        Dashboard_New a = buka();
        // Only RESULT_OK for request code 5 shows the toast.
        a.onActivityResult(5, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        a.onActivityResult(5, Activity.RESULT_OK, null);
        assertEquals("Update dimulai...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupsAreQueuedForTheirTabOnPaidPlans() throws Exception {
        // Popups appear only on a paid plan.
        server.data.getJSONObject("toko").put("paket", "pro");
        server.data.put("popup", new JSONArray("["
                + "{\"id_popup\":\"1\",\"url_gambar_popup\":\"https://toko.gartevel.example/p1.jpg\",\"data_popup\":{\"home\":true,\"tombol\":{\"teks\":\"Lihat kategori\",\"tujuan\":7,\"id\":\"3\"}}},"
                + "{\"id_popup\":\"2\",\"url_gambar_popup\":\"https://toko.gartevel.example/p2.jpg\",\"data_popup\":{\"jelajah\":true}},"
                + "{\"id_popup\":\"3\",\"url_gambar_popup\":\"https://toko.gartevel.example/p3.jpg\",\"data_popup\":{\"home\":true,\"tanggal_selesai\":\"2020-01-01\"}}]"));
        Dashboard_New a = bukaSiap();
        // The first home popup is shown on opening.
        AlertDialog home = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(home.isShowing());
        home.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button click is delivered through the main looper, so it is idled before reading the
        // start; tujuan 7 with id "3" opens category 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", dibuka(a, KategoriActivity.class).getStringExtra("id_kategori"));

        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        // Switching to tab 1 shows the popup marked "jelajah".
        nav.setSelectedItemId(1);
        Dialog jelajah = ShadowDialog.getLatestDialog();
        assertTrue(jelajah != home && jelajah.isShowing());
        // popup yang sudah lewat tanggalnya tidak pernah tampil
        nav.setSelectedItemId(0);
        // Back on home, no new dialog appears: the popup with tanggal_selesai in the past is never
        // shown, and the first home popup is not shown again.
        assertSame(jelajah, ShadowDialog.getLatestDialog());

        // paket gratis: tidak ada popup
        server.data.getJSONObject("toko").put("paket", "free");
        bukaSiap();
        // On the free plan no popup is added.
        assertSame(jelajah, ShadowDialog.getLatestDialog());
    }

    @Test
    public void onboardingStartsOnceFromBranding() throws Exception {
        List<String> gambar = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two small PNG files in the cache directory, so the onboarding images load from disk
            // without the network.
            File berkas = new File(app.getCacheDir(), "onboard" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(berkas)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            gambar.add(Uri.fromFile(berkas).toString());
        }
        branding("onboard", new JSONObject().put("aktif", true).put("data_onboard", new JSONArray(gambar))
                .put("skip", false).put("text", "Ayo belanja"));
        Dashboard_New a = bukaSiap();
        // Up to ten seconds of clock for the images to load before OnboardActivity starts.
        ArrayList<String> path = tungguLayar(a, OnboardActivity.class, 10000).getStringArrayListExtra("path_url");
        assertEquals(gambar, path.subList(0, 2));
        // After the image paths, path_url carries skip and text as one JSON string.
        assertEquals("{\"skip\":false,\"text\":\"Ayo belanja\"}", path.get(2));

        // sudah pernah onboarding: tidak dibuka lagi
        BrandUtls.setOnboardLoaded(app, true);
        // The popup version is reset before the second opening.
        GueUtils.setVersiPopup(app, "none");
        // With onboarding marked as loaded, it does not open again.
        assertNull(tungguLayar(bukaSiap(), OnboardActivity.class, 1000));
    }

    @Test
    public void tabSwitchingAndTheActionButton() {
        // The menu is saved directly, so buka shows it without waiting for the server.
        BrandUtls.setNavigasiBawah(app, String.format(MENU, 4));
        Dashboard_New a = buka();
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        kostumViewPager pager = a.findViewById(R.id.viewpager);
        View fab = a.findViewById(R.id.action_button_navigasi);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // The action item's place in the bar is disabled; the floating button handles it instead.
        assertFalse(nav.getMenu().getItem(1).isEnabled());

        // With destination 4 the floating button switches the pager to page 1, marks itself
        // activated and hides the search box.
        fab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(fab.isActivated());
        assertEquals(View.GONE, a.findViewById(R.id.cari).getVisibility());

        // Choosing another tab turns the activated state off.
        nav.setSelectedItemId(2);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(fab.isActivated());
        assertTrue(nav.getMenu().getItem(2).isChecked());
        nav.setSelectedItemId(0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cari).getVisibility());

        // halaman kostum tujuan 12: tombol action membukanya di layar baru
        BrandUtls.setNavigasiBawah(app, String.format(MENU, 12));
        Dashboard_New b = buka();
        // With destination 12 the button opens KostumPage with id "7" instead of changing the tab.
        b.findViewById(R.id.action_button_navigasi).performClick();
        assertEquals("7", dibuka(b, KostumPage.class).getStringExtra("id_page"));
        // The pager stays on the first page.
        assertEquals(0, ((kostumViewPager) b.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void exploreTabListsCategoriesFromItsCache() {
        // A saved versi_tampilan and jelajah_cache give the explore tab its categories from the
        // cache.
        app.getSharedPreferences("settings", 0).edit().putString("versi_tampilan", "1").putString("jelajah_cache",
                "{\"widget\":{\"status\":\"ok\",\"data\":[{\"tipe\":\"kategori\",\"data\":[{\"id_kategori\":\"3\",\"nama_kategori\":\"Kaos\"}]}]}}").commit();
        Dashboard_New a = bukaSiap();
        ListView list = a.findViewById(R.id.list_jelajah);
        // The list shows category names; a click opens that category's id.
        assertEquals("Kaos", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals("3", dibuka(a, KategoriActivity.class).getStringExtra("id_kategori"));
    }

    @Test
    public void accountTabMenuReachesTheAccountScreens() throws Exception {
        ListView list = buka().findViewById(R.id.list_menu_akun);
        // Logged out, the account menu starts with "Masuk".
        assertEquals("Masuk", list.getAdapter().getItem(0));

        Server.login();
        // status_verified 3 shows txt_verifikasi.
        setting().put("status_verified", 3);
        Dashboard_New a = bukaSiap();
        list = a.findViewById(R.id.list_menu_akun);
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_verifikasi).getVisibility());
        List<String> menu = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            menu.add((String) list.getAdapter().getItem(i));
        }
        // Items are found by title, so the test does not depend on their order.
        list.performItemClick(null, menu.indexOf("Alamat Saya"), 0);
        assertNotNull(dibuka(a, AlamatSaya.class));
        list.performItemClick(null, menu.indexOf("Riwayat Saldo"), 0);
        assertNotNull(dibuka(a, SaldoHistoryActivity.class));
    }

    @Test
    public void settingsScreenFromTheAccountTab() throws Exception {
        Server.login();
        server.data.getJSONObject("aplikasi").put("versi_aktif", 2).put("catatan_rilis", "Perbaikan keranjang");
        Dashboard_New a = buka();
        // menu disusun ulang begitu setting get_setting tersimpan
        assertTrue(Tunggu.sampai(() -> app.getSharedPreferences("settings", 0).contains("status_saldo")));
        ListView list = a.findViewById(R.id.list_menu_akun);
        List<String> menu = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            menu.add((String) list.getAdapter().getItem(i));
        }
        // The menu is rebuilt once status_saldo is saved, and then includes the balance history.
        assertTrue(menu.contains("Riwayat Saldo"));
        list.performItemClick(null, menu.indexOf("Pengaturan"), 0);
        // The settings screen is built from the intent the dashboard started.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, dibuka(a, SettingsActivity.class)).setup().get();
        // The settings list is the first child of the content view.
        ListView pengaturan = (ListView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);

        // Item 0 opens the PIN dialog tagged "setting_pin".
        shadowOf(pengaturan).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.getSupportFragmentManager().findFragmentByTag("setting_pin") instanceof DialogSettingPin);
        // kebijakan privasi, syarat dan ketentuan: halaman website toko
        String[] halaman = {"mobile-privacy-policy.php", "mobile-kebijakan-layanan.php"};
        for (int i = 0; i < 2; i++) {
            // Items 1 and 2 open PeraturanActivity on the shop site's privacy and terms pages.
            shadowOf(pengaturan).performItemClick(i + 1);
            PeraturanActivity p = Robolectric.buildActivity(PeraturanActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
            assertEquals(SITUS + "page/" + halaman[i], shadowOf((WebView) p.findViewById(R.id.webview_peraturan)).getLastLoadedUrl());
        }

        // cek update: versi baru, unduh dari website toko (halaman toko aplikasi tidak bisa dihubungi)
        shadowOf(pengaturan).performItemClick(3);
        // Item 3 checks for updates: versi_aktif 2 brings the update dialog, and the store probe
        // shows the internet toast.
        assertTrue(Tunggu.sampai(() -> ShadowDialog.getLatestDialog().findViewById(R.id.download_update) != null
                && ShadowToast.showedToast("Pastikan internet anda berjalan dengan baik")));
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Perbaikan keranjang", ((TextView) update.findViewById(R.id.txt_catatan_rilis)).getText().toString());
        // The download button opens the shop site's "download" page.
        update.findViewById(R.id.download_update).performClick();
        assertEquals(SITUS + "download", shadowOf(s).getNextStartedActivity().getDataString());
    }

    @Test
    public void convertPointsLinkUsesTheShopRateAndPointsFromGetSetting() {
        Server.login();
        Dashboard_New a = bukaSiap();
        // MyWebClient takes over the convertpoin link and shows the conversion dialog.
        assertTrue(new MyWebClient(a).shouldOverrideUrlLoading(new WebView(a), SITUS + "akun?page=convertpoin"));
        Dialog convert = ShadowDialog.getLatestDialog();
        assertTrue(convert.isShowing());
        // Points and rate come from get_setting.
        assertEquals("Poin anda : 1050 Poin", ((TextView) convert.findViewById(R.id.txt_info_poin_convert)).getText().toString());
        // The rate text: 100 points are worth Rp5.000, in multiples.
        assertEquals("100 Poin setara Rp5.000, berlaku kelipatan", ((TextView) convert.findViewById(R.id.penjelasan_convert)).getText().toString());
    }

    @Test
    public void pushIsSetUpForTheCustomerAndOpenedNotificationsAreRouted() throws Exception {
        Server.login();
        Dashboard_New a = bukaSiap();
        // The push external user id becomes "u1" for account "1".
        assertTrue(Tunggu.sampai(() -> "u1".equals(OneSignal.getExternalUserId())));
        assertEquals(a.getString(R.string.id_onesignal), OneSignal.getAppId());
        assertEquals(a.getString(R.string.width_sign_title), OneSignal.getTags().get("id_aplikasi"));

        // A "chat" notification opens the chat list with the "admin" extra taken from id_barang.
        OneSignal.simulateNotificationOpened(new JSONObject("{\"tipe\":\"chat\",\"id_barang\":\"admin\"}"));
        assertEquals("admin", dibuka(a, SemuaChatActivity.class).getStringExtra("admin"));
        // notifikasi: isinya diambil dari server lalu tujuannya dibuka
        OneSignal.simulateNotificationOpened(new JSONObject("{\"tipe\":\"notif\",\"id_notifikasi\":\"2\"}"));
        // A "notif" notification first fetches notification 2 from the server, and then its
        // destination opens, here category 3.
        Intent[] kategori = new Intent[1];
        // This waits, because the server fetch comes before the start.
        assertTrue(Tunggu.sampai(() -> (kategori[0] = dibuka(a, KategoriActivity.class)) != null));
        assertEquals("3", kategori[0].getStringExtra("id_kategori"));
    }
}
