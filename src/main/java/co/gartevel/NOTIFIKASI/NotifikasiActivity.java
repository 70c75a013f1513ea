package co.gartevel.NOTIFIKASI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Layar notifikasi.
 */
public class NotifikasiActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Notifikasi");
    }
}
