package co.gartevel;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hasil pencarian: layar terkecil, menampilkan kata kunci (extra "query").
 */
public class CariActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cari");
        TextView txt_query = new TextView(this);
        txt_query.setPadding(32, 32, 32, 32);
        txt_query.setText("Hasil pencarian: " + getIntent().getStringExtra("query"));
        setContentView(txt_query);
    }
}
