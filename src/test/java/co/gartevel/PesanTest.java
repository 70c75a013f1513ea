/*
 * Robolectric tests of the customer's notification and chat screens and of the password change,
 * run against the shop server with a user signed in by Server.login before each test. Screens that
 * are paused and resumed later are built by layar, which returns their controller. Other screens
 * are opened by Server.buka from the intent that JelajahTest.dibuka returns for the screen just
 * started. Rows are read by adapter position through baris, and results are checked against both
 * the views and server.data.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.gartevel.AKUN.CHAT.ChatActivity;
import co.gartevel.AKUN.CHAT.SemuaChatActivity;
import co.gartevel.AUTH.LoginActivity;
import co.gartevel.DASHBOARD.Dashboard_New;
import co.gartevel.NOTIFIKASI.NotifikasiActivity;
import id.webview.MyWebClient;
import ru.nikartm.support.ImageBadgeView;
import shopserver.ShopServer;

/** The customer's notifications and chats from the header, and the password change from its link. */
@RunWith(RobolectricTestRunner.class)
public class PesanTest {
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

    /** A screen's controller, its server replies held until its first frame as Server.buka does. */
    private <T extends Activity> ActivityController<T> layar(Class<T> kelas, Intent intent) {
        // The hold is released in finally, so it never outlasts this call even when setup()
        // throws.
        server.tahan();
        try {
            return Robolectric.buildActivity(kelas, intent).setup();
        } finally {
            server.lepas();
        }
    }

    private static View baris(Activity a, int id, int posisi) {
        // BerandaTest.jalan(100) runs first. findViewHolderForAdapterPosition gives null for a row
        // that is not laid out, which would throw here.
        BerandaTest.jalan(100);
        return ((RecyclerView) a.findViewById(id)).findViewHolderForAdapterPosition(posisi).itemView;
    }

    private static String teks(View baris, int id) {
        return ((TextView) baris.findViewById(id)).getText().toString();
    }

    private static int jumlah(Activity a, int id) {
        // Counts adapter items, so rows not yet laid out are included.
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void headerNotificationsNewestFirstATapReadsAndOpensIt() throws Exception {
        ActivityController<Dashboard_New> dashboard = layar(Dashboard_New.class, null);
        ImageBadgeView badge = dashboard.get().findViewById(R.id.notif_dashboard);
        // One unread notification puts 1 on the header badge before it is tapped.
        assertTrue(Tunggu.sampai(() -> badge.getBadgeValue() == 1));
        badge.performClick();

        NotifikasiActivity notif = Server.buka(server, NotifikasiActivity.class, JelajahTest.dibuka(dashboard.get(), NotifikasiActivity.class));
        // Newest first: position 0 is the read Promo kaos with no marker, and position 1 is the
        // unread Selamat datang with its marker shown.
        assertTrue(Tunggu.sampai(() -> jumlah(notif, R.id.rv_daftar) == 2));
        assertEquals("Promo kaos", teks(baris(notif, R.id.rv_daftar, 0), R.id.txt_judul_pesan));
        assertEquals(View.GONE, baris(notif, R.id.rv_daftar, 0).findViewById(R.id.txt_tanda_pesan).getVisibility());
        View baru = baris(notif, R.id.rv_daftar, 1);
        assertEquals("Selamat datang", teks(baru, R.id.txt_judul_pesan));
        assertEquals(View.VISIBLE, baru.findViewById(R.id.txt_tanda_pesan).getVisibility());

        // read on the server, then opened as a push is: this one has no target, so its text is shown
        baru.performClick();
        assertTrue(Tunggu.sampai(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "Terima kasih telah bergabung di Gartevel.".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));
        // The tapped row is position 1 on screen but index 0 in the server's list for user 1, so
        // the server keeps notifications oldest first. It is now marked dibaca, and the row's
        // marker is gone.
        assertTrue(server.data.getJSONObject("notifikasi").getJSONArray("1").getJSONObject(0).getBoolean("dibaca"));
        assertEquals(View.GONE, baris(notif, R.id.rv_daftar, 1).findViewById(R.id.txt_tanda_pesan).getVisibility());

        // back on the dashboard the header badge drops
        dashboard.pause().resume();
        // After the dashboard is paused and resumed, the badge must fall to 0.
        assertTrue(Tunggu.sampai(() -> badge.getBadgeValue() == 0));
    }

    @Test
    public void headerChatsShowUnreadAndAChatSendsAMessage() throws Exception {
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        dashboard.findViewById(R.id.chat_dashboard).performClick();
        ActivityController<SemuaChatActivity> semua = layar(SemuaChatActivity.class, JelajahTest.dibuka(dashboard, SemuaChatActivity.class));
        // The admin chat comes first, unread with count 1 and showing its last message; the
        // product chat has no unread marker.
        assertTrue(Tunggu.sampai(() -> jumlah(semua.get(), R.id.rv_daftar) == 2));
        View admin = baris(semua.get(), R.id.rv_daftar, 0);
        assertEquals("Admin", teks(admin, R.id.txt_judul_pesan));
        assertEquals("Halo, ada yang bisa dibantu?", teks(admin, R.id.txt_isi_pesan));
        assertEquals("1", teks(admin, R.id.txt_tanda_pesan));
        View kaos = baris(semua.get(), R.id.rv_daftar, 1);
        assertEquals("Masih ada, kak.", teks(kaos, R.id.txt_isi_pesan));
        assertEquals(View.GONE, kaos.findViewById(R.id.txt_tanda_pesan).getVisibility());

        admin.performClick();
        Intent buka = JelajahTest.dibuka(semua.get(), ChatActivity.class);
        // The admin chat is opened with admin in the id_barang extra instead of a product id.
        assertEquals("admin", buka.getStringExtra("id_barang"));
        ChatActivity chat = Server.buka(server, ChatActivity.class, buka);
        assertTrue(Tunggu.sampai(() -> jumlah(chat, R.id.rv_chat) == 1));
        // The relative horizontal mask drops the vertical bits, so only START or END is compared:
        // the received message sits at START and the sent one at END.
        assertEquals(Gravity.START, ((TextView) baris(chat, R.id.rv_chat, 0)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        EditText kotak = chat.findViewById(R.id.isi_chat);
        kotak.setText("Apakah bisa COD?");
        chat.findViewById(R.id.kirim_chat).performClick();
        assertTrue(Tunggu.sampai(() -> jumlah(chat, R.id.rv_chat) == 2));
        TextView terkirim = (TextView) baris(chat, R.id.rv_chat, 1);
        assertEquals("Apakah bisa COD?", terkirim.getText().toString());
        assertEquals(Gravity.END, terkirim.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        // Sending clears the box. The server stores the message second in the user's first chat,
        // from saya.
        assertEquals("", kotak.getText().toString());
        JSONObject disimpan = server.data.getJSONObject("chat").getJSONArray("1").getJSONObject(0).getJSONArray("pesan").getJSONObject(1);
        assertEquals("saya", disimpan.getString("dari"));

        // back on the list: read, with the new last message
        semua.pause().resume();
        // The resumed list must show the sent text as the admin chat's last message and must show
        // no unread marker.
        assertTrue(Tunggu.sampai(() -> teks(baris(semua.get(), R.id.rv_daftar, 0), R.id.txt_isi_pesan).equals("Apakah bisa COD?")));
        assertEquals(View.GONE, baris(semua.get(), R.id.rv_daftar, 0).findViewById(R.id.txt_tanda_pesan).getVisibility());
    }

    /**
     * Fills the current, new and repeated password fields, then taps save.
     */
    private static void isi(UbahPassword ubah, String lama, String baru, String ulang) {
        ((EditText) ubah.findViewById(R.id.password_lama)).setText(lama);
        ((EditText) ubah.findViewById(R.id.password_baru)).setText(baru);
        ((EditText) ubah.findViewById(R.id.password_ulang)).setText(ulang);
        ubah.findViewById(R.id.simpan_password).performClick();
    }

    private static LoginActivity login(String password) {
        // Each call builds a fresh LoginActivity with the fixed email and the given password and
        // taps sign in. The activity is returned so a caller can wait for it to finish.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("budi@gartevel.example");
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_masuk).performClick();
        return login;
    }

    @Test
    public void passwordLinkChangesThePasswordAndLoginTakesTheNewOne() {
        HalamanTest.situs();
        Activity halaman = Robolectric.buildActivity(Activity.class).setup().get();
        // MyWebClient must claim the account link with page=password and start UbahPassword, which
        // is then opened with the server.
        assertTrue(new MyWebClient(halaman).shouldOverrideUrlLoading(new WebView(halaman), HalamanTest.SITUS + "akun?page=password"));
        UbahPassword ubah = Server.buka(server, UbahPassword.class, JelajahTest.dibuka(halaman, UbahPassword.class));
        isi(ubah, "rahasia123", "kopi2026", "kopi2026");
        // A successful change finishes the screen and shows the success toast.
        assertTrue(Tunggu.sampai(ubah::isFinishing));
        assertEquals("Password berhasil diubah", ShadowToast.getTextOfLatestToast());

        // Removing id_user and token signs the user out locally before logging in again.
        halaman.getSharedPreferences("settings", 0).edit().remove("id_user").remove("token").commit();
        login("rahasia123");
        assertTrue(Tunggu.sampai(() -> "Email/nomor HP atau password salah".equals(ShadowToast.getTextOfLatestToast())));
        // The old password is now rejected and id_user stays none; the new one signs in as user 1.
        assertEquals("none", GueUtils.id_user(halaman));
        assertTrue(Tunggu.sampai(login("kopi2026")::isFinishing));
        assertEquals("1", GueUtils.id_user(halaman));
    }

    @Test
    public void aMismatchOrAWrongCurrentPasswordIsRefused() throws Exception {
        UbahPassword ubah = Server.buka(server, UbahPassword.class, null);
        isi(ubah, "rahasia123", "kopi2026", "kopi2027");
        // The toast is read without waiting, so a mismatch is refused before any request is made.
        assertEquals("Ulangan password baru tidak sama", ShadowToast.getTextOfLatestToast());
        isi(ubah, "salah", "kopi2026", "kopi2026");
        // A wrong current password is refused after the server replies; the screen stays open and
        // the stored password is unchanged.
        assertTrue(Tunggu.sampai(() -> "Password sekarang salah".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ubah.isFinishing());
        assertEquals("rahasia123", server.akunById("1").getString("password"));
    }
}
