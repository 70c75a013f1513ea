/*
 * Exercises the balance screens under Robolectric against a local ShopServer: the tabbed history,
 * the single-list history chosen by the "tipe" extra, the top-up and transfer-confirmation
 * dialogs, and withdrawals confirmed with a PIN. setUp starts the server, logs in and commits a
 * balance of 175000 to the "settings" preferences. The dialogs show that balance as Rp175.000, and
 * withdrawals are checked against it. Tests commit further keys through the shared editor before
 * opening a screen. Helpers find dialog fragments by tag, read list counts and rows after idling
 * the main looper, and reach account 1's saldo data in server.data, which tests edit to set up
 * cases and read to check results.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import co.gartevel.AKUN.CHAT.ImageViewerActivity;
import co.gartevel.AKUN.OVERRIDE.OverrideTopUpActivity;
import co.gartevel.FRAGMENT_UTAMA.SALDO.SaldoHistoryActivity;
import co.gartevel.FRAGMENT_UTAMA.SALDO.SaldoHistorySingleActivity;
import id.CircleIndicator.PinType;
import id.costum.EditTextCurrency;
import shopserver.HomeApi;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SaldoTest {
    private ShopServer server;
    /**
     * Kept so tests can commit more keys (allow_wd, topup_hold, pengaturan_lanjutan,
     * status_verified, total_saldo) before a screen reads them. commit() writes them before the
     * next line runs.
     */
    private SharedPreferences.Editor setting;

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
        Server.login();
        setting = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit();
        // Plain digits; the screens show it as Rp175.000, and a withdrawal of 175.001 is refused
        // against it.
        setting.putString("total_saldo", "175000").commit();
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    /**
     * The tipe extra picks the list and title: "catatan_saldo" gives "Catatan Saldo",
     * "riwayat_topup" gives "Riwayat TopUp Saldo" and "withdraw" gives "Pencairan Saldo".
     */
    private SaldoHistorySingleActivity single(String tipe) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaldoHistorySingleActivity.class).putExtra("tipe", tipe);
        return Robolectric.buildActivity(SaldoHistorySingleActivity.class, intent).setup().get();
    }

    /** The tabbed history, laid out before the server answers (the server holds replies while locked). */
    private SaldoHistoryActivity riwayat() {
        // Returning from inside the block releases the lock, which lets the held replies through.
        synchronized (server) {
            return Robolectric.buildActivity(SaldoHistoryActivity.class).setup().get();
        }
    }

    private static int jumlah(RecyclerView rv) {
        // -1 means no adapter has been set yet, which tells a list that has not loaded apart from
        // one that loaded empty (0).
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static View baris(RecyclerView rv, int posisi) {
        // Idles first so pending layout has run. findViewByPosition gives null for a position that
        // is not laid out, and callers dereference the result.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.getLayoutManager().findViewByPosition(posisi);
    }

    private static View dialog(FragmentActivity activity, String tag) {
        // Idling commits pending fragment transactions before the lookup. Null means no fragment
        // has the tag or it has been removed, which lets tests assert that a dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return d == null || !d.isAdded() ? null : d.getView();
    }

    private static View tab(ViewPager pager, int i) {
        // requireView throws if that page's fragment has no view yet.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).requireView();
    }

    private JSONArray topupServer() throws Exception {
        // Account 1's "topup" array holds both top-ups and withdrawals, three seeded entries in
        // all. Entries the app creates are read at index 0, while bukaKonfirmasi appends its entry
        // at the end.
        return server.data.getJSONObject("saldo").getJSONObject("1").getJSONArray("topup");
    }

    private String clip(Activity activity) {
        return activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** A top-up waiting for transfer in the server state and the app's hold flag, as DialogTopup leaves them. */
    private View bukaKonfirmasi(SaldoHistorySingleActivity activity) throws Exception {
        // An amount of 50000 with unique code 123 is what the dialog must total as Rp50.123 and
        // copy as 50123.
        topupServer().put(new JSONObject().put("tipe_saldo", "topup").put("tanggal_topup", "12 Des 2026 10:00")
                .put("jumlah_topup", 50000).put("kode_unik", 123).put("status", "Menunggu Transfer").put("foto_topup", "null"));
        // With the hold flag set, btn_top opens "konfirmasi_topup" for this waiting entry instead
        // of the amount dialog.
        setting.putBoolean("topup_hold", true).commit();
        activity.findViewById(R.id.btn_top).performClick();
        View v = dialog(activity, "konfirmasi_topup");
        // The dialog loads the waiting entry from the server, and its progress bar turning GONE
        // marks the data as shown.
        assertTrue(Tunggu.sampai(() -> v.findViewById(R.id.progressBar_topup).getVisibility() == View.GONE));
        return v;
    }

    /** Opens the withdrawal dialog from the host's button and fills the destination. */
    private static View bukaTarik(FragmentActivity activity, View tombol) {
        tombol.performClick();
        // Null if the button opened no "withdraw" dialog, in which case the setText calls below
        // throw.
        View v = dialog(activity, "withdraw");
        ((EditText) v.findViewById(R.id.nama_bank_withdraw)).setText("BCA");
        ((EditText) v.findViewById(R.id.nomor_rekening_withdraw)).setText("1234567890");
        return v;
    }

    /**
     * Amounts are typed with dotted thousands, as in "50.000"; an empty string triggers the
     * missing-amount error.
     */
    private static void tarik(View dialog, String jumlah) {
        ((EditText) dialog.findViewById(R.id.jumlah_withdraw)).setText(jumlah);
        dialog.findViewById(R.id.btn_lakukan_withdraw).performClick();
    }

    /** Types the digits on the PIN pad once it shows, then waits for the server's answer if they sent a request. */
    private static DialogPIN ketikPin(FragmentActivity activity, String angka) {
        // The pad may open only after other work, so the lookup waits for the fragment and its
        // view.
        assertTrue(Tunggu.sampai(() -> activity.getSupportFragmentManager().findFragmentByTag("pin") != null
                && activity.getSupportFragmentManager().findFragmentByTag("pin").getView() != null));
        DialogPIN pin = (DialogPIN) activity.getSupportFragmentManager().findFragmentByTag("pin");
        for (char c : angka.toCharArray()) {
            // Buttons are found by resource name pin_txt_<digit>, so only '0' to '9' map to a
            // view.
            pin.getView().findViewById(activity.getResources().getIdentifier("pin_txt_" + c, "id", activity.getPackageName())).performClick();
        }
        View tunggu = pin.getView().findViewById(R.id.progressBar_pin);
        assertTrue(Tunggu.sampai(() -> tunggu.getVisibility() != View.VISIBLE));
        return pin;
    }

    /**
     * The last dialog shown must be an AlertDialog. Idling lets work queued by its listener run
     * before the caller goes on.
     */
    private static void tombolPositif() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void riwayatBertabMutasiTopupPenarikan() {
        // allow_wd adds the third tab, Penarikan; the root test, which does not set it, sees two
        // tabs.
        setting.putBoolean("allow_wd", true).commit();
        SaldoHistoryActivity activity = riwayat();
        TabLayout tabs = activity.findViewById(R.id.saldo_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Penarikan", tabs.getTabAt(2).getText().toString());
        ViewPager pager = activity.findViewById(R.id.saldo_viewpager);
        RecyclerView mutasi = tab(pager, 0).findViewById(R.id.rv_topup);
        assertTrue(Tunggu.sampai(() -> jumlah(mutasi) == 4));
        TextView dana = baris(mutasi, 1).findViewById(R.id.txt_historysaldo_dana);
        assertEquals("- Rp50.000", dana.getText().toString());
        // Each mutation row reads balance before minus amount equals balance after: 125.000 -
        // 50.000 = 75.000, next to the amount "- Rp50.000".
        assertEquals("125.000 - 50.000 = Rp75.000",
                ((TextView) baris(mutasi, 1).findViewById(R.id.txt_historysaldo_perubahansaldo)).getText().toString());
        // The top-up tab has 2 rows and the withdrawal tab 1, and the withdrawal tab also shows
        // its info text.
        assertEquals(2, jumlah(tab(pager, 1).findViewById(R.id.rv_topup)));
        assertEquals(1, jumlah(tab(pager, 2).findViewById(R.id.rv_topup)));
        assertEquals(View.VISIBLE, tab(pager, 2).findViewById(R.id.text_info_withdraw).getVisibility());
        assertEquals("1", GueUtils.id_user(activity));
    }

    @Test
    public void riwayatDimuatUlangSaatKembaliDanSetelahDibuatUlang() throws Exception {
        setting.putBoolean("allow_wd", true).commit();
        JSONObject saldo = server.data.getJSONObject("saldo").getJSONObject("1");
        JSONArray topup = saldo.getJSONArray("topup");
        JSONArray catatan = saldo.getJSONArray("catatan");
        // Swapping in empty arrays makes the server answer with no entries. The originals are kept
        // in topup and catatan and put back before the screen resumes.
        saldo.put("topup", new JSONArray()).put("catatan", new JSONArray());
        ActivityController<SaldoHistoryActivity> layar;
        // Same lock as riwayat(), but the controller is kept to drive pause, resume and recreate.
        synchronized (server) {
            layar = Robolectric.buildActivity(SaldoHistoryActivity.class).setup();
        }
        ViewPager pager = layar.get().findViewById(R.id.saldo_viewpager);
        assertTrue(Tunggu.sampai(() -> tab(pager, 1).findViewById(R.id.topup_belum_nodata).getVisibility() == View.VISIBLE));
        // kembali ke layar setelah riwayat terisi: daftar tampil tanpa tulisan kosong
        saldo.put("topup", topup).put("catatan", catatan);
        // Returning to the screen must reload it: the top-up tab goes from the empty-state text to
        // 2 rows, and all three tabs hide that text.
        layar.pause().stop().start().resume();
        assertTrue(Tunggu.sampai(() -> jumlah(tab(pager, 1).findViewById(R.id.rv_topup)) == 2));
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, tab(pager, i).findViewById(R.id.topup_belum_nodata).getVisibility());
        }
        // dibuat ulang (rotasi): tab yang dipulihkan terisi dan tombolnya tetap ada
        layar.recreate();
        // recreate replaces the views, so the pager is looked up again. Its restored withdrawal
        // tab must load its one row and keep the withdrawal button.
        ViewPager baru = layar.get().findViewById(R.id.saldo_viewpager);
        assertTrue(Tunggu.sampai(() -> jumlah(tab(baru, 2).findViewById(R.id.rv_topup)) == 1));
        TextView tombol = tab(baru, 2).findViewById(R.id.btn_top);
        assertEquals(View.VISIBLE, tombol.getVisibility());
        assertEquals("Withdrawal / Tarik Dana Saldo", tombol.getText().toString());
    }

    @Test
    public void riwayatKosongDanPerangkatRoot() throws Exception {
        // With no saldo entry for account 1 and build tags containing test-keys, the app shows the
        // rooted-device toast and the stored user id reads "none". Both tabs end with their
        // spinner hidden and the empty-state text shown.
        server.data.getJSONObject("saldo").remove("1");
        ShadowBuild.setTags("release-keys,test-keys");
        SaldoHistoryActivity activity = riwayat();
        ViewPager pager = activity.findViewById(R.id.saldo_viewpager);
        assertTrue(Tunggu.sampai(() -> GueUtils.id_user(activity).equals("none")));
        assertEquals("Aplikasi tidak bisa berjalan pada Android root", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.saldo_tabs)).getTabCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, tab(pager, i).findViewById(R.id.progress_topup).getVisibility());
            assertEquals(View.VISIBLE, tab(pager, i).findViewById(R.id.topup_belum_nodata).getVisibility());
        }
    }

    @Test
    public void riwayatTunggalDenganPaging() throws Exception {
        JSONArray catatan = server.data.getJSONObject("saldo").getJSONObject("1").getJSONArray("catatan");
        // Eleven copies of entry 3, renamed "lama 0" to "lama 10", join the four seeded notes,
        // giving 15 entries in pages of 10 and 5.
        for (int i = 0; i < 11; i++) {
            catatan.put(new JSONObject(catatan.getJSONObject(3).toString()).put("informasi_catatan", "lama " + i));
        }
        SaldoHistorySingleActivity activity = single("catatan_saldo");
        assertEquals("Catatan Saldo", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_top).getVisibility());
        RecyclerView rv = activity.findViewById(R.id.rv_topup);
        assertTrue(Tunggu.sampai(() -> jumlah(rv) == 10));
        View nested = activity.findViewById(R.id.nested_history);
        // detail baris terakhir dibuka sebelum halaman berikutnya dimuat
        baris(rv, 9).findViewById(R.id.btn_more_riwayatsaldo).performClick();
        // halaman 2 berisi 5, halaman 3 kosong mengakhiri paging: scroll berikutnya tidak memuat lagi
        for (int halaman = 0; halaman < 3; halaman++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Scrolling to the top first makes every pass move the list, so each pass reaches the
            // bottom anew and can ask for another page.
            nested.scrollTo(0, 0);
            nested.scrollTo(0, 100000);
            shadowOf(Looper.getMainLooper()).idle();
            // While a page is requested, the list shows one row more than it holds: 10 + 1 = 11 on
            // the first pass and 15 + 1 = 16 on the second. The empty third page ends paging, so
            // the count stays 15.
            assertEquals(halaman == 0 ? 11 : halaman == 1 ? 16 : 15, jumlah(rv));
            // Advances the main looper's clock by 1.6 s so delayed work from the scroll runs,
            // after which the count settles at 15.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            assertTrue(Tunggu.sampai(() -> jumlah(rv) == 15));
        }
        // baris yang dipakai ulang tidak membawa detail entri lain
        for (int i = 0; i < 15; i++) {
            View detail = baris(rv, i).findViewById(R.id.linier_riwyatsaldo_more);
            // Only rows with the detail open are compared, and an open row at position i must show
            // entry i's informasi_catatan.
            if (detail.getVisibility() == View.VISIBLE) {
                assertEquals(catatan.getJSONObject(i).getString("informasi_catatan"),
                        ((TextView) detail.findViewById(R.id.txt_historysaldo_next_catatan)).getText().toString());
            }
        }

        activity = single("riwayat_topup");
        assertEquals("Riwayat TopUp Saldo", activity.getSupportActionBar().getTitle());
        // On the top-up list btn_top reads "TopUp Saldo", while on the notes list it is hidden.
        assertEquals("TopUp Saldo", ((TextView) activity.findViewById(R.id.btn_top)).getText().toString());
        RecyclerView topup = activity.findViewById(R.id.rv_topup);
        assertTrue(Tunggu.sampai(() -> jumlah(topup) == 2));

        // riwayat kosong dijawab dengan satu entri "nodata": baris kosong, bukan loading
        server.data.getJSONObject("saldo").getJSONObject("1").put("catatan", new JSONArray().put(new JSONObject().put("informasi_catatan", "nodata")));
        RecyclerView kosong = single("catatan_saldo").findViewById(R.id.rv_topup);
        assertTrue(Tunggu.sampai(() -> jumlah(kosong) == 1));
        assertEquals("Belum ada riwayat", ((TextView) baris(kosong, 0)).getText().toString());
    }

    @Test
    public void kartuDenganFotoBukaImageViewer() {
        // Row 0 has a photo URL in the seeded data and opens ImageViewerActivity with it. Row 1
        // has none, so only a toast appears and no activity starts.
        SaldoHistorySingleActivity activity = single("riwayat_topup");
        RecyclerView rv = activity.findViewById(R.id.rv_topup);
        assertTrue(Tunggu.sampai(() -> jumlah(rv) == 2));
        baris(rv, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://toko.gartevel.example/bukti/topup-1.jpg", intent.getStringExtra("url"));
        baris(rv, 1).performClick();
        assertEquals("Belum ada foto yang diupload", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void penarikanDenganSaldoAtauPesanNol() {
        // Without allow_wd, the withdrawal screen finishes at once with a toast.
        assertTrue(single("withdraw").isFinishing());
        assertEquals("Fitur withdraw sudah tidak tersedia lagi", ShadowToast.getTextOfLatestToast());

        setting.putBoolean("allow_wd", true).commit();
        SaldoHistorySingleActivity activity = single("withdraw");
        assertEquals("Pencairan Saldo", activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.btn_top).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View v = dialog(activity, "withdraw");
        assertEquals("Tarik Dana Saldo", ((TextView) v.findViewById(R.id.saldo_title)).getText().toString());
        assertEquals("Rp175.000", ((TextView) v.findViewById(R.id.saldo_sekarang)).getText().toString());
        v.findViewById(R.id.button_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The balance is read again on each click: with "0" stored, btn_top shows a toast and
        // opens no dialog.
        setting.putString("total_saldo", "0").commit();
        activity.findViewById(R.id.btn_top).performClick();
        assertEquals("Saldo saat ini adalah 0", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(activity, "withdraw"));
    }

    @Test
    public void topupDenganChipBatasDanVerifikasi() throws Exception {
        // Two amount chips (25000 and 750000), a minimum of 20000 and a maximum of 500000. With
        // status_verified at 8, the first press only shows the identity verification message.
        setting.putString("pengaturan_lanjutan", "{\"setting\":{\"nominal\":[\"25000\",\"750000\"],\"min_topup\":20000,\"max_topup\":500000}}")
                .putInt("status_verified", 8).commit();
        SaldoHistorySingleActivity activity = single("riwayat_topup");
        activity.findViewById(R.id.btn_top).performClick();
        View v = dialog(activity, "example_dialog");
        assertEquals("Rp175.000", ((TextView) v.findViewById(R.id.saldo_sekarang)).getText().toString());
        View tombol = v.findViewById(R.id.btn_lakukan_topup);
        // The listener is attached after the dialog loads, so an earlier press would do nothing.
        assertTrue(Tunggu.sampai(tombol::hasOnClickListeners));
        ChipGroup chips = v.findViewById(R.id.grup_nominal);
        assertEquals(2, chips.getChildCount());
        assertEquals("Rp750.000", ((TextView) chips.getChildAt(1)).getText().toString());
        EditTextCurrency jumlah = v.findViewById(R.id.jumlah_topup);

        tombol.performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("proses verifikasi identitas"));
        ShadowDialog.getLatestDialog().dismiss();

        // With status_verified at 0, the checks run in order. 10000 is below the 20000 minimum.
        // Chip 1 fills 750.000, which is above the 500000 maximum. 400000 passes both but shows a
        // notice about amounts above Rp.300.000.
        setting.putInt("status_verified", 0).commit();
        jumlah.setText("10000");
        tombol.performClick();
        assertEquals("Minimal topup yaitu Rp20.000", jumlah.getError().toString());
        chips.getChildAt(1).performClick();
        assertEquals("750.000", jumlah.getText().toString());
        tombol.performClick();
        assertEquals("Maksimal topup yaitu Rp500.000", jumlah.getError().toString());
        jumlah.setText("400000");
        tombol.performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("diatas Rp.300.000"));
        ShadowDialog.getLatestDialog().dismiss();

        // Chip 0 (25000) is accepted: the confirmation replaces the amount dialog, the hold flag
        // is set and the server adds a waiting entry at index 0.
        chips.getChildAt(0).performClick();
        tombol.performClick();
        assertTrue(Tunggu.sampai(() -> dialog(activity, "konfirmasi_topup") != null));
        assertNull(dialog(activity, "example_dialog"));
        assertTrue(GueUtils.getStatusTopup(activity));
        JSONObject baru = topupServer().getJSONObject(0);
        assertEquals("Menunggu Transfer", baru.getString("status"));
        assertEquals(25000, baru.getInt("jumlah_topup"));
        View k = dialog(activity, "konfirmasi_topup");
        // Rp25.101 is the 25000 requested plus the unique code 101, just as Rp50.123 is 50000 plus
        // 123 in bukaKonfirmasi.
        assertTrue(Tunggu.sampai(() -> ((TextView) k.findViewById(R.id.konfirmasi_jumlah_bayar)).getText().toString().equals("Rp25.101")));
    }

    @Test
    public void konfirmasiTotalKodeUnikDanRekening() throws Exception {
        SaldoHistorySingleActivity activity = single("riwayat_topup");
        View v = bukaKonfirmasi(activity);
        assertEquals("Rp50.123", ((TextView) v.findViewById(R.id.konfirmasi_jumlah_bayar)).getText().toString());
        assertEquals("Kode unik : 123", ((TextView) v.findViewById(R.id.txt_topupunik)).getText().toString());
        v.findViewById(R.id.btn_copytotaltopup).performClick();
        // The copied total is plain digits, with no Rp prefix and no dots.
        assertEquals("50123", clip(activity));

        RecyclerView rek = v.findViewById(R.id.rv_list_rek);
        assertEquals(4, jumlah(rek));
        assertEquals("Mandiri", ((TextView) baris(rek, 2).findViewById(R.id.nama_bank)).getText().toString());
        baris(rek, 0).performClick();
        assertEquals("1234567890", clip(activity));
        assertEquals("Nomor rekening telah di copy.", ShadowToast.getTextOfLatestToast());
        // Row 3 is the QRIS entry: the first tap expands its QR image, and the second opens it in
        // "detail_gambar" with the save button hidden.
        View qris = baris(rek, 3);
        qris.performClick();
        assertEquals(View.VISIBLE, qris.findViewById(R.id.gambar_qris).getVisibility());
        qris.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog(activity, "detail_gambar"));
        assertEquals(View.GONE, dialog(activity, "detail_gambar").findViewById(R.id.save_preview).getVisibility());
    }

    @Test
    public void konfirmasiWajibNamaPengirimDanBukti() throws Exception {
        setting.putString("pengaturan_lanjutan", "{\"wajib_topup_pic\":true}").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        SaldoHistorySingleActivity activity = single("riwayat_topup");
        View v = bukaKonfirmasi(activity);
        v.findViewById(R.id.btn_konfirmasi_topup).performClick();
        Dialog bukti = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, bukti.findViewById(R.id.linier_nama_pengirim).getVisibility());
        EditText pengirim = bukti.findViewById(R.id.nama_pengirim_topup);
        EditText bank = bukti.findViewById(R.id.nama_bank_tujuan);
        // The confirm button checks the sender name, then the destination bank, then the proof
        // image, and stops at the first one missing.
        bukti.findViewById(R.id.konfirmasi_tbtn).performClick();
        assertEquals("Silahkan isi nama pengirim", pengirim.getError().toString());
        pengirim.setText("Budi Santoso");
        bukti.findViewById(R.id.konfirmasi_tbtn).performClick();
        assertEquals("Silahkan isi nama bank/ewallet tujuan anda mengirim dana", bank.getError().toString());
        bank.setText("BCA");

        // tanpa gambar: diminta memilih bukti dulu, lalu galeri
        bukti.findViewById(R.id.konfirmasi_tbtn).performClick();
        assertEquals("Silahkan upload bukti pembayaran topup", ShadowToast.getTextOfLatestToast());
        AlertDialog pilih = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the source chooser starts an ACTION_PICK request. Its result is delivered by
        // hand with a 40x30 PNG written to the cache.
        shadowOf(pilih.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent galeri = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galeri.getAction());
        File gambar = new File(activity.getCacheDir(), "pilihan.png");
        try (FileOutputStream out = new FileOutputStream(gambar)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(galeri, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gambar)));
        assertEquals("Gambar berhasil dipilih", ShadowToast.getTextOfLatestToast());

        bukti.findViewById(R.id.konfirmasi_tbtn).performClick();
        JSONObject topup = topupServer().getJSONObject(topupServer().length() - 1);
        // topup is the JSONObject the server holds, so polling it sees the status turn to
        // "Menunggu Verifikasi".
        assertTrue(Tunggu.sampai(() -> topup.optString("status").equals("Menunggu Verifikasi")));
        assertEquals("Budi Santoso", topup.getString("pengirim"));
        assertEquals("BCA", topup.getString("nama_bank_tujuan"));
        // server lokal menjawab path http://, aplikasi hanya mengirim url_topup yang https://
        assertEquals("null", topup.getString("foto_topup"));
        // After the save the cache "image" directory is empty, the confirmation closes and the
        // hold flag is cleared.
        assertEquals(0, new File(activity.getCacheDir(), "image").listFiles().length);
        assertTrue(Tunggu.sampai(() -> dialog(activity, "konfirmasi_topup") == null));
        assertFalse(GueUtils.getStatusTopup(activity));
        assertEquals("Konfirmasi Topup Saldo Berhasil Disimpan. Kami akan memproses saldo anda.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batalDanPilihJumlahLain() throws Exception {
        SaldoHistorySingleActivity activity = single("riwayat_topup");
        View v = bukaKonfirmasi(activity);
        // jumlah_lain drops the waiting entry: 3 seeded + 1 appended - 1 leaves 3. The hold flag
        // is also cleared, and the amount dialog reopens with its top-up title.
        v.findViewById(R.id.jumlah_lain).performClick();
        assertTrue(Tunggu.sampai(() -> dialog(activity, "example_dialog") != null));
        assertNull(dialog(activity, "konfirmasi_topup"));
        assertFalse(GueUtils.getStatusTopup(activity));
        assertEquals(3, topupServer().length());
        View topup = dialog(activity, "example_dialog");
        assertEquals("Topup Saldo", ((TextView) topup.findViewById(R.id.saldo_title)).getText().toString());
    }

    @Test
    public void balasanKonfirmasiLainnya() throws Exception {
        // hold tersimpan tetapi server tidak punya topup menunggu: dibatalkan otomatis, pilih jumlah lagi
        setting.putBoolean("topup_hold", true).commit();
        SaldoHistorySingleActivity activity = single("riwayat_topup");
        activity.findViewById(R.id.btn_top).performClick();
        assertTrue(Tunggu.sampai(() -> dialog(activity, "example_dialog") != null));
        assertFalse(GueUtils.getStatusTopup(activity));

        // topup sudah dikonfirmasi dan menunggu admin: diblokir
        topupServer().getJSONObject(2).put("status", "Menunggu Verifikasi");
        SaldoHistorySingleActivity kedua = single("riwayat_topup");
        kedua.findViewById(R.id.btn_top).performClick();
        assertTrue(Tunggu.sampai(() -> dialog(kedua, "example_dialog") == null));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("Anda dapat melakukan permintaan topup kembali"));

        // toko memakai halaman topup pengganti
        topupServer().getJSONObject(2).put("status", "Dibatalkan");
        // With the entry back at Dibatalkan the block is lifted, and the override flag makes
        // btn_top start OverrideTopUpActivity instead of the amount dialog.
        server.data.getJSONObject("pengaturan_topup").put("override", 1);
        SaldoHistorySingleActivity ketiga = single("riwayat_topup");
        ketiga.findViewById(R.id.btn_top).performClick();
        assertTrue(Tunggu.sampai(() -> dialog(ketiga, "example_dialog") == null));
        assertEquals(OverrideTopUpActivity.class.getName(), shadowOf(ketiga).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void penarikanDenganPinMasukRiwayatDanSaldoBerkurang() throws Exception {
        setting.putBoolean("allow_wd", true).commit();
        server.data.getJSONObject("pin").put("1", HomeApi.hashPin("1", "123456"));
        GueUtils.setPinStatus(RuntimeEnvironment.getApplication(), true);
        SaldoHistoryActivity activity = riwayat();
        ViewPager pager = activity.findViewById(R.id.saldo_viewpager);
        RecyclerView penarikan = tab(pager, 2).findViewById(R.id.rv_topup);
        assertTrue(Tunggu.sampai(() -> jumlah(penarikan) == 1));
        // The withdrawal of 50.000 is made from the tabbed screen and confirmed on a
        // CONFIRM_PAYMENT pad.
        tarik(bukaTarik(activity, tab(pager, 2).findViewById(R.id.btn_top)), "50.000");
        assertEquals(PinType.CONFIRM_PAYMENT, ketikPin(activity, "123456").getPinType());

        // The withdrawal tab goes from 1 to 2 rows with the new "Menunggu Pencairan" row on top,
        // and the mutation tab's first row reads 175.000 - 50.000 = Rp125.000.
        assertTrue(Tunggu.sampai(() -> jumlah(penarikan) == 2));
        assertEquals("Permintaan penarikan dana berhasil dikirim", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(activity, "withdraw"));
        assertEquals("Menunggu Pencairan", ((TextView) baris(penarikan, 0).findViewById(R.id.status_topup)).getText().toString());
        RecyclerView mutasi = tab(pager, 0).findViewById(R.id.rv_topup);
        assertEquals("175.000 - 50.000 = Rp125.000",
                ((TextView) baris(mutasi, 0).findViewById(R.id.txt_historysaldo_perubahansaldo)).getText().toString());
        // The new balance, 125000, is stored both locally and on the server, and the server's
        // newest entry keeps the account number typed in bukaTarik.
        assertEquals("125000", GueUtils.getTotalSaldo(activity));
        assertEquals(125000, server.data.getJSONObject("saldo").getJSONObject("1").getInt("total"));
        assertEquals("1234567890", topupServer().getJSONObject(0).getString("nomor_rekening"));
    }

    @Test
    public void penarikanDitolakAtauPinSalahTidakMencatat() throws Exception {
        setting.putBoolean("allow_wd", true).commit();
        SaldoHistorySingleActivity activity = single("withdraw");
        View v = bukaTarik(activity, activity.findViewById(R.id.btn_top));
        EditText jumlah = v.findViewById(R.id.jumlah_withdraw);
        // An empty amount, then 175.001, one rupiah above the 175000 balance: each sets an error
        // and opens no pad.
        tarik(v, "");
        assertEquals("Masukkan jumlah penarikan", jumlah.getError().toString());
        tarik(v, "175.001");
        assertEquals("Maksimal penarikan yaitu Rp175.000", jumlah.getError().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pin"));

        // tanpa PIN: dibuat dulu, lalu papan konfirmasi; PIN salah, lalu Batal
        tarik(v, "50.000");
        // tombolPositif follows each of the two entries of the new PIN; the third ketikPin types
        // on the withdrawal's confirmation pad.
        assertEquals(PinType.SET_NEW, ketikPin(activity, "123456").getPinType());
        tombolPositif();
        ketikPin(activity, "123456");
        tombolPositif();
        DialogPIN pin = ketikPin(activity, "000000");
        assertEquals(PinType.CONFIRM_PAYMENT, pin.getPinType());
        assertTrue(((TextView) pin.getView().findViewById(R.id.txt_pin_info)).getText().toString().startsWith("PIN yang anda masukkan salah"));
        // Cancelling leaves the balance at 175000 locally and on the server, and the topup array
        // keeps its 3 seeded entries.
        pin.getView().findViewById(R.id.pin_optional).performClick();
        assertTrue(Tunggu.sampai(() -> !pin.isAdded()));
        assertEquals(175000, server.data.getJSONObject("saldo").getJSONObject("1").getInt("total"));
        assertEquals(3, topupServer().length());
        assertEquals("175000", GueUtils.getTotalSaldo(activity));
    }
}
