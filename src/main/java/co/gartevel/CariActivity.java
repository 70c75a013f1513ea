package co.gartevel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Layar hasil pencarian untuk kata kunci (extra "query").
 */
public class CariActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cari: " + getIntent().getStringExtra("query"));
    }
}
