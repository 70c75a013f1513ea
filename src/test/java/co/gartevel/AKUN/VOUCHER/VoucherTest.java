/*
 * Robolectric tests for DialogConvertSaldo and DialogRedeemVoucher, both hosted in one
 * PromoActivity built in setUp. setUp logs in and caches 1050 points and a 100-points-to-5000 rate
 * in settings. It keeps the ActivityController so a test can recreate the activity. Each flow
 * types or clicks, confirms through konfirmasi, then checks toasts, dialog state and the server's
 * poin, saldo and voucher_saya data. Rejections are covered by input validation, server refusal,
 * missing rate, unknown or owned vouchers, and too few points.
 */
package co.gartevel.AKUN.VOUCHER;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.chip.ChipGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.gartevel.R;
import co.gartevel.Server;
import co.gartevel.Tunggu;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {
    private ShopServer server;
    /**
     * Kept so recreate can be called later; promo still refers to the first instance after that.
     */
    private ActivityController<PromoActivity> kontrol;
    private PromoActivity promo;

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
        Server.login();
        // The cached 1050 matches the server's starting points, so client checks and server
        // results agree unless a test changes one side.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putInt("jumlah_poin", 1050)
                .putString("convert_saldo", "{\"jumlah_poin\":100,\"jumlah_saldo\":5000}").commit();
        kontrol = Robolectric.buildActivity(PromoActivity.class).setup();
        promo = kontrol.get();
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog or the cast
     * fails.
     */
    private static void konfirmasi() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private DialogConvertSaldo bukaConvert() {
        // Built with promo as its host; bukaConvert is called again after settings change, so each
        // call reads the current settings.
        DialogConvertSaldo d = new DialogConvertSaldo(promo);
        d.initializeAndShow();
        return d;
    }

    @Test
    public void poinDitukarKeSaldo() throws Exception {
        DialogConvertSaldo d = bukaConvert();
        boolean[] selesai = {false};
        // The one-element array lets the lambda set a flag; the listener fires once the convert
        // has succeeded.
        d.setUlasanListener(() -> selesai[0] = true);
        // With 1050 points, three suggested amounts are offered as chips.
        assertEquals(3, ((ChipGroup) d.findViewById(R.id.grup_nominal_convert)).getChildCount());
        EditText input = d.findViewById(R.id.edit_convert_poin);
        // Each bad value sets an error and disables the button: 50 is under the 100 minimum, 1100
        // is over the 1050 held, 150 is not a multiple of 100, and 12345678901 exceeds the int
        // range yet is still reported as too many points.
        String[][] salah = {{"50", "Jumlah minimal harus 100 Poin"}, {"1100", "Nilai melebihi jumlah Poin yang anda miliki"},
                {"150", "Inputkan nilai kelipatan 100"}, {"12345678901", "Nilai melebihi jumlah Poin yang anda miliki"}};
        for (String[] s : salah) {
            input.setText(s[0]);
            assertEquals(s[1], input.getError().toString());
            assertFalse(d.findViewById(R.id.btn_convert_poin).isEnabled());
        }
        input.setText("300");
        // 300 / 100 × 5000 = 15000, shown in rupiah format.
        assertEquals("Rp15.000", ((TextView) d.findViewById(R.id.txt_saldo_akhir_poin)).getText().toString());
        d.findViewById(R.id.btn_convert_poin).performClick();
        konfirmasi();
        assertTrue(Tunggu.sampai(() -> selesai[0]));
        assertEquals("Poin berhasil diubah ke Saldo", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertEquals(750, server.data.getJSONObject("poin").getInt("1"));
        // Points 1050 − 300 = 750; balance 175000 + 15000 = 190000.
        assertEquals(190000, server.data.getJSONObject("saldo").getJSONObject("1").getInt("total"));
    }

    @Test
    public void convertDitolakServerAtauTidakBisaDibuka() throws Exception {
        // poin di server sudah berkurang dari yang tersimpan di aplikasi
        server.data.getJSONObject("poin").put("1", 200);
        DialogConvertSaldo d = bukaConvert();
        ((EditText) d.findViewById(R.id.edit_convert_poin)).setText("300");
        d.findViewById(R.id.btn_convert_poin).performClick();
        konfirmasi();
        assertTrue(Tunggu.sampai(() -> ShadowToast.getTextOfLatestToast().startsWith("Poin gagal diconvert")));
        // On refusal the dialog stays open and the balance stays at 175000.
        assertTrue(d.isShowing());
        assertEquals(175000, server.data.getJSONObject("saldo").getJSONObject("1").getInt("total"));

        // poin kurang dari satu kelipatan: tidak ada saran nominal
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putInt("jumlah_poin", 50).commit();
        // 50 points is below one 100-point step, so no chip is created.
        assertEquals(0, ((ChipGroup) bukaConvert().findViewById(R.id.grup_nominal_convert)).getChildCount());

        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().remove("convert_saldo").commit();
        // Without convert_saldo the dialog does not open and a toast is shown instead.
        assertFalse(bukaConvert().isShowing());
        assertEquals("Belum bisa melakukan convert saldo", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Shows the fragment under tag redeem, waits until its progress bar is gone, then checks the
     * loaded code; an expected "" covers ids with no voucher.
     */
    private DialogRedeemVoucher bukaRedeem(String id, String kode) {
        DialogRedeemVoucher d = new DialogRedeemVoucher(id);
        d.show(promo.getSupportFragmentManager(), "redeem");
        assertTrue(Tunggu.sampai(() -> d.getView() != null
                && d.getView().findViewById(R.id.progressBar_redeem).getVisibility() == View.GONE));
        assertEquals(kode, ((TextView) d.getView().findViewById(R.id.redeem_kode_voucher)).getText().toString());
        return d;
    }

    @Test
    public void voucherDiredeem() throws Exception {
        DialogRedeemVoucher d = bukaRedeem("1", "HEMAT10");
        assertEquals("10%", ((TextView) d.getView().findViewById(R.id.redeem_jumlah_voucher)).getText().toString());
        assertEquals("500 Poin", ((TextView) d.getView().findViewById(R.id.redeem_jumlah_poin)).getText().toString());
        d.getView().findViewById(R.id.redeem_btn_voucher).performClick();
        konfirmasi();
        assertTrue(Tunggu.sampai(() -> "Voucher Saya".contentEquals(promo.getTitle())));
        assertEquals("Voucher berhasil diredeem", ShadowToast.getTextOfLatestToast());
        // Success removes the fragment and switches the host to Voucher Saya.
        assertFalse(d.isAdded());
        // 1050 − 500 = 550, and voucher 1 is appended after the owned voucher 2.
        assertEquals(550, server.data.getJSONObject("poin").getInt("1"));
        assertEquals("[\"2\",\"1\"]", server.data.getJSONObject("voucher_saya").getJSONArray("1").toString());
    }

    @Test
    public void voucherSalahTerpakaiAtauPoinKurangDitolak() throws Exception {
        // kode yang tidak ada: data tidak tampil dan tombol tidak berbuat apa-apa
        DialogRedeemVoucher d = bukaRedeem("99", "");
        d.getView().findViewById(R.id.redeem_btn_voucher).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        d.dismiss();

        // voucher 2 sudah dimiliki
        d = bukaRedeem("2", "ONGKIRFREE");
        d.getView().findViewById(R.id.redeem_btn_voucher).performClick();
        konfirmasi();
        // The client lets an owned voucher through, but the server refuses it: the fragment stays
        // and no points are spent.
        assertTrue(Tunggu.sampai(() -> "Gagal melakukan redeem voucher, coba restart aplikasi ini".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(d.isAdded());
        assertEquals(1050, server.data.getJSONObject("poin").getInt("1"));
        d.dismiss();

        // poin 1050 kurang dari 2000
        d = bukaRedeem("3", "POTONG25");
        d.getView().findViewById(R.id.redeem_btn_voucher).performClick();
        // The points check runs before any confirmation, so the latest dialog is this info alert
        // and no request is sent.
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Poin tidak cukup", ((TextView) info.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("[\"2\"]", server.data.getJSONObject("voucher_saya").getJSONArray("1").toString());

        // layar diputar saat dialog terbuka: sistem membuat dialognya ulang
        kontrol.recreate();
        // The check is that the recreated activity holds no fragment tagged redeem.
        assertTrue(Tunggu.sampai(() -> kontrol.get().getSupportFragmentManager().findFragmentByTag("redeem") == null));
    }
}
