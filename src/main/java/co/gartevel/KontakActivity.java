/*
 * Shows the store name and, when a website is stored, the website URL as a tappable link, all in
 * one padded TextView built in code.
 */
package co.gartevel;

import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Kontak toko: nama toko dan alamat websitenya (dari pengaturan tersimpan, jika ada).
 */
public class KontakActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Kontak");
        String website = new GetDomainName(this).getUrlWebsite();
        TextView txt_kontak = new TextView(this);
        // Converts 16dp to pixels. For example, a density of 2.0 gives 32 px on each side.
        int jarak = Math.round(16 * getResources().getDisplayMetrics().density);
        txt_kontak.setPadding(jarak, jarak, jarak, jarak);
        // "none" means no website is stored, and then only the store name is shown.
        txt_kontak.setText(getString(R.string.toko_name) + (website.equals("none") ? "" : "\n" + website));
        Linkify.addLinks(txt_kontak, Linkify.WEB_URLS);
        setContentView(txt_kontak);
    }
}
