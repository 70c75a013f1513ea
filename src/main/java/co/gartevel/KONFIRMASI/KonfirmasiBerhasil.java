/*
 * Shows a one-line message built from the nomor_pembayaran extra, in a padded TextView created in
 * code instead of from a layout resource.
 */
package co.gartevel.KONFIRMASI;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Layar sukses setelah konfirmasi pembayaran tersimpan (dibuka KonfirmasiPembayaran).
 */
public class KonfirmasiBerhasil extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Konfirmasi Berhasil");

        TextView pesan = new TextView(this);
        pesan.setPadding(48, 48, 48, 48);
        pesan.setText("Konfirmasi pembayaran #" + getIntent().getStringExtra("nomor_pembayaran") + " berhasil dikirim.");
        setContentView(pesan);
    }
}
