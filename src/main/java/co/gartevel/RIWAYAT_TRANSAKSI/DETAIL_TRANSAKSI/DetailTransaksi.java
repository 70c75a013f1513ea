/*
 * Shows one payment's details. onCreate sends the payment number from the intent to the server
 * through HttpRequesterNew, and onTaskCompleted parses the JSON reply into a text summary and a
 * DataPrinting for the receipt. The print button passes whatever dataPrinting holds at the moment
 * of the tap, so a tap before a successful reply passes null. A JSONException is logged through
 * GueUtils and leaves the text as it was.
 */
package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.DataPrinting;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.DialogPrintStruk;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.ObjectDataTransaksi;

/**
 * Detail satu transaksi (extra "nomor_pembayaran") dari riwayat_transaksi/get_data_pembayaran.php.
 * "Cetak Struk" membuat gambar struk lewat DialogPrintStruk; gambar dibuka di ImageViewerActivity,
 * dan dari sana struk bisa di-print ke printer bluetooth.
 */
public class DetailTransaksi extends AppCompatActivity implements AsyncTaskCompleteListener {
    private TextView detail_transaksi;
    // null sampai data transaksi diterima; DialogPrintStruk menolak data null
    private DataPrinting dataPrinting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_transaksi);
        setTitle("Detail Transaksi");
        detail_transaksi = findViewById(R.id.detail_transaksi);

        // Order matters: the data is attached before show(), and startPrinting() runs after the
        // dialog is visible.
        findViewById(R.id.cetak_struk).setOnClickListener(v -> {
            DialogPrintStruk dialogPrintStruk = new DialogPrintStruk(this);
            dialogPrintStruk.setDataPrinting(this, dataPrinting);
            dialogPrintStruk.show();
            dialogPrintStruk.startPrinting();
        });

        HashMap<String, String> params = new HashMap<>();
        // The target URL travels inside the parameter map, built from the base in
        // R.string.endpoint.
        params.put("url", getString(R.string.endpoint) + "riwayat_transaksi/get_data_pembayaran.php");
        params.put("nomor_pembayaran", getIntent().getStringExtra("nomor_pembayaran"));
        // Service code 1 identifies this request; the reply arrives in onTaskCompleted.
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        try {
            JSONObject data = new JSONObject(response);
            // Any status other than "ok", including a missing one, shows the not-found text and
            // leaves dataPrinting null.
            if (!data.optString("status").equals("ok")) {
                detail_transaksi.setText("Transaksi tidak ditemukan");
                return;
            }

            StringBuilder teks = new StringBuilder("INV#" + data.optString("nomor_pembayaran") + "\n" + data.optString("tanggal_buat") + "\n\n");
            ArrayList<ObjectDataTransaksi> list_produk = new ArrayList<>();
            // Unlike the opt calls, getJSONArray throws when "produk" is missing, jumping to the
            // catch before dataPrinting is set.
            JSONArray produk = data.getJSONArray("produk");
            for (int i = 0; i < produk.length(); i++) {
                JSONObject item = produk.getJSONObject(i);
                // The line total is unit price times quantity; for example, harga 15000 and jumlah
                // 2 give 30000. A missing field counts as 0.
                int harga = item.optInt("harga") * item.optInt("jumlah");
                // list_inquery defaults to null instead of "", so a missing key stays
                // distinguishable from an empty one.
                list_produk.add(new ObjectDataTransaksi(item.optString("nama_produk"), item.optInt("jumlah"), item.optString("catatan"),
                        item.optString("varian"), item.optString("resi"), harga, item.optString("list_inquery", null)));
                teks.append(item.optInt("jumlah")).append(" x ").append(item.optString("nama_produk"))
                        .append("  ").append(GueUtils.getAngkaHarga(String.valueOf(harga))).append("\n");
                // The variant line is added only when the variant is neither empty nor "-".
                if (!item.optString("varian").equals("") && !item.optString("varian").equals("-")) {
                    teks.append("  + Varian : ").append(item.optString("varian")).append("\n");
                }
            }

            // The voucher is prefixed with "-" so it reads as a deduction. The total is read from
            // the key "total_transkasi", spelled exactly as written, which must match the
            // response.
            dataPrinting = new DataPrinting(list_produk, getString(R.string.toko_name), data.optString("nomor_pembayaran"), data.optString("tanggal_buat"),
                    GueUtils.getAngkaHarga(data.optString("total_produk")), GueUtils.getAngkaHarga(data.optString("ongkir")),
                    GueUtils.getAngkaHarga(data.optString("kode_unik")), "-" + GueUtils.getAngkaHarga(data.optString("voucher")),
                    GueUtils.getAngkaHarga(data.optString("total_transkasi")), data.optString("text_membership"));
            // The on-screen total is the same formatted string the receipt uses.
            teks.append("\nTotal : ").append(dataPrinting.getTotal_bayar());
            detail_transaksi.setText(teks);
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
    }

    @Override
    public void onTimeOut() {
    }
}
