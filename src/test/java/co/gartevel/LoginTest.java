/*
 * Tests login and session handling against the local shop server. It covers where login leads for
 * normal, moderated and email-unverified accounts, and that failed logins store no session. It
 * also covers the logged-out check, logout when a token is rejected, and fetching the custom
 * domain. The session is read back through GueUtils, which gives none when no user is stored.
 * Screens are followed through the intents they start.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import co.gartevel.AUTH.LoginActivity;
import co.gartevel.AUTH.VerifyNomorActivity;
import co.gartevel.DASHBOARD.Dashboard_New;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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
     * Builds a fresh login screen, fills both fields and presses login. The request runs in the
     * background, so callers wait for its effect.
     */
    private LoginActivity isi(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_masuk).performClick();
        return activity;
    }

    /**
     * Waits for the screen to finish, then checks only the next pending intent, which must target
     * layar.
     */
    private static Intent dibuka(Activity activity, Class<?> layar) {
        assertTrue(Tunggu.sampai(activity::isFinishing));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(layar.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void loginStoresSessionThenVerifiesThePhoneNumber() {
        // A good login stores the user id and token before the phone-verification screen opens,
        // and that screen goes on to the dashboard with extra new.
        LoginActivity activity = isi("budi@gartevel.example", "rahasia123");
        Intent verifikasi = dibuka(activity, VerifyNomorActivity.class);
        assertEquals("1", GueUtils.id_user(activity));
        assertEquals("tkn-budi-01", GueUtils.token(activity));
        // nomor toko paket gratis tidak perlu diverifikasi: langsung ke dashboard
        VerifyNomorActivity verify = Robolectric.buildActivity(VerifyNomorActivity.class, verifikasi).setup().get();
        assertEquals("new", dibuka(verify, Dashboard_New.class).getStringExtra("new"));
    }

    @Test
    public void accountUnderModerationOrWithUnverifiedEmailOpensModerasi() throws Exception {
        // akunById returns the server's account object, so the put changes what the next login
        // sees.
        server.akunById("1").put("status_akun", "moderasi");
        LoginActivity activity = isi("budi@gartevel.example", "rahasia123");
        // Moderation is type 1, and no session is stored.
        assertEquals(1, dibuka(activity, ModerasiActivity.class).getIntExtra("tipe", 0));
        assertEquals("none", GueUtils.id_user(activity));

        // email belum diverifikasi: sesi dan email disimpan untuk kirim ulang link
        server.akunById("1").put("status_akun", "verifikasi_email");
        // Email verification is type 2. Unlike moderation, the user id and email are kept so the
        // screen can show the address.
        Intent moderasi = dibuka(isi("budi@gartevel.example", "rahasia123"), ModerasiActivity.class);
        assertEquals(2, moderasi.getIntExtra("tipe", 0));
        ModerasiActivity email = Robolectric.buildActivity(ModerasiActivity.class, moderasi).setup().get();
        assertEquals("budi@gartevel.example", ((TextView) email.findViewById(R.id.verif_email)).getText().toString());
        assertEquals("1", GueUtils.id_user(email));
    }

    @Test
    public void wrongPasswordOrEmptyFieldStoresNothing() {
        LoginActivity activity = isi("081234567890", "salah");
        assertTrue(Tunggu.sampai(() -> "Email/nomor HP atau password salah".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("none", GueUtils.id_user(activity));

        activity = isi("budi@gartevel.example", "");
        // An empty password is refused before any request, so the toast is there without waiting.
        // The pause that follows gives background work time before the session is checked again.
        assertEquals("Email/nomor HP dan password harus diisi", ShadowToast.getTextOfLatestToast());
        Tunggu.selama(300, () -> false);
        assertEquals("none", GueUtils.id_user(activity));
    }

    @Test
    public void onStatusAkunCheckOpensLoginWhenLoggedOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // When logged out the check returns false and starts the login screen; after Server.login
        // it returns true.
        assertTrue(!GueUtils.onStatusAkunCheck(activity));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Server.login();
        assertTrue(GueUtils.onStatusAkunCheck(activity));
    }

    @Test
    public void wrongTokenOnAccountEndpointLogsOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A stale token is stored for user 1, so the request below is rejected and the app logs
        // out.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("id_user", "1").putString("token", "basi").commit();
        HashMap<String, String> map = new HashMap<>();
        map.put("url", activity.getString(R.string.upload_api) + "add_userimage.php");
        // The callbacks are empty because only the side effects are checked: the session cleared
        // and the activity finishing.
        new HttpRequesterNew(activity, map, 1, new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response, int serviceCode) {
            }

            @Override
            public void onTimeOut() {
            }
        });
        assertTrue(Tunggu.sampai(() -> GueUtils.id_user(activity).equals("none")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getDomainStoresTheDomain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("website", 5).commit();
        // With website 5, the lookup fetches and stores kostum_url, and getUrlWebsite then returns
        // it as an https URL with a trailing slash.
        new GetDomainName(activity).initializeIfCostum();
        assertTrue(Tunggu.sampai(() -> !activity.getSharedPreferences("settings", 0).getString("kostum_url", "none").equals("none")));
        assertEquals("https://toko.gartevel.example/", new GetDomainName(activity).getUrlWebsite());
    }
}
