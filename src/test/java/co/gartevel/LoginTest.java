package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import co.gartevel.AUTH.LoginActivity;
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

    private LoginActivity isi(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_masuk).performClick();
        return activity;
    }

    @Test
    public void loginWithSeededAccountStoresSession() {
        LoginActivity activity = isi("budi@gartevel.example", "rahasia123");
        assertTrue(Tunggu.sampai(activity::isFinishing));
        assertEquals("1", GueUtils.id_user(activity));
        assertEquals("tkn-budi-01", GueUtils.token(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongPasswordOrEmptyFieldStoresNothing() {
        LoginActivity activity = isi("081234567890", "salah");
        assertTrue(Tunggu.sampai(() -> "Email/nomor HP atau password salah".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("none", GueUtils.id_user(activity));

        activity = isi("budi@gartevel.example", "");
        assertEquals("Email/nomor HP dan password harus diisi", ShadowToast.getTextOfLatestToast());
        Tunggu.selama(300, () -> false);
        assertEquals("none", GueUtils.id_user(activity));
    }

    @Test
    public void onStatusAkunCheckOpensLoginWhenLoggedOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(!GueUtils.onStatusAkunCheck(activity));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Server.login();
        assertTrue(GueUtils.onStatusAkunCheck(activity));
    }

    @Test
    public void wrongTokenOnAccountEndpointLogsOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("id_user", "1").putString("token", "basi").commit();
        HashMap<String, String> map = new HashMap<>();
        map.put("url", activity.getString(R.string.upload_api) + "add_userimage.php");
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
        new GetDomainName(activity).initializeIfCostum();
        assertTrue(Tunggu.sampai(() -> !activity.getSharedPreferences("settings", 0).getString("kostum_url", "none").equals("none")));
        assertEquals("https://toko.gartevel.example/", new GetDomainName(activity).getUrlWebsite());
    }
}
