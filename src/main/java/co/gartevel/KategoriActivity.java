package co.gartevel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Layar satu kategori (extra "id_kategori").
 */
public class KategoriActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Kategori " + getIntent().getStringExtra("id_kategori"));
    }
}
