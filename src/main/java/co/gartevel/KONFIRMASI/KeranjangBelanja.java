package co.gartevel.KONFIRMASI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Keranjang belanja (dibuka dari dialog tambah keranjang, link /cart dan header dashboard).
 */
public class KeranjangBelanja extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Keranjang Belanja");
    }
}
