/*
 * Robolectric tests for the saved-address list AlamatSaya and the add-address form TambahAlamat,
 * run against a local ShopServer that is started before each test and stopped after it. Each test
 * clicks views inside RecyclerView rows and then waits with Tunggu.sampai until the server round
 * trip shows on screen. It then checks both the rendered rows and the JSON held in server.data
 * under alamat and key "1". The helpers baris and utama find rows by child position, and the test
 * adds and removes server entries directly between screen loads.
 */
package co.gartevel.AKUN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.gartevel.R;
import co.gartevel.Server;
import co.gartevel.Tunggu;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AlamatTest {
    /**
     * Created fresh by setUp for every test; its data field is the JSON state that the assertions
     * read and edit directly.
     */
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

    /**
     * Waits until the address list shows exactly jumlah child views, then returns the child at
     * posisi; the assertion fails the test if that count is never reached. A child index matches
     * the adapter position only while every row is laid out, which holds for these short lists.
     */
    private static View baris(Activity a, int jumlah, int posisi) {
        RecyclerView rv = a.findViewById(R.id.rv_alamat_saya);
        assertTrue(Tunggu.sampai(() -> rv.getChildCount() == jumlah));
        return rv.getChildAt(posisi);
    }

    /**
     * Does not wait itself, so it is meant to be passed to Tunggu.sampai. Checking the count first
     * keeps getChildAt from being called on a position that does not exist yet while the list
     * rebuilds, because ViewGroup.getChildAt returns null out of range.
     */
    private static boolean utama(Activity a, int jumlah, int posisi) {
        RecyclerView rv = a.findViewById(R.id.rv_alamat_saya);
        return rv.getChildCount() == jumlah && rv.getChildAt(posisi).findViewById(R.id.txt_alamat_utama).getVisibility() == View.VISIBLE;
    }

    /**
     * The array is live: entries put into it here are seen by the next screen load, as the third
     * part of the first test relies on.
     */
    private JSONArray alamat() throws Exception {
        return server.data.getJSONObject("alamat").getJSONArray("1");
    }

    @Test
    public void alamatUtamaDiubahLaluAlamatDihapus() throws Exception {
        AlamatSaya a = Robolectric.buildActivity(AlamatSaya.class).setup().get();
        // The first row is already the main address, so its make-main button is hidden.
        assertEquals(View.GONE, baris(a, 2, 0).findViewById(R.id.btn_alamat_utama).getVisibility());
        baris(a, 2, 1).findViewById(R.id.btn_alamat_utama).performClick();
        assertTrue(Tunggu.sampai(() -> utama(a, 2, 1)));
        assertFalse(utama(a, 2, 0));
        assertEquals("Alamat utama telah diubah", ShadowToast.getTextOfLatestToast());
        // After row 1 becomes main, the first server entry's default_ekspedisi drops to 0.
        assertEquals(0, alamat().getJSONObject(0).getInt("default_ekspedisi"));

        // alamat 1 dipakai transaksi 240501001
        baris(a, 2, 0).findViewById(R.id.btn_hapus_alamat).performClick();
        // Deleting an address used by a transaction is refused with an alert instead of a request.
        assertTrue(Tunggu.sampai(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith("Alamat ini sedang digunakan pada transaksi anda."));
        // Both server entries are still present after the refusal.
        assertEquals(2, alamat().length());

        // alamat utama dihapus: alamat yang tersisa menjadi utama
        baris(a, 2, 1).findViewById(R.id.btn_hapus_alamat).performClick();
        // One row is left and it shows the main label; the surviving server entry is id_alamat 1.
        assertTrue(Tunggu.sampai(() -> utama(a, 1, 0)));
        assertEquals("Alamat telah dihapus", ShadowToast.getTextOfLatestToast());
        assertEquals(1, alamat().getJSONObject(0).getInt("id_alamat"));

        // dibuka dari konfirmasi: alamat utama dipilih lalu kembali dengan RESULT_OK
        alamat().put(new JSONObject().put("id_alamat", 3).put("default_ekspedisi", 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlamatSaya.class).putExtra("dari", "konfirmasi");
        // A new instance is built so the list reloads and includes the id_alamat 3 entry just
        // added to the server data.
        AlamatSaya k = Robolectric.buildActivity(AlamatSaya.class, intent).setup().get();
        baris(k, 2, 1).findViewById(R.id.btn_alamat_utama).performClick();
        assertTrue(Tunggu.sampai(k::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(k).getResultCode());
        // Index 1, the added id_alamat 3 entry, now carries default_ekspedisi 1.
        assertEquals(1, alamat().getJSONObject(1).getInt("default_ekspedisi"));
    }

    @Test
    public void alamatPertamaDariFormMenjadiUtama() throws Exception {
        // Empties this key's array so the screen opens in its no-data state.
        server.data.getJSONObject("alamat").put("1", new JSONArray());
        AlamatSaya a = Robolectric.buildActivity(AlamatSaya.class).setup().get();
        assertTrue(Tunggu.sampai(() -> a.findViewById(R.id.alamat_nodata).getVisibility() == View.VISIBLE));
        a.findViewById(R.id.fab_add_alamat).performClick();
        // Robolectric records the intent instead of launching it; the form is built from that same
        // intent, and its result is handed back by receiveResult later.
        ShadowActivity.IntentForResult buka = shadowOf(a).getNextStartedActivityForResult();
        TambahAlamat t = Robolectric.buildActivity(TambahAlamat.class, buka.intent).setup().get();
        Spinner provinsi = t.findViewById(R.id.provinsi_alamat), kec = t.findViewById(R.id.kec_alamat);
        // The location spinners fill asynchronously; waiting for the default district means the
        // cascade has finished before input starts.
        assertTrue(Tunggu.sampai(() -> "Denpasar Barat".equals(kec.getSelectedItem())));

        // field kosong ditolak, tidak ada yang dikirim
        EditText nama = t.findViewById(R.id.edt_nama_penerima), kodePos = t.findViewById(R.id.edt_kode_pos);
        ((EditText) t.findViewById(R.id.edt_nomor_telepon)).setText("081311112222");
        ((EditText) t.findViewById(R.id.edt_alamat_lengkap)).setText("Jl. Raya Gubeng 12");
        t.findViewById(R.id.btn_simpan_alamat).performClick();
        // Only the empty fields get errors; the phone field, which was filled, keeps none.
        assertEquals("Silahkan isi nama penerima", nama.getError().toString());
        assertEquals("Silahkan isi kode pos", kodePos.getError().toString());
        assertNull(((EditText) t.findViewById(R.id.edt_nomor_telepon)).getError());
        // A condition that never holds just lets 300 ms pass, giving any request time to reach the
        // server before checking that nothing was saved.
        Tunggu.selama(300, () -> false);
        assertFalse(t.isFinishing());
        assertEquals(0, alamat().length());

        nama.setText("Rina");
        kodePos.setText("60281");
        // Changing the province reloads the dependent spinners; the wait for the district Gubeng
        // confirms the new list arrived.
        provinsi.setSelection(4);
        assertTrue(Tunggu.sampai(() -> "Gubeng".equals(kec.getSelectedItem())));
        t.findViewById(R.id.btn_simpan_alamat).performClick();
        assertTrue(Tunggu.sampai(t::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());

        // Passing the form's result code back by hand is what makes the list reload and show the
        // new row.
        shadowOf(a).receiveResult(buka.intent, shadowOf(t).getResultCode(), null);
        View baris = baris(a, 1, 0);
        assertEquals("Rina (081311112222)", ((TextView) baris.findViewById(R.id.txt_penerima)).getText().toString());
        // The short address line joins district, city, province and postal code in that order.
        assertEquals("Gubeng, Surabaya, Provinsi Jawa Timur, pos 60281", ((TextView) baris.findViewById(R.id.txt_alamat_simpel)).getText().toString());
        assertEquals(View.VISIBLE, baris.findViewById(R.id.txt_alamat_utama).getVisibility());
        assertEquals(View.GONE, baris.findViewById(R.id.btn_alamat_utama).getVisibility());
        // Besides the typed fields, the saved entry also holds a nomor_destinasi value.
        assertEquals("6131", alamat().getJSONObject(0).getString("nomor_destinasi"));
    }
}
