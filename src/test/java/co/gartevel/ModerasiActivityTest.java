/*
 * Tests the three panels of the moderation screen, chosen by the tipe extra: 1 for moderation, 2
 * for email verification and 3 for maintenance. Each test runs its own local shop server and
 * writes the app's settings preferences before opening the screen. Effects are read from views,
 * toasts, started intents, the settings and the server's verifikasi_email data.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ModerasiActivityTest {
    private ShopServer server;
    /**
     * The settings file the app itself uses; tests seed it and read it back.
     */
    private final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    private ModerasiActivity buka(int tipe) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModerasiActivity.class).putExtra("tipe", tipe);
        return Robolectric.buildActivity(ModerasiActivity.class, intent).setup().get();
    }

    private static String teks(ModerasiActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void moderationPanelOpensContactAndExits() {
        // Website 5 with kostum_url makes the contact screen show the custom domain.
        settings.edit().putInt("website", 5).putString("kostum_url", "toko.gartevel.example").commit();
        ModerasiActivity a = buka(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linier_moderasi).getVisibility());
        a.findViewById(R.id.moderasi_kontak).performClick();
        Intent kontak = shadowOf(a).getNextStartedActivity();
        assertEquals(KontakActivity.class.getName(), kontak.getComponent().getClassName());
        KontakActivity k = Robolectric.buildActivity(KontakActivity.class, kontak).setup().get();
        assertEquals("Kontak", k.getTitle().toString());
        TextView isi = (TextView) ((ViewGroup) k.findViewById(android.R.id.content)).getChildAt(0);
        // The contact text is the shop name, a newline, then the domain as an https URL with a
        // trailing slash.
        assertEquals("Gartevel\nhttps://toko.gartevel.example/", isi.getText().toString());
        a.findViewById(R.id.keluar_moderasi).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void resendVerificationEmailUntilMax() throws Exception {
        // With no stored email the screen shows a toast and gives the resend button no listener.
        ModerasiActivity a = buka(2);
        assertEquals("Email tidak ditemukan, silahkan reset aplikasi Gartevel", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.button_kirim_ulang).hasOnClickListeners());

        Server.login();
        settings.edit().putString("email", "budi@gartevel.example").commit();
        // batas 1 allows one email per user, so the second round hits the limit.
        server.data.getJSONObject("verifikasi_email").put("batas", 1);
        for (String pesan : new String[]{"Email telah berhasil dikirim", "Maksimal pengiriman email telah dicapai"}) {
            // Each round opens a fresh screen, and the button hides after either outcome.
            a = buka(2);
            assertEquals("budi@gartevel.example", teks(a, R.id.verif_email));
            a.findViewById(R.id.button_kirim_ulang).performClick();
            assertTrue(Tunggu.sampai(() -> pesan.equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(View.GONE, a.findViewById(R.id.button_kirim_ulang).getVisibility());
        }
        // Only the successful send is counted for user 1.
        assertEquals(1, server.data.getJSONObject("verifikasi_email").getJSONObject("terkirim").getInt("1"));
    }

    @Test
    public void maintenancePanelShowsTextClearsVersionsAndExits() {
        // Opening the maintenance panel removes both version keys; the test checks that the keys
        // are gone, not their values.
        settings.edit().putString("versi_tampilan", "4").putString("versi_popup", "2").commit();
        ModerasiActivity a = buka(3);
        assertTrue(teks(a, R.id.txt_maintenance).contains("Gartevel sedang dalam maintenance"));
        assertFalse(settings.contains("versi_tampilan") || settings.contains("versi_popup"));
        a.findViewById(R.id.keluar_maintenance).performClick();
        assertTrue(a.isFinishing());
    }
}
