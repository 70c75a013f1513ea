package co.gartevel.AKUN.CHAT;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.File;

import co.gartevel.R;
import id.costum.TouchImageView;

/**
 * Menampilkan satu gambar (extra "url": alamat http(s) atau path file lokal) yang bisa di-zoom.
 */
public class ImageViewerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        String url = getIntent().getStringExtra("url");
        setTitle(getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : "Gambar");
        TouchImageView image_viewer = findViewById(R.id.image_viewer);
        if (url != null && url.startsWith("http")) {
            Picasso.with(this).load(url).into(image_viewer);
        } else if (url != null) {
            Picasso.with(this).load(new File(url)).into(image_viewer);
        }
    }
}
