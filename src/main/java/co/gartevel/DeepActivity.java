/*
 * Routes an incoming deep link to a screen chosen by its query parameters, checked in order:
 * tujuan=home, then kategori, then produk. For kategori and produk, the numeric id after the last
 * '-' is passed on to the target screen. Each target is started as the root of a new task.
 */
package co.gartevel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.gartevel.DASHBOARD.Dashboard_New;

import es.dmoral.toasty.Toasty;

public class DeepActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep);
        Uri link = getIntent().getData();
        if (link.getQueryParameter("tujuan") != null && link.getQueryParameter("tujuan").equals("home")) {
            Intent intent = new Intent(DeepActivity.this, Dashboard_New.class);
            // NEW_TASK together with CLEAR_TASK discards the existing back stack, so the target
            // becomes the only screen and Back leaves the app.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (link.getQueryParameter("kategori") != null) {
            String id = link.getQueryParameter("kategori");
            // For example, "shoes-42" gives "42"; with no '-' lastIndexOf returns -1, so the whole
            // value is kept.
            id = id.substring(id.lastIndexOf("-") + 1);
            id = id.trim();
            // isDigitsOnly returns true for an empty string, so a value ending in '-' is checked
            // for an empty id first.
            if (!id.isEmpty() && TextUtils.isDigitsOnly(id)) {
                Intent intent = new Intent(DeepActivity.this, KategoriActivity.class);
                intent.putExtra("id_kategori", id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                Toasty.error(DeepActivity.this, "Gagal mendapatkan link kategori", Toast.LENGTH_LONG).show();
            }
        } else if (link.getQueryParameter("produk") != null) {
            String id = link.getQueryParameter("produk");
            id = id.substring(id.lastIndexOf("-") + 1);
            id = id.trim();
            // Uses the same id extraction as for kategori, but an invalid product id falls back to
            // the dashboard instead of showing an error.
            if (!id.isEmpty() && TextUtils.isDigitsOnly(id)) {
                Intent intent = GueUtils.getIntentProduk(DeepActivity.this);
                intent.putExtra("id_barang", id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(DeepActivity.this, Dashboard_New.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }
}
