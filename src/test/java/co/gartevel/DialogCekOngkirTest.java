/*
 * Exercises DialogCekOngkir, a courier-cost dialog, against the test ShopServer. buka shows the
 * dialog in a bare AppCompatActivity with a product Bundle and returns its view. The helpers read
 * a TextView or match a Spinner's selection. When the user is logged in, the dialog fills in the
 * main address, and btn_cek_ongkir lists courier costs for it. Checking radio_pilih_lokasi hides
 * that card and lets the province, city and district spinners, which fill in turn, choose another
 * destination. When the user is not logged in, or address "1" is removed, only the manual choice
 * is offered.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DialogCekOngkirTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    // produk 1500 gr (dibulatkan 2 kg) dari asal toko "1"
    private View buka() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle produk = new Bundle();
        produk.putString("nama_produk", "Kaos Polos");
        produk.putString("berat_produk", "1500");
        produk.putString("harga_produk", "75000");
        produk.putString("gambar", server.alamat() + "upload/kaos.jpg");
        produk.putString("nomor_origin_produk", "153");
        produk.putString("id_origin", "1");
        DialogCekOngkir dialog = new DialogCekOngkir();
        dialog.setArguments(produk);
        // showNow commits the fragment synchronously, so getView is already non-null on return.
        dialog.showNow(a.getSupportFragmentManager(), "cek_ongkir");
        return dialog.getView();
    }

    private static String teks(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean pilihan(View v, int id, String isi) {
        Spinner s = v.findViewById(id);
        // A null selection counts as no match, because the spinner may still be empty while its
        // list loads.
        return s.getSelectedItem() != null && s.getSelectedItem().toString().equals(isi);
    }

    @Test
    public void costForMainAddressAndForChosenDistrict() {
        Server.login();
        View v = buka();
        assertEquals("Kaos Polos", teks(v, R.id.nama_produk));
        assertEquals("1500 gr", teks(v, R.id.berat_produk));
        // Shows 75000 with a dot as the thousands separator and no space after Rp.
        assertEquals("Rp75.000", teks(v, R.id.harga_produk));
        // The district comes from the logged-in user's main address, which loads asynchronously,
        // so it is awaited before the province is read.
        assertTrue(Tunggu.sampai(() -> teks(v, R.id.kec_user).equals("Coblong")));
        assertEquals("Jawa Barat", teks(v, R.id.provinsi_user));

        v.findViewById(R.id.btn_cek_ongkir).performClick();
        assertTrue(Tunggu.sampai(() -> v.findViewById(R.id.linier_hasil).getVisibility() == View.VISIBLE));
        // zona 2, 2 kg; JNE YES dimatikan pengaturan toko
        assertEquals("\nJNE - REG. Rp36.000,-  Estimasi 2-3 hari\n\nTIKI - ECO. Rp30.000,-  Estimasi 3-4 hari\n"
                + "Kurir Toko = Rp10.000", teks(v, R.id.hasil_txt));

        ((RadioButton) v.findViewById(R.id.radio_pilih_lokasi)).setChecked(true);
        assertEquals(View.GONE, v.findViewById(R.id.card_user).getVisibility());
        // The manual choice first settles on Denpasar Barat; setSelection(4) then switches the
        // province, after which city and district refill one after the other.
        assertTrue(Tunggu.sampai(() -> pilihan(v, R.id.kec_ongkir, "Denpasar Barat")));
        ((Spinner) v.findViewById(R.id.provinsi_ongkir)).setSelection(4);
        assertTrue(Tunggu.sampai(() -> pilihan(v, R.id.kota_ongkir, "Surabaya")));
        assertTrue(Tunggu.sampai(() -> pilihan(v, R.id.kec_ongkir, "Gubeng")));
        // A condition that never turns true makes this wait out the full 200, letting the Gubeng
        // selection settle before the click.
        Tunggu.selama(200, () -> false);
        v.findViewById(R.id.btn_cek_ongkir).performClick();
        // Gubeng gives the same JNE REG line as the main address, so only the start of the result
        // is compared.
        assertTrue(Tunggu.sampai(() -> teks(v, R.id.hasil_txt).startsWith("\nJNE - REG. Rp36.000,-  Estimasi 2-3 hari")));
    }

    @Test
    public void withoutMainAddressOnlyManualChoice() throws Exception {
        // belum login: langsung pilih lokasi
        View v = buka();
        // When the user is not logged in, the dialog opens already on the manual choice.
        assertTrue(((RadioButton) v.findViewById(R.id.radio_pilih_lokasi)).isChecked());

        Server.login();
        // Removing the address keyed "1" leaves a logged-in user with no main address.
        server.data.getJSONObject("alamat").remove("1");
        View v2 = buka();
        // This is waited for, because the address lookup that decides it completes asynchronously.
        assertTrue(Tunggu.sampai(() -> ((RadioButton) v2.findViewById(R.id.radio_pilih_lokasi)).isChecked()));
        // The main-address option is disabled as well as unchecked, so it cannot be selected
        // again.
        assertFalse(v2.findViewById(R.id.radio_pengiriman_utama).isEnabled());
        assertFalse(((RadioButton) v2.findViewById(R.id.radio_pengiriman_utama)).isChecked());
        assertEquals(View.VISIBLE, v2.findViewById(R.id.pilih_lokasi_linier).getVisibility());
    }
}
