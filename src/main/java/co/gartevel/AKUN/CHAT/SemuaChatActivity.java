package co.gartevel.AKUN.CHAT;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Layar semua chat; dari notifikasi chat admin dibuka dengan extra "admin" = "admin".
 */
public class SemuaChatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("admin".equals(getIntent().getStringExtra("admin")) ? "Chat Admin" : "Semua Chat");
    }
}
