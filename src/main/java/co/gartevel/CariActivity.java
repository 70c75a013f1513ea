package co.gartevel;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;

/**
 * Layar hasil pencarian (extra "query"): produk yang namanya memuat kata kunci, dengan kartu dan
 * halaman seperti KategoriActivity. Menu "Filter" membuka FilterClass; tombol "Gunakan Filter"nya
 * menyerahkan pilihan lewat setFilter dan hasil dimuat ulang.
 */
public class CariActivity extends KategoriActivity {
    // satu dialog untuk layar ini: pilihan kondisi dan penawaran tetap tertanda saat dibuka lagi
    final FilterClass filter = new FilterClass();
    /**
     * These defaults apply until FilterClass first calls setFilter. "acak" covers every kondisi
     * and penawaran, and empty minimal/maksimal means no price bound.
     */
    String kondisi = "acak";
    String penawaran = "acak";
    String jasa = "";
    String minimal = "";
    String maksimal = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cari: " + getIntent().getStringExtra("query"));
    }

    @Override
    HashMap<String, String> permintaan() {
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.endpoint) + "jelajah/get_produk_cari.php");
        data.put("query", getIntent().getStringExtra("query"));
        data.put("kondisi", kondisi);
        data.put("penawaran", penawaran);
        data.put("jasa", jasa);
        // Prices stay as typed in the fields and are converted only here, when the request is
        // built.
        data.put("harga_min", GueUtils.getJumlah(minimal));
        data.put("harga_max", GueUtils.getJumlah(maksimal));
        // sort comes from KategoriActivity.
        data.put("sort", String.valueOf(sort));
        return data;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cari, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            filter.show(getSupportFragmentManager(), FilterClass.TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // pilihan FilterClass: kondisi dan penawaran ("acak" = semua), ekspedisi ("Semua" = semua),
    // harga minimal dan maksimal seperti diketik (kosong = tanpa batas)
    public void setFilter(String kondisi, String penawaran, String jasa, String minimal, String maksimal) {
        this.kondisi = kondisi;
        this.penawaran = penawaran;
        this.jasa = jasa;
        this.minimal = minimal;
        this.maksimal = maksimal;
        // Every filter value is assigned before the reload, so the new request carries the whole
        // filter.
        muatProduk();
    }
}
