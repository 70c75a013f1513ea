/*
 * Robolectric tests for DialogLihatPoin, the points-history dialog fragment, against a local
 * ShopServer. setUp logs in and writes a convert_saldo rate into the settings preferences before
 * any dialog opens. buka shows the dialog and waits for the first 15-row page. gulir scrolls to
 * the bottom while the server holds its replies, so the null loading row can be seen before lepas
 * releases them. The tests cover paging, stopping after an empty page, converting points from the
 * history, and the redeem and my-voucher cards shown from two different host activities.
 */
package co.gartevel.AKUN.VOUCHER;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import co.gartevel.R;
import co.gartevel.Server;
import co.gartevel.Tunggu;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class LihatPoinTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
        Server.login();
        // A rate of 100 points to 5000 saldo, stored as a JSON string; commit writes it
        // synchronously, before any activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("convert_saldo", "{\"jumlah_poin\":100,\"jumlah_saldo\":5000}").commit();
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    /**
     * Returns only once the list holds 15 entries and the first one is not null, so a null
     * placeholder never counts as loaded data.
     */
    private static DialogLihatPoin buka(FragmentActivity host) {
        DialogLihatPoin d = new DialogLihatPoin();
        d.show(host.getSupportFragmentManager(), "lihat_poin");
        assertTrue(Tunggu.sampai(() -> d.getListdataArray() != null && d.getListdataArray().size() == 15
                && d.getListdataArray().get(0) != null));
        return d;
    }

    /**
     * Casts, so id must name a TextView inside v.
     */
    private static String teks(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // gulir ke bawah lalu tunggu jeda 1,2 detik sebelum halaman berikutnya diminta (balasannya ditahan)
    private void gulir(RecyclerView rv) {
        // Holding replies keeps the page request sent after the delay pending, so the placeholder
        // row can be checked before it is replaced.
        server.tahan();
        // 100000 px is far past the content height, so the list ends scrolled to the bottom.
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
    }

    @Test
    public void riwayatPoinBerhalaman() {
        DialogLihatPoin d = buka(Robolectric.buildActivity(PromoActivity.class).setup().get());
        // The server total is both displayed and cached in settings as jumlah_poin.
        assertEquals("1050", teks(d.getView(), R.id.txt_info_jumlah_poin));
        assertEquals(1050, RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).getInt("jumlah_poin", 0));
        RecyclerView rv = d.getView().findViewById(R.id.rv_akun);
        // Position 0 holds the newest mutation.
        View terbaru = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Belanja transaksi #TRX-0011", teks(terbaru, R.id.txt_poin_informasi));
        assertEquals("+ 80 Poin", teks(terbaru, R.id.txt_poin_jumlah));
        assertEquals("Total 1050", teks(terbaru, R.id.txt_poin_total));

        // baris loading di bawah selama halaman kedua diminta
        ArrayList<list_all_point> daftar = d.getListdataArray();
        gulir(rv);
        // Index 15 is the first slot after the 15-row page and holds null as the loading row.
        assertNull(daftar.get(15));
        server.lepas();
        // The second page brings 2 rows and the placeholder goes, so 15 + 2 = 17 entries, with
        // index 16 real data.
        assertTrue(Tunggu.sampai(() -> daftar.size() == 17 && daftar.get(16) != null));
        assertEquals("Belanja transaksi #TRX-0001", daftar.get(16).getInformasi_tambahan());
        // This oldest row carries no running total.
        assertNull(daftar.get(16).getTotal_poin_terakhir());

        // halaman ketiga kosong: daftar selesai, gulir berikutnya tidak memuat lagi
        gulir(rv);
        // Index 17 is the placeholder added for the third page request.
        assertNull(daftar.get(17));
        server.lepas();
        // The empty third page removes the placeholder and leaves the size at 17.
        assertTrue(Tunggu.sampai(() -> daftar.size() == 17 && daftar.get(16) != null));
        // Scrolling up first makes the next gulir a fresh scroll that reaches the bottom again.
        rv.scrollBy(0, -300);
        gulir(rv);
        server.lepas();
        // No placeholder and no new rows appear, so paging has stopped after the empty page.
        assertEquals(17, daftar.size());
    }

    @Test
    public void convertDanRedeemDariRiwayat() throws Exception {
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class).setup().get();
        DialogLihatPoin d = buka(promo);
        // With a rate in settings, the first card offers the convert action.
        assertEquals("Convert Poin", teks(d.getView(), R.id.txt_info_ket_card_1));
        d.getView().findViewById(R.id.card_info_convert_poin).performClick();
        // DialogConvertSaldo is a plain dialog rather than a fragment, so it is reached through
        // ShadowDialog.
        DialogConvertSaldo convert = (DialogConvertSaldo) ShadowDialog.getLatestDialog();
        ((EditText) convert.findViewById(R.id.edit_convert_poin)).setText("300");
        convert.findViewById(R.id.btn_convert_poin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // sesudah convert daftar dimuat ulang dari awal, mutasinya paling atas
        assertTrue(Tunggu.sampai(() -> teks(d.getView(), R.id.txt_info_jumlah_poin).equals("750")
                && d.getListdataArray().size() == 15));
        list_all_point terbaru = d.getListdataArray().get(0);
        assertEquals("kurang", terbaru.getTipe_jumlah());
        assertEquals("300", terbaru.getJumlah_poin());
        assertEquals("750", terbaru.getTotal_poin_terakhir());
        // the balance went up by 3 x 5000 with its own row in Mutasi
        JSONObject saldo = server.data.getJSONObject("saldo").getJSONObject("1");
        JSONObject mutasi = saldo.getJSONArray("catatan").getJSONObject(0);
        assertEquals("tambah", mutasi.getString("tipe_jumlah"));
        assertEquals("poin", mutasi.getString("tipe_mutasi"));
        assertEquals(15000, mutasi.getInt("jumlah_dana"));
        // The row's saldo_terakhir equals the new balance total, so the row reflects the balance
        // after the convert.
        assertEquals(saldo.getInt("total"), mutasi.getInt("saldo_terakhir"));

        // di PromoActivity: pindah ke halaman redeem dan dialog ditutup
        d.getView().findViewById(R.id.card_info_redeem).performClick();
        // Inside PromoActivity the card switches the host to its redeem page.
        assertEquals("Redeem Voucher", promo.getTitle().toString());
        assertTrue(Tunggu.sampai(() -> !d.isAdded()));

        // dari layar lain: PromoActivity dibuka di halaman voucher saya, dialog tetap
        FragmentActivity lain = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A plain FragmentActivity host makes the my-voucher card start PromoActivity instead of
        // switching pages in place.
        DialogLihatPoin d2 = buka(lain);
        d2.getView().findViewById(R.id.card_info_myvoucher).performClick();
        Intent promoBaru = shadowOf(lain).getNextStartedActivity();
        assertEquals(PromoActivity.class.getName(), promoBaru.getComponent().getClassName());
        assertEquals("myvoucher", promoBaru.getStringExtra("halaman"));
        assertTrue(d2.isAdded());
        assertFalse(d2.isHidden());

        // ditutup sebelum jeda halaman berikutnya habis
        ((RecyclerView) d2.getView().findViewById(R.id.rv_akun)).scrollBy(0, 100000);
        // Dismissed while a bottom scroll is still waiting out its delay; idling past the delay
        // then checks that the dialog stays removed.
        d2.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertFalse(d2.isAdded());
    }
}
