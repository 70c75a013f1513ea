/*
 * Lists the products of one category in a two-column grid and loads them from
 * get_produk_kategori.php one page at a time. muatProduk resets the list, the offset and the
 * scroll listener, then requests the first page. onLoadMore raises the offset by 8 and requests
 * the next page. onTaskCompleted appends each page to list_produk, which the adapter also holds,
 * and sets the screen title from nama_kategori when the response has it. A response whose status
 * is not "ok" ends the paging.
 */
package co.gartevel;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import co.gartevel.DATA_OBJEK.list_data_barang_utama;
import co.gartevel.FRAGMENT_UTAMA.InfiniteScrollRecycle;
import co.gartevel.FRAGMENT_UTAMA.RecyclerUmum;
import es.dmoral.toasty.Toasty;

/**
 * Layar satu kategori (extra "id_kategori"): produknya dalam kartu produk beranda (RecyclerUmum),
 * 8 per halaman seperti daftar produk beranda; kartu membuka produk. CariActivity memakai layar
 * ini dengan permintaan lain.
 */
public class KategoriActivity extends AppCompatActivity implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    RecyclerView rv_daftar;
    ProgressBar progress_daftar;
    TextView txt_kosong;
    InfiniteScrollRecycle infiniteScrollRecycle;
    GridLayoutManager grid;
    RecyclerUmum adapter;
    /**
     * This is the same list object that is given to RecyclerUmum, so rows reach the screen by
     * adding to this list and then calling notifyDataSetChanged. It is final so that the adapter's
     * reference stays valid after a reload clears it.
     */
    final ArrayList<list_data_barang_utama> list_produk = new ArrayList<>();
    /**
     * This is the paging offset sent to the server, not a sort order: it is 0 for the first page,
     * then 8, 16 and so on.
     */
    int sort = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar);
        rv_daftar = findViewById(R.id.rv_daftar);
        progress_daftar = findViewById(R.id.progress_daftar);
        txt_kosong = findViewById(R.id.txt_kosong);
        txt_kosong.setText("Produk tidak ditemukan");

        grid = new GridLayoutManager(this, 2);
        rv_daftar.setLayoutManager(grid);
        adapter = new RecyclerUmum(this, list_produk, 1, 6);
        rv_daftar.setAdapter(adapter);
        muatProduk();
    }

    // halaman pertama (lagi): daftar dikosongkan, paging dimulai dari awal
    void muatProduk() {
        sort = 0;
        list_produk.clear();
        // The adapter is notified right after clearing, so it never binds positions from the old,
        // longer list.
        adapter.notifyDataSetChanged();
        progress_daftar.setVisibility(View.VISIBLE);
        txt_kosong.setVisibility(View.GONE);
        // Old scroll listeners are removed before a fresh InfiniteScrollRecycle is attached, so
        // only one listener drives paging after a reload.
        rv_daftar.clearOnScrollListeners();
        infiniteScrollRecycle = new InfiniteScrollRecycle(grid, this);
        rv_daftar.addOnScrollListener(infiniteScrollRecycle);
        // Service code 1 marks the first page and onLoadMore uses 2, but onTaskCompleted handles
        // both codes the same way.
        new HttpRequesterNew(this, permintaan(), 1, this);
    }

    HashMap<String, String> permintaan() {
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.endpoint) + "jelajah/get_produk_kategori.php");
        // The category id comes only from the launching intent. If the extra is absent, the map
        // holds null for it.
        data.put("id_kategori", getIntent().getStringExtra("id_kategori"));
        data.put("sort", String.valueOf(sort));
        return data;
    }

    @Override
    public void onLoadMore() {
        // The offset moves forward by one page before the request is built. For example, after the
        // first page (0) the first load asks for 8 and the next asks for 16.
        sort += 8;
        new HttpRequesterNew(this, permintaan(), 2, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // This runs on every response, including later pages, where the progress bar was not shown
        // again.
        progress_daftar.setVisibility(View.GONE);
        try {
            JSONObject hasil = new JSONObject(response);
            if (hasil.has("nama_kategori")) {
                setTitle(hasil.getString("nama_kategori"));
            }
            if (hasil.optString("status").equals("ok")) {
                JSONArray data = hasil.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    list_produk.add(new list_data_barang_utama(object.optString("id_barang"),
                            object.optString("nama_barang"),
                            object.optString("harga_barang"),
                            object.optString("kondisi_barang"),
                            object.optString("url_gambar_barang"),
                            object.optString("harga_barang_asli"),
                            object.optString("kota"),
                            object.optString("harga_grosir"),
                            object.optString("delivery_setting"),
                            object.optString("setting_barang"), object.optString("kecamatan"), GueUtils.getSettingAksi(this)));
                }
                adapter.notifyDataSetChanged();
            } else {
                // tidak ada produk lagi: halaman berikutnya tidak diminta
                infiniteScrollRecycle.addEndOfRequests();
            }
            // The empty text depends on the whole accumulated list, so an empty later page does
            // not hide products that are already loaded.
            txt_kosong.setVisibility(list_produk.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            // When parsing fails, the list keeps what it already had and only a toast is shown.
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
        // This is called after success, after the end-of-list case and after a JSON error alike,
        // so the listener is told every time that the request has finished.
        infiniteScrollRecycle.setLoaded();
    }

    @Override
    public void onTimeOut() {

    }
}
