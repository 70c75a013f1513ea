/*
 * Drives the app's PIN screens under Robolectric against a local ShopServer, then checks both the
 * screens and the server's JSON state. Each test starts the server and logs in during setUp, and
 * stops it in tearDown. pinDiServer seeds a PIN when a test needs one. A screen is reached in one
 * of two ways: by launching Dashboard_New, which shows an unlock pad when a PIN and the
 * fingerprint lock are set, or by routing the akun?page=pin link through MyWebClient. The helpers
 * then find the pad tagged "pin", type digits, press dialog buttons and read texts, while
 * assertions read server.data's "pin", "pin_coba" and "pin_reset" entries.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.gartevel.AKUN.DialogSettingPin;
import co.gartevel.DASHBOARD.Dashboard_New;
import id.CircleIndicator.PinType;
import id.webview.MyWebClient;
import shopserver.HomeApi;
import shopserver.ShopServer;

/** The PIN: unlocking Dashboard_New, wrong PINs and the lock, and the PIN settings (akun?page=pin). */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    /**
     * Indexed by digit value: ketik looks up ANGKA[c - '0'], so '7' gives R.id.pin_txt_7, and the
     * ids must stay in 0 to 9 order.
     */
    private static final int[] ANGKA = {R.id.pin_txt_0, R.id.pin_txt_1, R.id.pin_txt_2, R.id.pin_txt_3, R.id.pin_txt_4,
            R.id.pin_txt_5, R.id.pin_txt_6, R.id.pin_txt_7, R.id.pin_txt_8, R.id.pin_txt_9};
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
        Server.login();
        HalamanTest.situs();
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    /**
     * Stores the PIN as HomeApi.hashPin("1", pin) under account id "1", the same value the
     * creation test expects after saving, and also sets the app's local PIN flag. With both set,
     * the settings list offers four items instead of only "Buat PIN".
     */
    private void pinDiServer(String pin) throws Exception {
        server.data.getJSONObject("pin").put("1", HomeApi.hashPin("1", pin));
        GueUtils.setPinStatus(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Waits for the fragment tagged "pin" to be a DialogPIN with a view, because every helper
     * clicks through getView(). Tests keep the returned instance to check isAdded() later.
     */
    private static DialogPIN papan(FragmentActivity activity) {
        assertTrue(Tunggu.sampai(() -> activity.getSupportFragmentManager().findFragmentByTag("pin") instanceof DialogPIN
                && activity.getSupportFragmentManager().findFragmentByTag("pin").getView() != null));
        return (DialogPIN) activity.getSupportFragmentManager().findFragmentByTag("pin");
    }

    /** Types the digits, then waits for the server's answer when the sixth one sends them. */
    private static void ketik(DialogPIN pin, String angka) {
        // Each char must be '0' to '9'; any other char indexes outside ANGKA and throws. An empty
        // string clicks nothing and only runs the wait below.
        for (char c : angka.toCharArray()) {
            pin.getView().findViewById(ANGKA[c - '0']).performClick();
        }
        // The progress bar shows while typed digits are being sent, so waiting for it to leave
        // VISIBLE lets callers read the answer. With fewer than six digits typed, the condition
        // already holds.
        View tunggu = pin.getView().findViewById(R.id.progressBar_pin);
        assertTrue(Tunggu.sampai(() -> tunggu.getVisibility() != View.VISIBLE));
    }

    private static String info(DialogPIN pin) {
        return ((TextView) pin.getView().findViewById(R.id.txt_pin_info)).getText().toString();
    }

    /**
     * Casts whatever dialog was shown last, so it throws ClassCastException if that dialog is not
     * an AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog's positive button; its listener runs from the main looper. */
    private static void lanjut(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String pesan(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns "" when the dialog has no alertTitle view, so the polled "Berhasil" checks can run
     * against any dialog without a NullPointerException.
     */
    private static String judul(AlertDialog dialog) {
        TextView judul = dialog.findViewById(R.id.alertTitle);
        return judul == null ? "" : judul.getText().toString();
    }

    private static ListView pengaturan(Dashboard_New dashboard) {
        // Passes the settings link to MyWebClient with a throwaway WebView, as if the page link
        // had been followed, then returns the menu list once the "setting_pin" fragment has a
        // view. Each call routes the link again, so it also reopens settings after they have
        // closed.
        new MyWebClient(dashboard).shouldOverrideUrlLoading(new WebView(dashboard), HalamanTest.SITUS + "akun?page=pin");
        assertTrue(Tunggu.sampai(() -> dashboard.getSupportFragmentManager().findFragmentByTag("setting_pin") != null
                && dashboard.getSupportFragmentManager().findFragmentByTag("setting_pin").getView() != null));
        return dashboard.getSupportFragmentManager().findFragmentByTag("setting_pin").getView().findViewById(R.id.list_setting_pin);
    }

    /**
     * With a PIN and the fingerprint lock set, Dashboard_New opens an UNLOCK pad. One wrong entry
     * shows the counter at 1 of 3. The right PIN then closes the pad, marks the login as passed
     * and removes account 1's count from "pin_coba".
     */
    @Test
    public void unlockAsksThePinAndCountsWrongOnes() throws Exception {
        pinDiServer("123456");
        GueUtils.setFingerprintLock(RuntimeEnvironment.getApplication(), true);
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        DialogPIN pin = papan(dashboard);
        assertEquals(PinType.UNLOCK, pin.getPinType());

        ketik(pin, "000000");
        assertEquals("PIN yang anda masukkan salah (1/3)\nsilahkan coba kembali", info(pin));
        ketik(pin, "123456");
        assertTrue(Tunggu.sampai(() -> !pin.isAdded()));
        assertTrue(GueUtils.getIsLoginHasPassed(dashboard));
        assertFalse(server.data.getJSONObject("pin_coba").has("1"));
    }

    /**
     * The second wrong entry reads 2/3, and the third opens the lock dialog instead. Pressing on
     * leads through the send confirmation to the success message, which comes only after the
     * server replies. After that the server holds one "pin_reset" entry, and the last OK finishes
     * the dashboard.
     */
    @Test
    public void threeWrongPinsLockTheAccountAndSendTheResetLink() throws Exception {
        pinDiServer("123456");
        GueUtils.setFingerprintLock(RuntimeEnvironment.getApplication(), true);
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        DialogPIN pin = papan(dashboard);
        ketik(pin, "000000");
        ketik(pin, "111111");
        assertEquals("PIN yang anda masukkan salah (2/3)\nsilahkan coba kembali", info(pin));
        ketik(pin, "222222");
        AlertDialog kunci = dialog();
        assertEquals("Silahkan lakukan reset PIN melalui email anda.", pesan(kunci));
        lanjut(kunci);
        AlertDialog kirim = dialog();
        assertTrue(pesan(kirim).startsWith("Kami akan mengirim link reset PIN ke alamat email"));
        lanjut(kirim);
        assertTrue(Tunggu.sampai(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && pesan(dialog()).startsWith("Link reset berhasil dikirim")));
        assertEquals(1, server.data.getJSONArray("pin_reset").length());
        lanjut(dialog());
        assertTrue(dashboard.isFinishing());
    }

    /**
     * A count of 3 already in "pin_coba" sends even the correct PIN to the lock dialog, and the
     * account has no email, so sending the reset link fails. The failure shows as a toast, the
     * dashboard stays open and "pin_reset" stays empty.
     */
    @Test
    public void resetLinkThatCannotBeSentIsReported() throws Exception {
        pinDiServer("123456");
        server.data.getJSONObject("pin_coba").put("1", 3);
        server.akunById("1").remove("email");
        GueUtils.setFingerprintLock(RuntimeEnvironment.getApplication(), true);
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        ketik(papan(dashboard), "123456");
        lanjut(dialog());
        lanjut(dialog());
        assertTrue(Tunggu.sampai(() -> "Gagal mengirim link reset, silahkan coba kembali".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(dashboard.isFinishing());
        assertEquals(0, server.data.getJSONArray("pin_reset").length());
    }

    @Test
    public void changeWaitsForTheOldPinAndReportsARefusedNewOne() throws Exception {
        pinDiServer("123456");
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        shadowOf(pengaturan(dashboard)).performItemClick(0);
        DialogPIN ubah = papan(dashboard);
        // ketik returns after five digits because nothing has been sent yet. The sixth digit is
        // then clicked directly, without waiting, so the backspace below lands while the old PIN
        // 123456 is still being checked.
        ketik(ubah, "12345");
        ubah.getView().findViewById(R.id.pin_txt_6).performClick();
        // backspace while the old PIN is checked changes nothing: the next digits are the new PIN
        ubah.getView().findViewById(R.id.pin_backspace).performClick();
        ketik(ubah, "");
        // the PIN is gone from the server (deleted elsewhere) before the new one is saved
        server.data.getJSONObject("pin").remove("1");
        ketik(ubah, "111111");
        lanjut(dialog());
        ketik(ubah, "111111");
        // The second matching entry of 111111 asks the server to save it. The save is refused, the
        // toast reports it and the pad closes.
        assertTrue(Tunggu.sampai(() -> "Gagal memasang pin baru, silahkan coba kembali".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Tunggu.sampai(() -> !ubah.isAdded()));
    }

    /**
     * Without a PIN, the only item is "Buat PIN", which opens a SET_NEW pad. After a mismatching
     * second entry, the first entry is still kept, so typing 123456 once more completes the pair.
     * The server then stores hashPin("1", "123456"), the local flag is on and the settings
     * fragment is gone.
     */
    @Test
    public void pinIsMadeFromThePinSettingsAndTypedTwice() throws Exception {
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        ListView menu = pengaturan(dashboard);
        assertEquals(1, menu.getCount());
        assertEquals("Buat PIN", menu.getItemAtPosition(0));
        shadowOf(menu).performItemClick(0);
        DialogPIN pin = papan(dashboard);
        assertEquals(PinType.SET_NEW, pin.getPinType());

        ketik(pin, "123456");
        lanjut(dialog());
        ketik(pin, "654321");
        assertEquals("PIN tidak cocok dengan yang anda masukkan sebelumnya\nSilahkan coba kembali", info(pin));
        ketik(pin, "123456");
        assertTrue(Tunggu.sampai(() -> "Berhasil".equals(judul(dialog()))));
        lanjut(dialog());
        assertTrue(Tunggu.sampai(() -> !pin.isAdded()));
        assertEquals(HomeApi.hashPin("1", "123456"), server.data.getJSONObject("pin").getString("1"));
        assertTrue(GueUtils.getPinStatus(dashboard));
        assertTrue(dashboard.getSupportFragmentManager().findFragmentByTag("setting_pin") == null);
    }

    /**
     * Positions 0, 2 and 3 of the four items are used here. The sections share state: the delete
     * at the end confirms with 111111, the PIN set by the change section.
     */
    @Test
    public void pinSettingsChangeResetAndDeleteThePin() throws Exception {
        pinDiServer("123456");
        Dashboard_New dashboard = Server.buka(server, Dashboard_New.class, null);
        ListView menu = pengaturan(dashboard);
        assertEquals(4, menu.getCount());

        // change: the old PIN first, then the new one twice
        shadowOf(menu).performItemClick(0);
        DialogPIN ubah = papan(dashboard);
        // A wrong old PIN counts as an attempt and leaves the pad open for the right one.
        ketik(ubah, "999999");
        assertEquals("PIN yang anda masukkan salah (1/3)\nsilahkan coba kembali", info(ubah));
        ketik(ubah, "123456");
        ketik(ubah, "111111");
        lanjut(dialog());
        ketik(ubah, "111111");
        assertTrue(Tunggu.sampai(() -> "Berhasil".equals(judul(dialog()))));
        lanjut(dialog());
        assertEquals(HomeApi.hashPin("1", "111111"), server.data.getJSONObject("pin").getString("1"));

        // forgotten PIN: the reset link by email, then the settings close
        shadowOf(menu).performItemClick(2);
        lanjut(dialog());
        assertTrue(Tunggu.sampai(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && pesan(dialog()).startsWith("Link reset berhasil dikirim")));
        assertEquals(1, server.data.getJSONArray("pin_reset").length());
        lanjut(dialog());

        // delete: cancelled, then confirmed with the PIN
        menu = pengaturan(dashboard);
        shadowOf(menu).performItemClick(3);
        DialogPIN batal = papan(dashboard);
        // pin_optional closes this pad without deleting anything, so the second click on item 3
        // opens a new pad.
        assertEquals(PinType.CONFIRM_PAYMENT, batal.getPinType());
        batal.getView().findViewById(R.id.pin_optional).performClick();
        assertTrue(Tunggu.sampai(() -> !batal.isAdded()));
        shadowOf(menu).performItemClick(3);
        DialogPIN hapus = papan(dashboard);
        ketik(hapus, "111111");
        assertTrue(Tunggu.sampai(() -> "PIN berhasil dihapus".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(server.data.getJSONObject("pin").has("1"));
        assertFalse(GueUtils.getPinStatus(dashboard));
    }
}
