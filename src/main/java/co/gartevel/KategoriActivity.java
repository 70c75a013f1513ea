package co.gartevel;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Produk satu kategori: layar terkecil, menampilkan kategori yang dibuka (extra "id_kategori").
 */
public class KategoriActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Kategori");
        TextView txt_kategori = new TextView(this);
        txt_kategori.setPadding(32, 32, 32, 32);
        txt_kategori.setText("Kategori #" + getIntent().getStringExtra("id_kategori"));
        setContentView(txt_kategori);
    }
}
