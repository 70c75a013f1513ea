/*
 * Checks that SettingAplikasiClass turns the data object from dashboard/get_setting.php, fetched
 * from the test ShopServer, into stored values that GueUtils reads back. Each test starts the
 * server in setUp and stops it in tearDown. Each test also builds a bare Activity whose context
 * serves both the HTTP request and the preference store. Every test calls setTextSetting on the
 * fetched data and then saveAllSetting, and asserts that both return true. The second test also
 * shows that setTextSetting rejects data that lacks versi_tampilan.
 */
package co.gartevel.DASHBOARD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;
import co.gartevel.Server;
import co.gartevel.Tunggu;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SettingAplikasiClassTest {
    private ShopServer server;
    private Activity activity;
    private SharedPreferences setting;

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Read directly so that keys with no GueUtils getter, such as pin_status, can be checked;
        // mode 0 is Context.MODE_PRIVATE.
        setting = activity.getSharedPreferences("settings", 0);
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    // "data" dari dashboard/get_setting.php
    private JSONObject getSetting() throws Exception {
        // A one-element array lets the anonymous listener hand back the response, since captured
        // locals must be effectively final; it stays null until onTaskCompleted runs.
        String[] balasan = new String[1];
        HashMap<String, String> map = new HashMap<>();
        map.put("url", activity.getString(R.string.endpoint) + "dashboard/get_setting.php");
        // onTimeOut does nothing, so a timeout leaves the slot null and the wait assertion below
        // fails before anything tries to parse null.
        new HttpRequesterNew(activity, map, 1, new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response, int serviceCode) {
                balasan[0] = response;
            }

            @Override
            public void onTimeOut() {
            }
        });
        assertTrue(Tunggu.sampai(() -> balasan[0] != null));
        // Throws JSONException if the response has no data object.
        return new JSONObject(balasan[0]).getJSONObject("data");
    }

    @Test
    public void shopAndCustomerSettingsAreStoredUnderTheirFieldNames() throws Exception {
        Server.login();
        // Seeds the saldo and pin entries keyed "1" before fetching; they come back as total_saldo
        // "175000" and pin_status true.
        server.data.put("saldo", new JSONObject("{\"1\":{\"total\":175000}}"));
        server.data.put("pin", new JSONObject("{\"1\":\"hash\"}"));
        SettingAplikasiClass sac = new SettingAplikasiClass();
        assertTrue(sac.setTextSetting(getSetting()));
        assertTrue(sac.saveAllSetting(activity, true, false));

        assertEquals("Saldo", GueUtils.getNamaSaldo(activity));
        assertTrue(GueUtils.getStatusSaldo(activity));
        assertEquals("175000", GueUtils.getTotalSaldo(activity));
        // The fallback passed is 0, so reading 1 shows that a value was actually stored.
        assertEquals(1, GueUtils.getStatusVerified(activity, 0));
        assertEquals("free", GueUtils.getTipePremium(activity));
        assertFalse(GueUtils.getStatusPremium(activity));
        assertEquals("1", GueUtils.getVersiTampilan(activity));
        assertTrue(setting.getBoolean("pin_status", false));
        assertTrue(GueUtils.getLibur(activity));
        // versi popup baru disimpan setelah popup diambil
        assertEquals("none", GueUtils.getVersiPopup(activity));
    }

    @Test
    public void loginRequiredWhileLoggedOutDropsTheOldAccountValues() throws Exception {
        // Stale values from an earlier session: after saving, total_saldo reads back as "0" and
        // pin_status is gone.
        setting.edit().putString("total_saldo", "5000").putBoolean("pin_status", true).commit();
        server.data.getJSONObject("setting").put("wajib_login", true);
        JSONObject data = getSetting();
        // Precondition for the rest: when the client is logged out and wajib_login is on, the
        // response carries no total_saldo.
        assertFalse(data.has("total_saldo"));
        SettingAplikasiClass sac = new SettingAplikasiClass();
        assertTrue(sac.setTextSetting(data));
        assertTrue(sac.getStatusWajibLogin());
        assertTrue(sac.saveAllSetting(activity, false, true));
        assertTrue(GueUtils.getWajibLogin(activity));
        assertEquals("0", GueUtils.getTotalSaldo(activity));
        assertFalse(setting.contains("pin_status"));

        // data yang tidak lengkap tidak dipakai
        data.remove("versi_tampilan");
        // A fresh instance is used so the false result reflects only this incomplete input.
        assertFalse(new SettingAplikasiClass().setTextSetting(data));
    }
}
