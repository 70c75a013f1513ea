package co.gartevel.KONFIRMASI;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Konfirmasi pembelian dari keranjang: menampilkan data yang diterima.
 */
public class KonfirmasiTransaksi extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Konfirmasi Transaksi");
        TextView isi_konfirmasi = new TextView(this);
        isi_konfirmasi.setPadding(32, 32, 32, 32);
        isi_konfirmasi.setText(KonfirmasiTranskasiSingle.getIsiExtra(getIntent().getExtras()));
        setContentView(isi_konfirmasi);
    }
}
