/*
 * Robolectric tests of VerifyNomorActivity's phone-number verification against a ShopServer
 * started fresh for each test. A test first edits the server's "verifikasi_nomor" data or the
 * shared "settings" preferences to choose a channel, a send count or a pause. It then opens the
 * activity and drives it through the single button btn_simpan_verif, whose caption tells the test
 * which step the activity is on. The checks read the latest toast or dialog, the intent that
 * replaces the screen, and what the server stored for account "1". The helpers build on each
 * other: buka waits on tombol, isiKode ends in klik, and kodeSms reads the code from the most
 * recent send.
 */
package co.gartevel.AUTH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import co.gartevel.DASHBOARD.Dashboard_New;
import co.gartevel.GueUtils;
import co.gartevel.KontakActivity;
import co.gartevel.R;
import co.gartevel.Server;
import co.gartevel.Tunggu;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class VerifikasiNomorTest {
    private ShopServer server;
    /**
     * The same JSONObject held in server.data, so puts on it reconfigure the server and reads see
     * what the app sent; it is fetched again in each setUp because every test gets a new server.
     */
    private JSONObject verifikasi;
    /**
     * The application's "settings" store; the assertions read counter_verif from it after activity
     * actions, and tests write counter_verif and sleep_verif into it to set up a retry count or a
     * pause.
     */
    private final SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
        Server.login();
        // saluran SMS dan WhatsApp hanya untuk paket bisnis
        server.data.getJSONObject("toko").put("paket", "bisnis");
        verifikasi = server.data.getJSONObject("verifikasi_nomor");
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    /**
     * Text of any TextView by id, trimmed; it also works for the number field because EditText is
     * a TextView.
     */
    private static String teks(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    /**
     * True only when Tunggu.sampai reports the button caption equal to teks, for example "Kirim
     * Kode SMS" before a send and "Konfirmasi Kode SMS" after it.
     */
    private static boolean tombol(Activity a, String teks) {
        return Tunggu.sampai(() -> teks(a, R.id.btn_simpan_verif).equals(teks));
    }

    /**
     * setup() takes the activity through create, start and resume; the assertion on the first
     * caption also checks which channel the activity picked from the server settings.
     */
    private static VerifyNomorActivity buka(String tombol) {
        VerifyNomorActivity a = Robolectric.buildActivity(VerifyNomorActivity.class).setup().get();
        assertTrue(tombol(a, tombol));
        return a;
    }

    private static void klik(Activity a) {
        a.findViewById(R.id.btn_simpan_verif).performClick();
    }

    /**
     * The same button sends and confirms, so typing a code and clicking submits it only while the
     * caption is at a confirm step.
     */
    private static void isiKode(Activity a, String kode) {
        ((EditText) a.findViewById(R.id.txt_kode)).setText(kode);
        klik(a);
    }

    /**
     * Adds one to the code, wraps at the digit count and pads with zeros, so the result always
     * differs and keeps the length: "123456" becomes "123457", and "999999" becomes 1000000 %
     * 1000000 = 0, written as "000000". The code must be all digits.
     */
    private static String kodeLain(String kode) {
        return String.format(Locale.ROOT, "%0" + kode.length() + "d", (Integer.parseInt(kode) + 1) % (int) Math.pow(10, kode.length()));
    }

    // kode yang "dikirim" pengganti SMS Firebase, dari log-nya
    private static String kodeSms() {
        // Uses the newest entry logged under the PhoneAuthProvider tag, so it returns the code of
        // the latest send; with nothing logged, log.get(-1) throws.
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String pesan = log.get(log.size() - 1).msg;
        return pesan.substring(pesan.length() - 6);
    }

    /**
     * The cast fails if the latest dialog is not an AlertDialog, which is why callers first wait
     * for an instanceof check; the dialog is returned so the caller can press one of its buttons.
     */
    private static AlertDialog dialog(String pesan) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith(pesan));
        return d;
    }

    /**
     * The activity must finish first; the Dashboard_New intent then has to carry "new" and the
     * NEW_TASK | CLEAR_TASK flags, which replace the whole back stack.
     */
    private static void keDashboard(Activity a) {
        assertTrue(Tunggu.sampai(a::isFinishing));
        Intent dashboard = shadowOf(a).getNextStartedActivity();
        assertEquals(Dashboard_New.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("new", dashboard.getStringExtra("new"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, dashboard.getFlags());
    }

    @Test
    public void verifikasiLewatSms() throws Exception {
        verifikasi.put("verif_wa", false);
        VerifyNomorActivity a = buka("Kirim Kode SMS");
        // The field starts filled with the logged-in account's number.
        assertEquals("081234567890", teks(a, R.id.nomor_hp));
        klik(a);
        assertTrue(tombol(a, "Konfirmasi Kode SMS"));
        assertEquals("Kode SMS telah dikirim", ShadowToast.getTextOfLatestToast());

        // kode salah: pesan kesalahan, kembali ke pengiriman kode
        isiKode(a, kodeLain(kodeSms()));
        // A wrong code returns the caption to the send step, so the next click sends a new code.
        assertTrue(tombol(a, "Kirim Kode SMS"));
        assertEquals("Kode SMS salah atau telah kaldaluarsa", ShadowToast.getTextOfLatestToast());
        // Account "1" has no entry in nomor_valid, so nothing was stored.
        assertFalse(verifikasi.getJSONObject("nomor_valid").has("1"));

        // nomor ditulis dengan kode negara
        ((EditText) a.findViewById(R.id.nomor_hp)).setText("+6281234567890");
        klik(a);
        assertTrue(tombol(a, "Konfirmasi Kode SMS"));
        isiKode(a, kodeSms());
        keDashboard(a);
        // "+62..." is stored without the plus; the WhatsApp test shows a leading 0 becoming 62
        // too, so both forms end up as the same number.
        assertEquals("6281234567890", verifikasi.getJSONObject("nomor_valid").getString("1"));
        assertEquals("6281234567890", server.akunById("1").getString("nomor_telepon"));
    }

    @Test
    public void nomorPenggunaFirebaseYangMasihMasukDiganti() throws Exception {
        verifikasi.put("verif_wa", false);
        // Collects each success flag the listener receives, in order, so the test can check for
        // exactly one result per attempt.
        List<Boolean> hasil = new ArrayList<>();
        VerifyFirebase v = new VerifyFirebase(buka("Kirim Kode SMS"), new onVerifyFirebaseStateChange() {
            public void onVerifyCompleted(boolean success, String codeValid) {
                hasil.add(success);
            }

            public void onPhoneCodeSent() {
            }
        });
        v.sendVerifikasiNomor("+6281234567890");
        // verifikasi_id is set once the code is sent, and getCredential needs it.
        assertTrue(Tunggu.sampai(() -> v.verifikasi_id != null));
        // pengguna yang sudah masuk dengan nomor: nomornya diganti, satu hasil per percobaan
        FirebaseAuth auth = FirebaseAuth.getInstance(null);
        auth.signInWithCredential(PhoneAuthProvider.getCredential(v.verifikasi_id, kodeSms()));
        try {
            v.isVerifed(kodeLain(kodeSms()));
            // Waiting for the first result before the second attempt keeps the expected order
            // false, true.
            assertTrue(Tunggu.sampai(() -> hasil.size() == 1));
            assertEquals(Arrays.asList(false), hasil);
            v.isVerifed(kodeSms());
            assertTrue(Tunggu.sampai(() -> v.isVerifed));
            assertEquals(Arrays.asList(false, true), hasil);
        } finally {
            // Runs even when an assertion fails, so the signed-in Firebase user is removed.
            auth.getCurrentUser().delete();
        }
    }

    @Test
    public void verifikasiLewatWhatsapp() throws Exception {
        // verif_wa keeps its seeded value here, so the activity opens on the WhatsApp channel.
        VerifyNomorActivity a = buka("Kirim Kode ke WhatsApp");
        assertEquals("Kode Verifikasi WhatsApp", teks(a, R.id.txt_info_verifikasi));
        EditText nomor = a.findViewById(R.id.nomor_hp);
        // This number is refused with a field error and no code is sent; the next assertion shows
        // that.
        nomor.setText("0215550123");
        klik(a);
        assertEquals("Silahkan masukkan nomor whatsapp anda dengan benar.", nomor.getError().toString());
        nomor.setText("081234567890");
        klik(a);
        assertTrue(tombol(a, "Konfirmasi Kode Verifikasi"));
        assertEquals("Kode verifikasi telah dikirim ke whatsapp anda", ShadowToast.getTextOfLatestToast());
        // Once a code is sent, the number field is locked.
        assertFalse(nomor.isEnabled());

        // otp."1".kode holds the code currently issued for account "1"; kodeLain makes a wrong one
        // from it.
        isiKode(a, kodeLain(verifikasi.getJSONObject("otp").getJSONObject("1").getString("kode")));
        assertTrue(tombol(a, "Kirim Kode ke WhatsApp"));
        assertEquals("Kode yang anda masukkan salah, silahkan coba kembali", ShadowToast.getTextOfLatestToast());

        // A second send, so kirim_otp reaches 2 before the correct code is entered.
        klik(a);
        assertTrue(tombol(a, "Konfirmasi Kode Verifikasi"));
        isiKode(a, verifikasi.getJSONObject("otp").getJSONObject("1").getString("kode"));
        keDashboard(a);
        assertEquals("6281234567890", verifikasi.getJSONObject("nomor_valid").getString("1"));
        // kirim_otp."1" counts sends: one for the wrong-code round and one for the final round.
        assertEquals(2, verifikasi.getJSONObject("kirim_otp").getInt("1"));
    }

    @Test
    public void batasKirimKodeWhatsapp() throws Exception {
        // batas kiriman server tercapai: dialog kontak admin
        verifikasi.getJSONObject("kirim_otp").put("1", 3);
        // With the count already at 3, the first click hits the limit.
        VerifyNomorActivity a = buka("Kirim Kode ke WhatsApp");
        klik(a);
        assertTrue(Tunggu.sampai(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        // The negative button leads to KontactActivity's contact screen, as checked below.
        dialog("Akun anda telah mencapai limit pengiriman OTP").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers button clicks through a message on the main looper, so the looper
        // is idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KontakActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // pesan WhatsApp gagal terkirim: dicoba ulang sampai 4 kali, lalu dialihkan ke SMS
        verifikasi.getJSONObject("kirim_otp").put("1", 0);
        // A failed WhatsApp send; counter_verif is set to 3, so one failure takes it to 4.
        verifikasi.put("whatsapp", "terputus");
        pref.edit().putInt("counter_verif", 3).commit();
        klik(a);
        // After the failure that brings the counter to 4, the next click switches the activity to
        // SMS instead of trying WhatsApp again.
        assertTrue(Tunggu.sampai(() -> pref.getInt("counter_verif", 0) == 4));
        assertEquals("Maaf, pesan gagal dikirim, silahkan coba kembali.", ShadowToast.getTextOfLatestToast());
        klik(a);
        assertTrue(tombol(a, "Kirim Kode SMS"));
        assertEquals("Pengiriman OTP dialihkan menggunakan SMS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifikasiDijedaLimaMenit() throws Exception {
        // toko tanpa saluran verifikasi: verifikasi dijeda dan dashboard dibuka
        verifikasi.put("verif_hp", false).put("verif_wa", false);
        // With no channel allowed, the activity goes straight to the dashboard without any click.
        keDashboard(Robolectric.buildActivity(VerifyNomorActivity.class).setup().get());
        // The pause leaves counter_verif at 4, the same count at which the WhatsApp test falls
        // back to SMS.
        assertEquals(4, pref.getInt("counter_verif", 0));

        // selama jeda, WhatsApp gagal dan SMS tidak diizinkan: dialog ke halaman utama
        verifikasi.put("verif_wa", true).put("whatsapp", "terputus");
        // WhatsApp is allowed again but fails to send, and with counter_verif at 4 the activity
        // does not move to SMS.
        VerifyNomorActivity a = buka("Kirim Kode ke WhatsApp");
        klik(a);
        assertTrue(Tunggu.sampai(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        // The positive button of the "not possible now" dialog leads to the dashboard.
        dialog("Verifikasi nomor hp saat ini belum bisa dilakukan").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        keDashboard(a);

        // sesudah 5 menit boleh mencoba lagi, hitungan mulai dari awal
        pref.edit().putString("sleep_verif", new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(System.currentTimeMillis() - 6 * 60 * 1000))).commit();
        // sleep_verif is set to six minutes ago, one minute more than the pause; the stored string
        // keeps minutes but not seconds. The activity opens on WhatsApp again.
        a = buka("Kirim Kode ke WhatsApp");
        klik(a);
        // After the pause the count starts again: one failure gives 1, not 5.
        assertTrue(Tunggu.sampai(() -> pref.getInt("counter_verif", 0) == 1));
        assertEquals("Maaf, pesan gagal dikirim, silahkan coba kembali.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referralSalahAtauSudahDipakai() throws Exception {
        // akun baru lewat Firebase tanpa nomor: langkah kedua pendaftaran dengan kode referral
        verifikasi.put("firebase", true).put("verif_hp", false).put("verif_wa", false);
        // An empty account number, together with firebase set and both channels off, puts the
        // activity on the "Simpan" step with the referral field.
        server.akunById("1").put("nomor_telepon", "");
        VerifyNomorActivity a = buka("Simpan");
        assertEquals(View.VISIBLE, a.findViewById(R.id.state_verify).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linier_referral).getVisibility());
        ((EditText) a.findViewById(R.id.nomor_hp)).setText("081299887766");
        EditText referral = a.findViewById(R.id.v_referral);
        referral.setText("SARI52");
        klik(a);
        // An unknown referral code sets an error on the referral field, and the account number
        // stays empty.
        assertTrue(Tunggu.sampai(() -> referral.getError() != null));
        assertEquals("Kode referral tidak ditemukan", referral.getError().toString());
        assertEquals("", server.akunById("1").getString("nomor_telepon"));

        referral.setText("SARI25");
        klik(a);
        keDashboard(a);
        // A valid referral saves the normalised number on the account.
        assertEquals("6281299887766", server.akunById("1").getString("nomor_telepon"));
        // The number is saved without being marked as verified.
        assertFalse(verifikasi.getJSONObject("nomor_valid").has("1"));
        // The first referral use records this device's GueUtils.getUniqueIdentifier value.
        JSONObject dipakai = server.data.getJSONObject("referral").getJSONArray("dipakai").getJSONObject(0);
        assertEquals(GueUtils.getUniqueIdentifier(), dipakai.getString("id_android"));

        // kode yang sama dari perangkat yang sama: nomor disimpan tanpa komisi
        server.akunById("1").put("nomor_telepon", "");
        VerifyNomorActivity b = buka("Simpan");
        ((EditText) b.findViewById(R.id.nomor_hp)).setText("081299887766");
        ((EditText) b.findViewById(R.id.v_referral)).setText("SARI25");
        // Same code from the same device: the dialog appears, the number is still saved and the
        // dashboard opens.
        klik(b);
        assertTrue(Tunggu.sampai(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        dialog("Maaf, kamu telah melakukan pendaftaran").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        keDashboard(b);
        // A repeat from the same device is not recorded again.
        assertEquals(1, server.data.getJSONObject("referral").getJSONArray("dipakai").length());
    }
}
