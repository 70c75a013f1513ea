package co.gartevel.AKUN.CHAT;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Layar chat tentang satu barang (extra "id_barang", "nama_barang").
 */
public class ChatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Chat: " + getIntent().getStringExtra("nama_barang"));
    }
}
