/*
 * Robolectric tests for PromoActivity, whose page is chosen by the halaman extra and switched
 * through the promo_tabs TabLayout, with both a logged-in and a logged-out user. The helpers read
 * voucher rows as "code | value | note" strings and drive redeeming through the
 * DialogRedeemVoucher fragment tagged redeem_voucher. Assertions compare the screen with the
 * points, my-voucher lists and cached settings in server.data and SharedPreferences.
 */
package co.gartevel.AKUN.VOUCHER;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.gartevel.AUTH.LoginActivity;
import co.gartevel.R;
import co.gartevel.Server;
import co.gartevel.Tunggu;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // No login here: the logged-out test needs a user-less start, and the other test calls
        // Server.login itself.
        server = Server.mulai();
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    private PromoActivity buka(String halaman) {
        // A null halaman puts no value in the extra, which the second test shows opens the Promo
        // page.
        return Server.buka(server, PromoActivity.class, new Intent().putExtra("halaman", halaman));
    }

    // tunggu daftar berisi n baris, lalu teks baris ke-i: kode | nilai | keterangan
    private static String baris(PromoActivity promo, int n, int i) {
        RecyclerView rv = promo.findViewById(R.id.rv_voucher);
        assertTrue(Tunggu.sampai(() -> rv.getAdapter().getItemCount() == n && rv.findViewHolderForAdapterPosition(i) != null));
        View v = rv.findViewHolderForAdapterPosition(i).itemView;
        return teks(v, R.id.txt_voucher_kode) + " | " + teks(v, R.id.txt_voucher_nilai) + " | " + teks(v, R.id.txt_voucher_keterangan);
    }

    private static String teks(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // ketuk baris voucher, lalu tombol redeem dialognya sesudah datanya tampil
    private static void redeem(PromoActivity promo, int i) {
        RecyclerView rv = promo.findViewById(R.id.rv_voucher);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        assertTrue(Tunggu.sampai(() -> dialog(promo) != null && dialog(promo).getView() != null
                && dialog(promo).getView().findViewById(R.id.progressBar_redeem).getVisibility() == View.GONE));
        dialog(promo).getView().findViewById(R.id.redeem_btn_voucher).performClick();
    }

    /**
     * Looked up by tag on every call, because the fragment is added after the click and is null
     * until then.
     */
    private static DialogRedeemVoucher dialog(PromoActivity promo) {
        return (DialogRedeemVoucher) promo.getSupportFragmentManager().findFragmentByTag("redeem_voucher");
    }

    @Test
    public void voucherDiredeemDariHalamanRedeem() throws Exception {
        Server.login();
        PromoActivity promo = buka("redeem");
        assertEquals("Redeem Voucher", promo.getTitle().toString());
        // Row 2 is read first so the wait covers all 3 rows; on the redeem page the note is the
        // point cost.
        assertEquals("POTONG25 | POTONGAN Rp25.000 | 2000 Poin", baris(promo, 3, 2));
        assertEquals("HEMAT10 | DISKON 10% | 500 Poin", baris(promo, 3, 0));
        redeem(promo, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // sesudah redeem: halaman voucher saya, voucher baru di bawah, poin berkurang
        assertTrue(Tunggu.sampai(() -> "Voucher Saya".contentEquals(promo.getTitle())));
        // Tab index 2 is the Voucher Saya page, matching the title.
        assertEquals(2, ((TabLayout) promo.findViewById(R.id.promo_tabs)).getSelectedTabPosition());
        // HEMAT10 is listed after the already owned ONGKIRFREE, and on this page the note shows
        // where each voucher applies.
        assertEquals("ONGKIRFREE | GRATIS ONGKIR MAX Rp15.000 | Berlaku untuk semua produk", baris(promo, 2, 0));
        assertEquals("HEMAT10 | DISKON 10% | Hanya berlaku pada: Pakaian", baris(promo, 2, 1));
        // 1050 − 500 = 550 points left on the server.
        assertEquals(550, server.data.getJSONObject("poin").getInt("1"));

        // kembali ke tab redeem: 550 poin tidak cukup untuk POTONG25
        ((TabLayout) promo.findViewById(R.id.promo_tabs)).getTabAt(1).select();
        // Waits for the redeem list to reload before tapping row 2.
        baris(promo, 3, 2);
        redeem(promo, 2);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Poin tidak cukup", ((TextView) info.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The refused redeem leaves the cached points at 550 and the server list as voucher ids 2
        // then 1.
        assertEquals(550, RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).getInt("jumlah_poin", 0));
        assertEquals("[\"2\",\"1\"]", server.data.getJSONObject("voucher_saya").getJSONArray("1").toString());
    }

    @Test
    public void promoTanpaLoginDanVoucherSayaKosong() throws Exception {
        PromoActivity promo = buka(null);
        assertEquals("Promo", promo.getTitle().toString());
        // Logged out, the same voucher's note shows its scope instead of its point cost.
        assertEquals("POTONG25 | POTONGAN Rp25.000 | Hanya berlaku pada: Kopi Arabika 250 g", baris(promo, 3, 2));

        // tanpa login tab voucher saya membuka login
        ((TabLayout) promo.findViewById(R.id.promo_tabs)).getTabAt(2).select();
        // Selecting the Voucher Saya tab while logged out starts LoginActivity and leaves the list
        // empty.
        assertEquals(LoginActivity.class.getName(), shadowOf(promo).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((RecyclerView) promo.findViewById(R.id.rv_voucher)).getAdapter().getItemCount());

        Server.login();
        server.data.getJSONObject("voucher_saya").put("1", new JSONArray());
        // Called directly after login, as if a redeem had finished; with an empty server list the
        // no-data view appears.
        promo.onVoucherRedeemed();
        assertTrue(Tunggu.sampai(() -> promo.findViewById(R.id.voucher_nodata).getVisibility() == View.VISIBLE));
    }
}
