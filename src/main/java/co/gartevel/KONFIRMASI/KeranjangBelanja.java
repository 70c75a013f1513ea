/*
 * Shows the cart from the server and lets the user change or remove lines, sending each change as
 * its own request. Loading, changing and deleting all use service code 1 and the same handler,
 * since each reply carries the whole cart. The handler rebuilds the list, total and empty state
 * from that reply. ubahJumlah and hapus are public and take the cart line to change.
 */
package co.gartevel.KONFIRMASI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.DATA_OBJEK.list_keranjang;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;
import co.gartevel.RECYCLE_OLAH.Recycler_Keranjang;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keranjang belanja pelanggan (akun/get_cart.php, dibuka dari dialog tambah keranjang, link /cart dan
 * header dashboard): produk, varian, jumlah, harga, subtotal dan total. Jumlah diubah lewat
 * akun/update_cart.php, baris dihapus lewat akun/delete_cart.php; keduanya membalas isi keranjang
 * yang baru. "Checkout" membuka layar pesanan KonfirmasiTransaksi. Dimuat ulang setiap layar tampil,
 * jadi keranjang yang sudah dipesan terlihat kosong.
 */
public class KeranjangBelanja extends AppCompatActivity implements AsyncTaskCompleteListener {
    private RecyclerView rv_keranjang;
    private TextView txt_keranjang_kosong, txt_total_keranjang;
    private LinearLayout linier_checkout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keranjang_belanja);
        setTitle("Keranjang Belanja");
        rv_keranjang = findViewById(R.id.rv_keranjang);
        txt_keranjang_kosong = findViewById(R.id.txt_keranjang_kosong);
        txt_total_keranjang = findViewById(R.id.txt_total_keranjang);
        linier_checkout = findViewById(R.id.linier_checkout);
        rv_keranjang.setLayoutManager(new LinearLayoutManager(this));
        // Checkout opens the order screen without extras, which makes it send no product fields
        // and work on the cart.
        findViewById(R.id.btn_checkout).setOnClickListener(v -> startActivity(new Intent(this, KonfirmasiTransaksi.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/get_cart.php");
        new HttpRequesterNew(this, params, 1, this);
    }

    /**
     * Sends the new absolute amount, not a difference. If the server refuses it, the list stays as
     * it was.
     */
    public void ubahJumlah(list_keranjang item, int jumlah) {
        HashMap<String, String> params = dataItem("akun/update_cart.php", item);
        params.put("jumlah", String.valueOf(jumlah));
        new HttpRequesterNew(this, params, 1, this);
    }

    public void hapus(list_keranjang item) {
        new HttpRequesterNew(this, dataItem("akun/delete_cart.php", item), 1, this);
    }

    /**
     * A line is identified by product id plus variant id, so one product in two variants forms two
     * separate lines.
     */
    private HashMap<String, String> dataItem(String path, list_keranjang item) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + path);
        params.put("id_barang", item.getId_barang());
        params.put("id_varian", item.getId_varian());
        return params;
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        try {
            JSONObject data = new JSONObject(response);
            // kosong is a normal reply for an empty cart and falls through to the empty view; any
            // other status is a refusal.
            if (!data.optString("status").equals("ok") && !data.optString("status").equals("kosong")) {
                // jumlah ditolak (stok, minimum pembelian): keranjang tetap
                Toasty.warning(this, KonfirmasiTransaksi.getPesan(this, data), Toast.LENGTH_LONG).show();
                return;
            }
            ArrayList<list_keranjang> list = new ArrayList<>();
            JSONArray isi = data.optJSONArray("data");
            // A missing data array gives an empty list rather than an error.
            for (int i = 0; isi != null && i < isi.length(); i++) {
                list.add(new list_keranjang(isi.getJSONObject(i)));
            }
            rv_keranjang.setAdapter(new Recycler_Keranjang(this, list));
            // The total is the server's figure, not a sum of the lines; a missing total shows 0.
            txt_total_keranjang.setText("Total: " + GueUtils.getAngkaHarga(data.optInt("total")));
            txt_keranjang_kosong.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            // Checkout is hidden for an empty cart, so this screen never opens the order screen
            // with no items.
            linier_checkout.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
    }

    @Override
    public void onTimeOut() {
    }
}
