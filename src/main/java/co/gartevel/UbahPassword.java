package co.gartevel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Layar ubah password. Belum ada endpoint ubah password di aplikasi, jadi layar ini hanya terbuka.
 */
public class UbahPassword extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Ubah Password");
    }
}
