/*
 * Binds each list_transaksi entry to a history row showing the number, the date, the status and
 * the total formatted by GueUtils. Tapping a row opens DetailTransaksi for that payment number.
 * The list is the caller's own object, read live on every bind and count.
 */
package co.gartevel.RECYCLE_OLAH;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.gartevel.DATA_OBJEK.list_transaksi;
import co.gartevel.GueUtils;
import co.gartevel.R;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

/**
 * Baris riwayat transaksi: nomor, tanggal, status dan total. Klik membuka DetailTransaksi.
 */
public class Recycler_Transaksi extends RecyclerView.Adapter<Recycler_Transaksi.Holder> {
    private final Activity activity;
    /**
     * Held by reference, so the caller must notify the adapter after changing it.
     */
    private final ArrayList<list_transaksi> data;

    public Recycler_Transaksi(Activity activity, ArrayList<list_transaksi> data) {
        this.activity = activity;
        this.data = data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.cardview_transaksi, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final list_transaksi trx = data.get(position);
        // Uses the same "INV#" prefix that DetailTransaksi puts on its header.
        holder.txt_nomor_transaksi.setText("INV#" + trx.getNomor_pembayaran());
        holder.txt_tanggal_transaksi.setText(trx.getTanggal_buat());
        holder.txt_status_transaksi.setText(trx.getStatus());
        // getTotal() goes through GueUtils.getAngkaHarga, the same formatting used for prices
        // elsewhere.
        holder.txt_total_transaksi.setText(GueUtils.getAngkaHarga(trx.getTotal()));
        // trx is captured per bind, so a recycled holder opens the transaction it currently shows.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, DetailTransaksi.class);
            // The key "nomor_pembayaran" is the one DetailTransaksi reads with getStringExtra, so
            // the two strings must stay identical.
            intent.putExtra("nomor_pembayaran", trx.getNomor_pembayaran());
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the four labels looked up once per inflated card.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView txt_nomor_transaksi, txt_tanggal_transaksi, txt_status_transaksi, txt_total_transaksi;

        Holder(View v) {
            super(v);
            txt_nomor_transaksi = v.findViewById(R.id.txt_nomor_transaksi);
            txt_tanggal_transaksi = v.findViewById(R.id.txt_tanggal_transaksi);
            txt_status_transaksi = v.findViewById(R.id.txt_status_transaksi);
            txt_total_transaksi = v.findViewById(R.id.txt_total_transaksi);
        }
    }
}
