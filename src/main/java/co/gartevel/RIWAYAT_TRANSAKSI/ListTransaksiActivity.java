package co.gartevel.RIWAYAT_TRANSAKSI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Layar riwayat transaksi. Belum ada endpoint daftar transaksi, jadi baru judulnya;
 * detail satu transaksi ada di DetailTransaksi.
 */
public class ListTransaksiActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("List Transaksi");
    }
}
