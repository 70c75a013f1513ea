package co.gartevel.KONFIRMASI;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.TreeSet;

/**
 * Konfirmasi pembelian satu produk: menampilkan data yang diterima (id_barang, jumlah_item,
 * catatan, catatan_tambahan, varian).
 */
public class KonfirmasiTranskasiSingle extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Konfirmasi Transaksi");
        TextView isi_konfirmasi = new TextView(this);
        isi_konfirmasi.setPadding(32, 32, 32, 32);
        isi_konfirmasi.setText(getIsiExtra(getIntent().getExtras()));
        setContentView(isi_konfirmasi);
    }

    // "nama: nilai" per baris, urut nama
    static String getIsiExtra(Bundle extras) {
        StringBuilder isi = new StringBuilder();
        if (extras != null) {
            for (String key : new TreeSet<>(extras.keySet())) {
                isi.append(key).append(": ").append(extras.get(key)).append("\n");
            }
        }
        return isi.toString();
    }
}
