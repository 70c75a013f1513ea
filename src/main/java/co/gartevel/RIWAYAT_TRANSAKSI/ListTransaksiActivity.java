/*
 * Requests the transaction list once in onCreate and builds the list only when the reply arrives
 * in onTaskCompleted. At that point it replaces the adapter with one made from the parsed rows.
 * The empty-state text is shown or hidden from the same parsed list, so the two stay in step.
 */
package co.gartevel.RIWAYAT_TRANSAKSI;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.DATA_OBJEK.list_transaksi;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;
import co.gartevel.RECYCLE_OLAH.Recycler_Transaksi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Riwayat transaksi pelanggan (riwayat_transaksi/get_transaksi.php), terbaru di atas: nomor, tanggal,
 * status dan total. Baris membuka DetailTransaksi dengan nomor pembayarannya.
 */
public class ListTransaksiActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    private RecyclerView rv_transaksi;
    private TextView txt_transaksi_kosong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_transaksi);
        setTitle("List Transaksi");
        rv_transaksi = findViewById(R.id.rv_transaksi);
        txt_transaksi_kosong = findViewById(R.id.txt_transaksi_kosong);
        rv_transaksi.setLayoutManager(new LinearLayoutManager(this));

        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "riwayat_transaksi/get_transaksi.php");
        // Request code 1; the reply comes back through this activity's onTaskCompleted.
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        try {
            ArrayList<list_transaksi> list = new ArrayList<>();
            // A reply without a "data" array gives null here, and the loop condition treats that
            // as zero rows.
            JSONArray data = new JSONObject(response).optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject trx = data.getJSONObject(i);
                // A missing key becomes an empty string, or 0 for total, instead of failing the
                // whole list.
                list.add(new list_transaksi(trx.optString("nomor_pembayaran"), trx.optString("tanggal_buat"),
                        trx.optString("status"), trx.optInt("total")));
            }
            rv_transaksi.setAdapter(new Recycler_Transaksi(this, list));
            // An empty list, including the case with no "data" array, shows the empty-state text
            // over the empty adapter.
            txt_transaksi_kosong.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            // If the reply is not valid JSON, or an entry in data is not an object, neither the
            // adapter nor the empty-state text is changed.
            GueUtils.logTryError(this, e);
        }
    }

    @Override
    public void onTimeOut() {
    }
}
